// Stand-in for Curios' CuriosApi: the curio inventory of a living entity, with the slots that data/<ns>/curios/entities/*.json give its
// entity type, sized by data/<ns>/curios/slots/<id>.json ("size", default 1); client and server entities have their own, the server's
// mirrored to the client's each tick.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import standin.game.Game;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, Inventory> SERVER = Collections.synchronizedMap(new WeakHashMap<>()), CLIENT = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<String, Integer> SLOT_SIZES = new HashMap<>();
    private static final Map<ResourceLocation, Set<String>> ENTITY_SLOTS = new HashMap<>();

    static {
        Pattern p = Pattern.compile("data/[^/]+/curios/(slots|entities)/(.+)\\.json");
        try {
            // Slot data is read once, from the class path, when this class is initialised; Curios
            // itself loads these files as data pack resources, so data pack changes and reloads
            // are not seen by this stub.
            for (URL root : Collections.list(CuriosApi.class.getClassLoader().getResources("data"))) {
                List<String> names = new ArrayList<>();
                if (root.getProtocol().equals("jar")) ((JarURLConnection) root.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
                else {
                    Path data = Paths.get(root.toURI());
                    try (Stream<Path> s = Files.walk(data)) {
                        s.forEach(f -> names.add("data/" + data.relativize(f).toString().replace('\\', '/')));
                    }
                }
                for (String n : names) {
                    Matcher m = p.matcher(n);
                    if (!m.matches()) continue;
                    JsonObject json;
                    try (Reader r = new InputStreamReader(CuriosApi.class.getClassLoader().getResource(n).openStream(), StandardCharsets.UTF_8)) {
                        json = JsonParser.parseReader(r).getAsJsonObject();
                    }
                    if (m.group(1).equals("slots")) {
                        // Only "size" is taken, and a later file for the same slot id overwrites
                        // an earlier one; keys that Curios also reads, such as "operation" and
                        // "replace", are ignored by this stub.
                        if (json.has("size")) SLOT_SIZES.put(m.group(2), json.get("size").getAsInt());
                    } else {
                        for (JsonElement e : json.getAsJsonArray("entities"))
                            for (JsonElement s : json.getAsJsonArray("slots"))
                                ENTITY_SLOTS.computeIfAbsent(new ResourceLocation(e.getAsString()), k -> new TreeSet<>()).add(s.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the curios slot data", e);
        }
        Game.ENTITY_SYNC.add((server, client) -> {
            Inventory from = SERVER.get(server);
            if (from == null) return;
            Inventory to = inventory(client);
            if (to != null) from.slots.forEach((id, stacks) -> {
                NonNullList<ItemStack> mirror = to.slots.get(id);
                for (int i = 0; i < stacks.size(); i++) if (!ItemStack.matches(stacks.get(i), mirror.get(i))) mirror.set(i, stacks.get(i).copy());
            });
        });
    }

    private CuriosApi() {
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        Inventory inventory = inventory(entity);
        return inventory == null ? LazyOptional.empty() : LazyOptional.of(() -> inventory);
    }

    private static Inventory inventory(LivingEntity entity) {
        Set<String> slots = ENTITY_SLOTS.get(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        return slots == null ? null : (entity.level().isClientSide() ? CLIENT : SERVER).computeIfAbsent(entity, e -> new Inventory(e, slots));
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity entity;
        private final Map<String, NonNullList<ItemStack>> slots = new TreeMap<>();

        Inventory(LivingEntity entity, Set<String> ids) {
            this.entity = entity;
            for (String id : ids) slots.put(id, NonNullList.withSize(SLOT_SIZES.getOrDefault(id, 1), ItemStack.EMPTY));
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            List<SlotResult> found = new ArrayList<>();
            slots.forEach((id, stacks) -> {
                for (int i = 0; i < stacks.size(); i++)
                    if (filter.test(stacks.get(i))) found.add(new SlotResult(new SlotContext(id, entity, i), stacks.get(i)));
            });
            return found;
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            NonNullList<ItemStack> stacks = slots.get(identifier);
            if (stacks != null && index >= 0 && index < stacks.size()) stacks.set(index, stack);
        }
    }
}
