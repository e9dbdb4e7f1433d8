// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path" with validation and parsing.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
        if (!m_135843_(this.namespace)) throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
        if (!m_135841_(path)) throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
    }
    public ResourceLocation(String id) { this(split(id)[0], split(id)[1]); }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new String[] {"minecraft", id} : new String[] {id.substring(0, i), id.substring(i + 1)};
    }
    public static ResourceLocation m_135820_(String id) { try { return new ResourceLocation(id); } catch (ResourceLocationException e) { return null; } }
    public static ResourceLocation m_214293_(String ns, String path) { try { return new ResourceLocation(ns, path); } catch (ResourceLocationException e) { return null; } }
    public static ResourceLocation tryParse(String id) { return m_135820_(id); }
    public static ResourceLocation fromNamespaceAndPath(String ns, String path) { return new ResourceLocation(ns, path); }
    public static ResourceLocation parse(String id) { return new ResourceLocation(id); }
    public static ResourceLocation m_135822_(String id, char sep) { String[] p = id.split(java.util.regex.Pattern.quote(String.valueOf(sep)), 2); return p.length == 1 ? new ResourceLocation("minecraft", p[0]) : new ResourceLocation(p[0], p[1]); }

    public static boolean m_135841_(String path) { for (char c : path.toCharArray()) if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) return false; return true; }
    public static boolean m_135843_(String ns) { for (char c : ns.toCharArray()) if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) return false; return true; }
    public static boolean m_135830_(String id) { String[] p = split(id); return m_135843_(p[0].isEmpty() ? "minecraft" : p[0]) && m_135841_(p[1]); }

    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }
    public String getPath() { return path; }
    public String getNamespace() { return namespace; }
    public String m_214298_() { return namespace + "." + path; }
    public String m_214299_() { return namespace + "/" + path; }
    public ResourceLocation m_247449_(String newPath) { return new ResourceLocation(namespace, newPath); }
    public ResourceLocation m_266382_(String suffix) { return new ResourceLocation(namespace, path + suffix); }
    public ResourceLocation m_246208_(String prefix) { return new ResourceLocation(namespace, prefix + path); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
