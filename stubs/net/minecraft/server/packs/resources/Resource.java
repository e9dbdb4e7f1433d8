// Stand-in for Minecraft's Resource: one resource file that can be opened.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    public interface IoSupplier { InputStream get() throws IOException; }
    /**
     * Unlike Minecraft's Resource, this one keeps no source pack or metadata, only the stream
     * opener.
     */
    private final IoSupplier streamSupplier;
    public Resource(IoSupplier streamSupplier) { this.streamSupplier = streamSupplier; }
    public InputStream m_215507_() throws IOException { return streamSupplier.get(); }
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8)); }
}
