// Stand-in for Trinkets' TrinketsApi: a trinket component per living entity with the slots that data/trinkets/entities/*.json
// enable for its type (slot types from data/trinkets/slots/<group>/<slot>.json on the class path), and the validator predicates.
package dev.emi.trinkets.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Function3;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import standin.game.Game;

public final class TrinketsApi {
    private static final Map<ResourceLocation, Function3<ItemStack, SlotReference, LivingEntity, TriState>> PREDICATES = new HashMap<>();
    private static final Map<LivingEntity, TrinketComponent> SERVER = new WeakHashMap<>(), CLIENT = new WeakHashMap<>();
    private static final Map<String, SlotType> SLOTS = new LinkedHashMap<>();
    private static final Map<String, Set<String>> ENTITY_SLOTS = new HashMap<>();

    static {
        registerTrinketPredicate(new ResourceLocation("trinkets", "all"), (s, r, e) -> TriState.TRUE);
        registerTrinketPredicate(new ResourceLocation("trinkets", "none"), (s, r, e) -> TriState.FALSE);
        registerTrinketPredicate(new ResourceLocation("trinkets", "tag"), (s, r, e) -> {
            SlotType t = r.inventory().getSlotType();
            return s.is(TagKey.create(Registries.ITEM, new ResourceLocation("trinkets", t.group() + "/" + t.name())))
                || s.is(TagKey.create(Registries.ITEM, new ResourceLocation("trinkets", "all"))) ? TriState.TRUE : TriState.DEFAULT;
        });
        // Slot and entity files are read once, from the class path, when this class is first used.
        // Trinkets reads them from data packs on each reload, so data pack changes have no effect
        // here.
        for (Map.Entry<String, JsonObject> e : json("data/trinkets/slots").entrySet()) {
            String[] gs = e.getKey().replace(".json", "").split("/");
            Set<ResourceLocation> validators = new LinkedHashSet<>();
            JsonObject o = e.getValue();
            if (o.has("validator_predicates")) o.getAsJsonArray("validator_predicates").forEach(v -> validators.add(new ResourceLocation(v.getAsString())));
            else validators.add(new ResourceLocation("trinkets", "tag"));
            SLOTS.put(gs[0] + "/" + gs[1], new SlotType(gs[0], gs[1], o.has("amount") ? o.get("amount").getAsInt() : 1, validators));
        }
        for (JsonObject o : json("data/trinkets/entities").values())
            for (JsonElement entity : o.getAsJsonArray("entities")) {
                ResourceLocation id = new ResourceLocation(entity.getAsString());
                for (JsonElement slot : o.getAsJsonArray("slots")) ENTITY_SLOTS.computeIfAbsent(id.toString(), k -> new LinkedHashSet<>()).add(slot.getAsString());
            }
        Game.ENTITY_SYNC.add(TrinketsApi::sync);
    }

    private TrinketsApi() {}

    public static void registerTrinketPredicate(ResourceLocation id, Function3<ItemStack, SlotReference, LivingEntity, TriState> predicate) {
        PREDICATES.put(id, predicate);
    }

    public static Optional<TrinketComponent> getTrinketComponent(LivingEntity entity) {
        Set<String> slots = ENTITY_SLOTS.get(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
        if (slots == null) return Optional.empty();
        // Components are made on first request and kept in weak per-side maps, not attached and
        // synced through entity components as in Trinkets. Slot names with no loaded slot file are
        // skipped.
        return Optional.of((entity.level().isClientSide() ? CLIENT : SERVER).computeIfAbsent(entity, e -> new TrinketComponent(e, slots.stream().map(SLOTS::get).filter(Objects::nonNull).toList())));
    }

    /** The first predicate of the set with an opinion decides; none means no. */
    public static boolean evaluatePredicateSet(Set<ResourceLocation> set, ItemStack stack, SlotReference ref, LivingEntity entity) {
        for (ResourceLocation id : set) {
            Function3<ItemStack, SlotReference, LivingEntity, TriState> p = PREDICATES.get(id);
            TriState r = p == null ? TriState.DEFAULT : p.apply(stack, ref, entity);
            if (r != TriState.DEFAULT) return r == TriState.TRUE;
        }
        return false;
    }

    /** Server to client: the client mirror's trinket stacks follow the server entity's (as Trinkets' component sync does). */
    private static void sync(LivingEntity server, LivingEntity client) {
        getTrinketComponent(server).ifPresent(sc -> getTrinketComponent(client).ifPresent(cc -> sc.getInventory().forEach((g, slots) -> slots.forEach((n, inv) -> {
            TrinketInventory ci = cc.getInventory().get(g).get(n);
            for (int i = 0; i < inv.getContainerSize(); i++)
                if (!ItemStack.matches(inv.getItem(i), ci.getItem(i))) ci.setItem(i, inv.getItem(i).copy());
        }))));
    }

    /** Every *.json under a class-path directory (in folders and jars), by path relative to it. */
    private static Map<String, JsonObject> json(String dir) {
        Map<String, JsonObject> out = new TreeMap<>();
        try {
            for (URL url : Collections.list(TrinketsApi.class.getClassLoader().getResources(dir))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) url.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        for (JarEntry en : Collections.list(jar.entries()))
                            if (en.getName().startsWith(dir + "/") && en.getName().endsWith(".json"))
                                out.put(en.getName().substring(dir.length() + 1), read(jar.getInputStream(en)));
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path p : files.filter(p -> p.toString().endsWith(".json")).toList())
                            out.put(root.relativize(p).toString().replace('\\', '/'), read(Files.newInputStream(p)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + dir, e);
        }
        return out;
    }

    private static JsonObject read(InputStream in) throws java.io.IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
