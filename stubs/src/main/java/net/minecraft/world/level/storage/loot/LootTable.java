// Stand-in for Minecraft's LootTable: a plain reader of data/<ns>/loot_tables/<path>.json on the class path. Each
// pool rolls its "rolls" times (a number or {min, max}); a roll picks one "minecraft:item" entry by weight, with
// "minecraft:set_count" functions applied. Conditions are not modelled.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class LootTable {
    private final JsonObject json;

    private LootTable(JsonObject json) { this.json = json; }

    public static @Nullable LootTable load(ResourceLocation id) {
        URL url = LootTable.class.getClassLoader().getResource("data/" + id.getNamespace() + "/loot_tables/" + id.getPath() + ".json");
        // A missing file yields null here, while vanilla's table lookup gives the empty table for
        // an unknown id.
        if (url == null) return null;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new LootTable(JsonParser.parseReader(r).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read loot table " + id, e);
        }
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            List<JsonObject> items = new ArrayList<>();
            int total = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                // Only item entries enter the weight total, so an item of weight 1 beside an empty
                // entry of weight 1 drops on every roll here, but half the time in vanilla.
                if (entry.get("type").getAsString().equals("minecraft:item")) {
                    items.add(entry);
                    total += weight(entry);
                }
            }
            for (int roll = number(pool.get("rolls"), random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (JsonObject entry : items) {
                    if ((pick -= weight(entry)) >= 0) continue;
                    int count = 1;
                    if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions"))
                        if (f.getAsJsonObject().get("function").getAsString().equals("minecraft:set_count")) count = number(f.getAsJsonObject().get("count"), random);
                    out.add(new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation(entry.get("name").getAsString())), count));
                    break;
                }
            }
        }
        return out;
    }

    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    private static int number(@Nullable JsonElement e, RandomSource random) {
        if (e == null) return 1;
        if (e.isJsonPrimitive()) return Math.round(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        int min = Math.round(o.get("min").getAsFloat()), max = Math.round(o.get("max").getAsFloat());
        return min + random.nextInt(max - min + 1);
    }
}
