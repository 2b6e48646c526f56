// Stand-in for a loader's class loading with Mixin (Fabric's Knot / Forge's ModLauncher): boots the served
// sponge-mixin and loads the game, the stand-ins, the program and tests child-first through the transformer.
package standin.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHost {
    private static final String[] PARENT = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.slf4j.", "org.joml.", "org.lwjgl.", "org.jetbrains.",
        "org.apache.logging.", "org.w3c.", "org.xml.", "io.netty.", "org.checkerframework.", "standin.mixin."};
    private static final Set<String> configs = new LinkedHashSet<>();
    private static Loader loader;

    private MixinHost() {}

    /** Boots Mixin once, adds the configs not added yet and returns the transforming loader. */
    public static synchronized ClassLoader boot(String... names) {
        // Only the first call boots Mixin and builds the loader; later calls reuse both, so every
        // caller shares one transformer and one record of loaded classes.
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
        // A config name seen in any earlier call is skipped, because the set keeps every name ever
        // added.
        for (String n : names) if (configs.add(n)) Mixins.addConfiguration(n);
        return loader;
    }

    public static ClassLoader loader() { return loader; }

    /** Calls the public static method of that name on the transforming loader's copy of the class. */
    public static void callInLoader(Class<?> owner, String method, Object... args) throws Throwable {
        for (Method m : Class.forName(owner.getName(), true, loader).getMethods())
            if (m.getName().equals(method)) {
                try {
                    m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
                return;
            }
    }

    /** "mixin -> target" for every mixin of the added configs whose target class has been loaded. */
    public static List<String> applied() {
        List<String> out = new ArrayList<>();
        for (String config : configs) {
            JsonObject o;
            try (Reader r = new InputStreamReader(MixinHostService.base().getResourceAsStream(config), StandardCharsets.UTF_8)) {
                o = JsonParser.parseReader(r).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (String side : new String[]{"mixins", "client"})
                if (o.has(side)) for (JsonElement m : o.getAsJsonArray(side))
                    for (IMixinInfo info : Mixins.getMixinsForClass(o.get("package").getAsString() + "." + m.getAsString()))
                        for (String t : info.getTargetClasses())
                            if (loader.loaded.contains(t.replace('/', '.'))) out.add(config + ": " + m.getAsString() + " -> " + t.replace('/', '.'));
        }
        return out;
    }

    static final class Loader extends ClassLoader {
        private final IMixinTransformer transformer;
        private final List<String> loaded = new ArrayList<>();

        Loader(IMixinTransformer transformer) {
            super("mixin-host", MixinHostService.base());
            this.transformer = transformer;
        }

        @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Classes under these prefixes come untransformed from the parent loader. Any other
            // class is defined here from transformed bytes, even when the parent could load it.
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
            loaded.add(name);
            return defineClass(name, b, 0, b.length);
        }
    }
}
