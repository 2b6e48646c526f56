// Stand-in for Minecraft's Language: the en_us translations of every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Reads assets/<namespace>/lang/en_us.json of every namespace listed under assets/ on the class path. */
    private static Language load() {
        Language language = new Language();
        // Set by hand before the class-path files, which can overwrite it; Minecraft's default
        // language loads the vanilla en_us.json instead.
        language.translations.put("key.keyboard.unknown", "Not Bound");
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String namespace : listNamespaces(root)) {
                    Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            // Values are stored as read and a later file's key replaces an earlier
                            // one; Minecraft rewrites format codes such as %d to %s when loading.
                            json.entrySet().forEach(e -> language.translations.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return language;
    }

    private static java.util.List<String> listNamespaces(URL root) throws IOException {
        java.util.List<String> namespaces = new java.util.ArrayList<>();
        if (root.openConnection() instanceof java.net.JarURLConnection jar) {
            jar.getJarFile().stream().map(java.util.zip.ZipEntry::getName)
                .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(n -> namespaces.add(n.split("/")[1]));
        } else {
            try {
                String[] names = new java.io.File(root.toURI()).list();
                if (names != null) namespaces.addAll(java.util.List.of(names));
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return namespaces;
    }

    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }

    public boolean has(String key) { return translations.containsKey(key); }
}
