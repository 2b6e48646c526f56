// Stand-in for a loader's class loading with Mixin (Fabric's Knot / Forge's ModLauncher): boots the served
// sponge-mixin and loads the game, the stand-ins, the program and tests child-first through the transformer.
package standin.mixin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHost {
    private static final String[] PARENT = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.slf4j.", "org.joml.", "org.lwjgl.", "org.jetbrains.",
        "org.apache.logging.", "org.w3c.", "org.xml.", "standin.mixin."};
    private static final Set<String> configs = new LinkedHashSet<>();
    private static Loader loader;

    private MixinHost() {}

    /** Boots Mixin once, adds the configs not added yet and returns the transforming loader. */
    public static synchronized ClassLoader boot(String... names) {
        if (loader == null) {
            try {
                MixinBootstrap.init();
                Method go = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                go.setAccessible(true);
                go.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mixin boot failed", e);
            }
            loader = new Loader(((MixinHostService) MixinService.getService()).createTransformer());
        }
        for (String n : names) if (configs.add(n)) Mixins.addConfiguration(n);
        return loader;
    }

    public static ClassLoader loader() { return loader; }

    static final class Loader extends ClassLoader {
        private final IMixinTransformer transformer;

        Loader(IMixinTransformer transformer) {
            super("mixin-host", MixinHostService.base());
            this.transformer = transformer;
        }

        @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String p : PARENT) if (name.startsWith(p)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c == null) c = findClass(name);
                if (resolve) resolveClass(c);
                return c;
            }
        }

        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            byte[] b;
            try {
                b = transformer.transformClassBytes(name, name, MixinHostService.bytes(name));
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            if (b == null) throw new ClassNotFoundException(name);
            return defineClass(name, b, 0, b.length);
        }
    }
}
