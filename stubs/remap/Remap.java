// The build's remap tool: copies the program's sources into target/ with every Fabric intermediary
// (class_N, method_N, field_N, comp_N) and Forge SRG (m_N_, f_N_) identifier replaced by its Mojang
// name from stubs/mappings.tsv. String and character literals are copied as written.
// Run with the single-file launcher: java Remap.java --table T --out DIR [--swap FROM=TO]... ROOT...
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Remap {
    private static final Pattern QUALIFIED = Pattern.compile("\\bnet\\.minecraft\\.(class_\\d+)\\b");
    private static final Pattern TOKEN = Pattern.compile("\\b(class_\\d+|method_\\d+|field_\\d+|comp_\\d+|m_\\d+_|f_\\d+_)\\b");

    public static void main(String[] args) throws IOException {
        Path table = null, out = null;
        Map<String, String> swaps = new LinkedHashMap<>();
        List<Path> roots = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--table" -> table = Path.of(args[++i]);
                case "--out" -> out = Path.of(args[++i]);
                case "--swap" -> { String[] kv = args[++i].split("=", 2); swaps.put(kv[0], kv[1]); }
                default -> roots.add(Path.of(args[i]));
            }
        }
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(table)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cols = line.split("\t");
            names.put(cols[0], cols[1]);
        }
        Set<String> unmapped = new TreeSet<>();
        int files = 0;
        for (Path root : roots) {
            List<Path> sources;
            try (Stream<Path> walk = Files.walk(root)) {
                sources = walk.filter(Files::isRegularFile).toList();
            }
            for (Path source : sources) {
                Path rel = root.relativize(source);
                Path target = out.resolve(rel.toString());
                Files.createDirectories(target.getParent());
                if (!rel.toString().endsWith(".java")) {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(source, StandardCharsets.UTF_8);
                Files.writeString(target, remap(text, names, swaps, unmapped), StandardCharsets.UTF_8);
                files++;
            }
        }
        if (!unmapped.isEmpty()) {
            System.err.println("Remap: no Mojang name in the table for " + unmapped);
            System.exit(1);
        }
        System.out.println("Remap: " + files + " sources written to " + out);
    }

    /** Rewrites code outside string, text-block and character literals. */
    static String remap(String text, Map<String, String> names, Map<String, String> swaps, Set<String> unmapped) {
        StringBuilder result = new StringBuilder(text.length());
        int i = 0, codeStart = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '/' && i + 1 < text.length() && (text.charAt(i + 1) == '/' || text.charAt(i + 1) == '*')) {
                int end = text.charAt(i + 1) == '/' ? text.indexOf('\n', i) : text.indexOf("*/", i + 2) + 2;
                i = end <= 1 ? text.length() : end;
            } else if (c == '"' || c == '\'') {
                result.append(remapCode(text.substring(codeStart, i), names, swaps, unmapped));
                int end;
                if (text.startsWith("\"\"\"", i)) {
                    end = text.indexOf("\"\"\"", i + 3) + 3;
                } else {
                    end = i + 1;
                    while (text.charAt(end) != c) end += text.charAt(end) == '\\' ? 2 : 1;
                    end++;
                }
                result.append(text, i, end);
                i = codeStart = end;
            } else {
                i++;
            }
        }
        return result.append(remapCode(text.substring(codeStart), names, swaps, unmapped)).toString();
    }

    static String remapCode(String code, Map<String, String> names, Map<String, String> swaps, Set<String> unmapped) {
        for (Map.Entry<String, String> swap : swaps.entrySet()) code = code.replace(swap.getKey(), swap.getValue());
        code = replace(QUALIFIED, code, m -> {
            String full = names.get(m.group(1));
            if (full == null) { unmapped.add(m.group(1)); return m.group(); }
            return full.replace('$', '.');
        });
        return replace(TOKEN, code, m -> {
            String name = names.get(m.group(1));
            if (name == null) { unmapped.add(m.group(1)); return m.group(); }
            return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
        });
    }

    static String replace(Pattern pattern, String code, java.util.function.Function<Matcher, String> f) {
        Matcher m = pattern.matcher(code);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        return m.appendTail(sb).toString();
    }
}
