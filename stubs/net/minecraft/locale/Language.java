// Stand-in for Minecraft's Language: en_us translations read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public abstract class Language {
    private static volatile Language instance;

    public static Language m_128107_() {
        if (instance == null) synchronized (Language.class) { if (instance == null) instance = load(); }
        return instance;
    }
    public static void m_128114_(Language l) { instance = l; }

    public abstract boolean m_6722_(String key);
    public abstract String m_118919_(String key, String fallback);
    public String m_6834_(String key) { return m_118919_(key, key); }
    public String getOrDefault(String key) { return m_6834_(key); }
    public boolean has(String key) { return m_6722_(key); }

    private static Language load() {
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            for (URL root : Collections.list(roots)) {
                URI uri = root.toURI();
                FileSystem fs = null;
                if ("jar".equals(uri.getScheme())) {
                    try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                }
                Path dir = Paths.get(uri);
                try (Stream<Path> ns = Files.list(dir)) {
                    for (Path n : (Iterable<Path>) ns::iterator) {
                        Path f = n.resolve("lang").resolve("en_us.json");
                        if (!Files.isRegularFile(f)) continue;
                        try (Reader r = new InputStreamReader(Files.newInputStream(f), StandardCharsets.UTF_8)) {
                            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                            // Values that are not JSON primitives are skipped and strings are
                            // stored as read. Minecraft's loader instead rejects non-string values
                            // and rewrites %d and %f style placeholders to %s.
                            for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(Language.class).warn("Could not read translations: {}", e.toString());
        }
        return new Language() {
            public boolean m_6722_(String key) { return map.containsKey(key); }
            public String m_118919_(String key, String fallback) { return map.getOrDefault(key, fallback); }
        };
    }
}
