// Stand-in for Minecraft's ResourceManager: resources by id, read from <root>/<namespace>/<path> on the class path (root "assets" for the client, "data" for the server).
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
