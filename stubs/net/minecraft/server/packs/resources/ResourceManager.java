// Stand-in for Minecraft's ResourceManager: resources by id, read from <root>/<namespace>/<path> on the class path (root "assets" for the client, "data" for the server); where several class-path roots hold one id, the first one's, or all of them for tags.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    default InputStream m_215595_(ResourceLocation id) throws IOException {
        Resource r = m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        return r.m_215507_();
    }

    /** Every <root>/<namespace>/<dir>/**.json on the class path, by id (namespace:path without .json), parsed; where class-path roots share an id, the first one's. */
    static java.util.Map<ResourceLocation, com.google.gson.JsonElement> listJson(String root, String dir) {
        java.util.Map<ResourceLocation, com.google.gson.JsonElement> out = new java.util.LinkedHashMap<>();
        listJsonAll(root, dir).forEach((id, all) -> out.put(id, all.get(0)));
        return out;
    }

    /** As listJson, with every class-path root's file of each id, in class-path order (tags merge them). */
    static java.util.Map<ResourceLocation, java.util.List<com.google.gson.JsonElement>> listJsonAll(String root, String dir) {
        java.util.Map<ResourceLocation, java.util.List<com.google.gson.JsonElement>> out = new java.util.LinkedHashMap<>();
        try {
            for (URL url : java.util.Collections.list(ResourceManager.class.getClassLoader().getResources(root))) {
                java.net.URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try { java.nio.file.FileSystems.newFileSystem(uri, java.util.Map.of()); } catch (java.nio.file.FileSystemAlreadyExistsException ignored) {}
                }
                java.nio.file.Path base = java.nio.file.Paths.get(uri);
                try (java.util.stream.Stream<java.nio.file.Path> namespaces = java.nio.file.Files.list(base)) {
                    for (java.nio.file.Path ns : (Iterable<java.nio.file.Path>) namespaces::iterator) {
                        java.nio.file.Path d = ns.resolve(dir);
                        if (!java.nio.file.Files.isDirectory(d)) continue;
                        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(d)) {
                            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                                String rel = d.relativize(f).toString().replace('\\', '/');
                                if (!rel.endsWith(".json")) continue;
                                String nsName = ns.getFileName().toString().replace("/", "");
                                try (java.io.Reader r = java.nio.file.Files.newBufferedReader(f, java.nio.charset.StandardCharsets.UTF_8)) {
                                    out.computeIfAbsent(new ResourceLocation(nsName, rel.substring(0, rel.length() - 5)), k -> new java.util.ArrayList<>()).add(com.google.gson.JsonParser.parseReader(r));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(ResourceManager.class).warn("Could not read {}/*/{}: {}", root, dir, e.toString());
        }
        return out;
    }

    /** Resources from the class path under one root folder. */
    class ClassPath implements ResourceManager {
        private final String root;
        public ClassPath(String root) { this.root = root; }
        @Override public Optional<Resource> m_213713_(ResourceLocation id) {
            URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + id.m_135827_() + "/" + id.m_135815_());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        }
    }
}
