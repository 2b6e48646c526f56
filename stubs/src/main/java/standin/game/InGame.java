// JUnit 5 extension of the game stand-in (@ExtendWith(InGame.class)): starts the game through the loader stand-in on the
// class path (Forge if META-INF/mods.toml is there, else Fabric) and re-runs each test method, with its @BeforeEach and
// @AfterEach methods, on a fresh instance of the test class loaded by name in the transforming class loader; the game
// is ended after each test, so the next one starts a fresh world.
// Test classes must not touch the game in field initialisers or @BeforeAll (those run outside the loader).
package standin.game;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import standin.mixin.MixinHost;

public class InGame implements InvocationInterceptor {
    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext ext) throws Throwable {
        invocation.skip();
        String launcher = InGame.class.getClassLoader().getResource("META-INF/mods.toml") != null ? "standin.forge.ForgeLauncher" : "standin.fabric.FabricLauncher";
        invoke(Class.forName(launcher).getMethod("start"), null);
        ClassLoader loader = MixinHost.loader();
        invoke(Class.forName(Game.class.getName(), true, loader).getMethod("get"), null);
        Class<?> c = Class.forName(context.getTargetClass().getName(), true, loader);
        var ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object test = ctor.newInstance();
        Method m = context.getExecutable();
        try {
            for (Method b : c.getDeclaredMethods()) if (b.isAnnotationPresent(BeforeEach.class)) invoke(b, test);
            invoke(c.getDeclaredMethod(m.getName(), m.getParameterTypes()), test, context.getArguments().toArray());
        } finally {
            try {
                for (Method a : c.getDeclaredMethods()) if (a.isAnnotationPresent(AfterEach.class)) invoke(a, test);
            } finally {
                invoke(Class.forName(Game.class.getName(), true, loader).getMethod("end"), null);
            }
        }
    }

    @Override
    public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext ext) {
        invocation.skip();
    }

    @Override
    public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext ext) {
        invocation.skip();
    }

    private static void invoke(Method m, Object target, Object... args) throws Throwable {
        m.setAccessible(true);
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
