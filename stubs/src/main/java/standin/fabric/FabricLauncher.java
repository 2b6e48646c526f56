// Stand-in for Fabric Loader's launcher (Knot and the Minecraft game provider): reads every fabric.mod.json on the class
// path, boots the mixin host with their mixin configs, calls the main, client and emi entrypoints inside the transforming
// class loader, runs the game stand-in and reports what the mods registered.
package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.registry.EmiDragDropHandlers;
import dev.emi.emi.registry.EmiRegistryImpl;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import standin.game.Game;
import standin.mixin.MixinHost;

/**
 * Unlike Fabric Loader, this launcher checks no depends or breaks entries, loads no nested jars
 * and drops no mod because of its environment field.
 */
public final class FabricLauncher {
    private static boolean started;

    private FabricLauncher() {}

    /** Starts the game with every mod on the class path, runs the given number of ticks (default 20) and prints a report. */
    public static void main(String[] args) throws Throwable {
        start();
        MixinHost.callInLoader(FabricLauncher.class, "report", args.length > 0 ? Integer.parseInt(args[0]) : 20);
    }

    /** Boots mixins, runs the entrypoints and starts the game (once per JVM). */
    public static synchronized void start() throws Throwable {
        if (started) return;
        started = true;
        System.setProperty("standin.loader", "fabric");
        List<String> configs = new ArrayList<>();
        // An object entry is read only for its config, so a config marked for one side loads on
        // either side; Fabric skips such a config on the other side.
        for (JsonObject mod : mods())
            for (JsonElement m : list(mod, "mixins")) configs.add(m.isJsonObject() ? m.getAsJsonObject().get("config").getAsString() : m.getAsString());
        MixinHost.boot(configs.toArray(String[]::new));
        MixinHost.callInLoader(FabricLauncher.class, "launch");
    }

    /** The mods' fabric.mod.json files; the one providing fabricloader (the stand-ins) comes first. */
    static List<JsonObject> mods() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(FabricLauncher.class.getClassLoader().getResources("fabric.mod.json")))
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(r).getAsJsonObject());
            }
        mods.sort(Comparator.comparing(m -> !list(m, "provides").toString().contains("\"fabricloader\"")));
        return mods;
    }

    private static List<JsonElement> list(JsonObject o, String key) {
        List<JsonElement> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null) e.getAsJsonArray().forEach(out::add);
        return out;
    }

    private static List<Object> entrypoints(List<JsonObject> mods, String kind) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject eps = mod.getAsJsonObject("entrypoints");
            if (eps == null || !eps.has(kind)) continue;
            for (JsonElement e : eps.getAsJsonArray(kind)) {
                // Only a plain class name works here, built through its no-argument constructor,
                // while Fabric also accepts Class::member references and other language adapters.
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                out.add(Class.forName(name).getDeclaredConstructor().newInstance());
            }
        }
        return out;
    }

    /** Inside the loader: the entrypoints in Fabric's order, then the game. */
    public static void launch() throws Exception {
        List<JsonObject> mods = mods();
        for (JsonObject mod : mods) {
            FabricLoader.getInstance().mods.add(mod.get("id").getAsString());
            list(mod, "provides").forEach(p -> FabricLoader.getInstance().mods.add(p.getAsString()));
        }
        Game.bootstrap();
        for (Object e : entrypoints(mods, "main")) ((ModInitializer) e).onInitialize();
        for (Object e : entrypoints(mods, "client")) ((ClientModInitializer) e).onInitializeClient();
        Game.get();
        EmiRegistryImpl emi = new EmiRegistryImpl();
        for (Object e : entrypoints(mods, "emi")) ((EmiPlugin) e).register(emi);
    }

    /** Inside the loader: prints what the mods registered, runs ticks and a frame, then what was applied. */
    public static void report(int ticks) throws Exception {
        Game g = Game.get();
        print("mods", FabricLoader.getInstance().mods);
        print("items", modIds(BuiltInRegistries.ITEM));
        print("creative tabs", modIds(BuiltInRegistries.CREATIVE_MODE_TAB));
        print("menus", modIds(BuiltInRegistries.MENU));
        List<String> keys = new ArrayList<>();
        for (KeyMapping k : g.minecraft.options.keyMappings) if (!k.getCategory().startsWith("key.categories.")) keys.add(k.getName());
        print("key mappings", keys);
        print("network receivers", staticMaps("dev.architectury.networking.NetworkManager"));
        List<String> actions = new ArrayList<>();
        for (Object a : values(Class.forName("uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry").getMethod("getAll").invoke(null)))
            actions.add(String.valueOf(a.getClass().getMethod("getId").invoke(a)));
        print("arm actions", actions);
        print("model layers", EntityModelLayerRegistry.PROVIDERS.keySet());
        print("EMI drag-drop handlers", EmiDragDropHandlers.GENERIC.stream().map(h -> h.getClass().getName()).toList());
        g.tick(ticks);
        g.renderFrame();
        int entities = 0;
        for (Entity ignored : g.serverLevel.getAllEntities()) entities++;
        System.out.printf("[fabric] ran %d ticks: server tick count %d, player at %.2f %.2f %.2f, %d server entities, screen %s%n",
            ticks, g.server.getTickCount(), g.serverPlayer.getX(), g.serverPlayer.getY(), g.serverPlayer.getZ(), entities, g.minecraft.screen);
        print("mixins applied", MixinHost.applied());
    }

    private static List<String> modIds(Registry<?> registry) {
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : registry.keySet()) if (!id.getNamespace().equals("minecraft")) out.add(id.toString());
        Collections.sort(out);
        return out;
    }

    private static Collection<?> values(Object o) {
        return o instanceof Map<?, ?> m ? m.values() : (Collection<?>) o;
    }

    private static Collection<String> staticMaps(String className) {
        Collection<String> out = new TreeSet<>();
        try {
            for (Field f : Class.forName(className).getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) f.get(null)).entrySet())
                        if (e.getValue() instanceof Map<?, ?> inner) inner.keySet().forEach(k -> out.add(String.valueOf(k)));
                        else out.add(String.valueOf(e.getKey()));
                }
        } catch (ReflectiveOperationException e) {
            out.add("(" + e + ")");
        }
        return out;
    }

    private static void print(String what, Collection<?> items) {
        System.out.println("[fabric] " + what + " (" + items.size() + "): " + items);
    }
}
