// Stand-in for Forge's launcher (FML with ModLauncher): reads every META-INF/mods.toml on the class path, boots the mixin host
// with the stand-ins' and the mods' mixin configs, builds each @Mod class inside the transforming class loader, fires the
// mod-bus setup events, runs the game stand-in and reports what the mods registered.
package standin.forge;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import dev.architectury.networking.NetworkManager;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import standin.game.Game;
import standin.mixin.MixinHost;

public final class ForgeLauncher {
    // The stand-ins' own mixin configs (Forge, Architectury) and the parent mod, a mod of its own beside the program.
    private static final List<String> STANDIN_CONFIGS = List.of("forge.mixins.json", "architectury.mixins.json");
    private static final String PARENT_MOD = "uk.co.pelnonia.f_tech.FTech";
    private static final List<EventBus> MOD_BUSES = new ArrayList<>();
    private static boolean started;

    private ForgeLauncher() {
    }

    /** Starts the game with every mod on the class path, runs the given number of ticks (default 20) and prints a report. */
    public static void main(String[] args) throws Throwable {
        start();
        MixinHost.callInLoader(ForgeLauncher.class, "report", args.length > 0 ? Integer.parseInt(args[0]) : 20);
    }

    /** Boots mixins, builds the @Mod classes, fires the setup events and starts the game (once per JVM). */
    public static synchronized void start() throws Throwable {
        if (started) return;
        started = true;
        System.setProperty("standin.loader", "forge");
        List<String> configs = new ArrayList<>(STANDIN_CONFIGS);
        List<String> modClasses = new ArrayList<>(List.of(PARENT_MOD));
        for (URL toml : Collections.list(ForgeLauncher.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            configs.addAll(values(text, "mixins", "config"));
            modClasses.addAll(modClasses(toml, new TreeSet<>(values(text, "mods", "modId"))));
        }
        MixinHost.boot(configs.toArray(String[]::new));
        MixinHost.callInLoader(ForgeLauncher.class, "launch", modClasses);
    }

    // The values of a key in the [[table]] entries of the given name.
    private static List<String> values(String toml, String table, String key) {
        List<String> out = new ArrayList<>();
        for (String entry : toml.split("(?m)^\\s*(?=\\[)")) {
            if (!entry.startsWith("[[" + table + "]]")) continue;
            Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]+)\"").matcher(entry);
            while (m.find()) out.add(m.group(1));
        }
        return out;
    }

    // The classes of the mod file holding this mods.toml whose @Mod names one of its mod ids (read with ASM, not loaded).
    private static List<String> modClasses(URL toml, Set<String> modIds) throws Exception {
        List<byte[]> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            var jar = ((JarURLConnection) toml.openConnection()).getJarFile();
            for (var e : Collections.list(jar.entries()))
                if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) {
                    classes.add(in.readAllBytes());
                }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(p -> p.toString().endsWith(".class")).toList()) classes.add(Files.readAllBytes(p));
            }
        }
        List<String> found = new ArrayList<>();
        for (byte[] b : classes) {
            ClassReader reader = new ClassReader(b);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    return !descriptor.equals("Lnet/minecraftforge/fml/common/Mod;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (modIds.contains(value)) found.add(reader.getClassName().replace('/', '.'));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
        return found;
    }

    /** Inside the loader: builds the mods in order, each with its own mod event bus, then runs setup and the game. */
    public static void launch(List<String> modClasses) throws Exception {
        Game.bootstrap();
        for (String name : modClasses) {
            EventBus bus = new EventBus();
            MOD_BUSES.add(bus);
            FMLJavaModLoadingContext.setActive(new FMLJavaModLoadingContext(bus));
            Class.forName(name).getDeclaredConstructor().newInstance();
        }
        FMLJavaModLoadingContext.setActive(null);
        Game g = Game.get();
        postToMods(new RegisterKeyMappingsEvent(g.minecraft.options));
        postToMods(new RegisterClientTooltipComponentFactoriesEvent());
        postToMods(new FMLClientSetupEvent());
    }

    private static void postToMods(Event event) {
        for (EventBus bus : MOD_BUSES) bus.post(event);
    }

    /** Inside the loader: prints what the mods registered, runs ticks, then the mixins applied. */
    public static void report(int ticks) throws Exception {
        Game g = Game.get();
        print("items", modIds(BuiltInRegistries.ITEM));
        print("blocks", modIds(BuiltInRegistries.BLOCK));
        print("block entity types", modIds(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        print("creative tabs", modIds(BuiltInRegistries.CREATIVE_MODE_TAB));
        print("menus", modIds(BuiltInRegistries.MENU));
        print("sounds", modIds(BuiltInRegistries.SOUND_EVENT));
        List<String> keys = new ArrayList<>();
        for (KeyMapping k : g.minecraft.options.keyMappings) if (!k.getCategory().startsWith("key.categories.")) keys.add(k.getName());
        print("key mappings", keys);
        print("menu screens", new TreeSet<>(staticMapKeys(MenuScreens.class, "SCREENS").stream()
                .map(t -> String.valueOf(BuiltInRegistries.MENU.getKey((MenuType<?>) t))).filter(id -> !id.startsWith("minecraft:")).toList()));
        print("network receivers", new TreeSet<>(staticMapKeys(NetworkManager.class, "C2S_RECEIVERS").stream().map(String::valueOf).toList()));
        List<String> actions = new ArrayList<>();
        for (Object a : (Collection<?>) values(Class.forName("uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry").getMethod("getAll").invoke(null)))
            actions.add(String.valueOf(a.getClass().getMethod("getId").invoke(a)));
        print("arm actions", actions);
        long before = g.server.getTickCount();
        g.tick(ticks);
        System.out.printf("[forge] ran %d ticks: server tick count %d -> %d, player at %.2f %.2f %.2f%n",
                ticks, before, g.server.getTickCount(), g.serverPlayer.getX(), g.serverPlayer.getY(), g.serverPlayer.getZ());
        print("mixins applied", MixinHost.applied());
    }

    private static Set<?> staticMapKeys(Class<?> owner, String field) throws ReflectiveOperationException {
        var f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return ((Map<?, ?>) f.get(null)).keySet();
    }

    private static Object values(Object o) {
        return o instanceof Map<?, ?> m ? m.values() : o;
    }

    private static List<String> modIds(Registry<?> registry) {
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : registry.keySet()) if (!id.getNamespace().equals("minecraft")) out.add(id.toString());
        Collections.sort(out);
        return out;
    }

    private static void print(String what, Collection<?> items) {
        System.out.println("[forge] " + what + " (" + items.size() + "): " + items);
    }
}
