// Stand-in for Minecraft's TagKey: a named tag of a registry. Its members are read from the data packs on the class
// path, data/<ns>/tags/<registry>s/<path>.json ("values": ids, "#ns:other" tags, or {"id", "required"} objects).
package net.minecraft.tags;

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
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game, where tag members are bound to registry entries when data packs load, members
 * here are read lazily from class-path JSON on first use and cached for the life of the process.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<String, List<ResourceLocation>> ALL = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @SuppressWarnings("unchecked")
    public boolean contains(T value) {
        Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.get(registry.location());
        ResourceLocation id = reg == null ? null : reg.getKey(value);
        return id != null && members().contains(id);
    }

    public Set<ResourceLocation> members() {
        return MEMBERS.computeIfAbsent(this, k -> {
            Set<ResourceLocation> out = new LinkedHashSet<>();
            resolve(dir(registry), location, out, new HashSet<>());
            return out;
        });
    }

    /** Every tag of the registry (found on the class path) that holds the value. */
    public static <T> Stream<TagKey<T>> tagsOf(ResourceKey<? extends Registry<T>> registry, T value) {
        return ALL.computeIfAbsent(dir(registry), TagKey::scan).stream().map(id -> create(registry, id)).filter(t -> t.contains(value));
    }

    private static String dir(ResourceKey<?> registry) { return registry.location().getPath() + "s"; }

    private static ClassLoader loader() { return TagKey.class.getClassLoader(); }

    private static void resolve(String dir, ResourceLocation tag, Set<ResourceLocation> out, Set<ResourceLocation> seen) {
        // The replace flag is ignored, so files of one tag from every class-path entry are merged.
        // An object entry's required flag is ignored too. A referenced #tag with no file adds
        // nothing, where the game fails on a missing required reference.
        if (!seen.add(tag)) return;
        try {
            for (URL url : Collections.list(loader().getResources("data/" + tag.getNamespace() + "/tags/" + dir + "/" + tag.getPath() + ".json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) {
                        String v = e.isJsonObject() ? ((JsonObject) e).get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) resolve(dir, new ResourceLocation(v.substring(1)), out, seen);
                        else out.add(new ResourceLocation(v));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read tag " + tag + " (" + dir + ")", e);
        }
    }

    private static List<ResourceLocation> scan(String dir) {
        Pattern p = Pattern.compile("data/([^/]+)/tags/" + dir + "/(.+)\\.json");
        Set<ResourceLocation> found = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader().getResources("data"))) {
                List<String> names = new ArrayList<>();
                if (url.getProtocol().equals("jar")) {
                    ((JarURLConnection) url.openConnection()).getJarFile().stream().forEach(en -> names.add(en.getName()));
                } else if (url.getProtocol().equals("file")) {
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> s = Files.walk(data)) {
                        s.forEach(f -> names.add("data/" + data.relativize(f).toString().replace('\\', '/')));
                    }
                }
                for (String n : names) {
                    Matcher m = p.matcher(n);
                    if (m.matches()) found.add(new ResourceLocation(m.group(1), m.group(2)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list tags of " + dir, e);
        }
        return new ArrayList<>(found);
    }
}
