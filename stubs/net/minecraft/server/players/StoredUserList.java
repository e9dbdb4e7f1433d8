// Stand-in for Minecraft's StoredUserList: a user list (bans, ops) kept in memory by key.
package net.minecraft.server.players;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StoredUserList<K, V extends StoredUserEntry<K>> {
    private final File file;
    private final Map<String, V> map = new LinkedHashMap<>();

    public StoredUserList(File file) { this.file = file; }
    public File m_11385_() { return file; }
    /**
     * Minecraft saves its file after each add or remove; this stub only updates the map, never the
     * file.
     */
    public void m_11381_(V entry) { map.put(m_5981_(entry.m_11373_()), entry); }
    public V m_11388_(K key) { removeExpired(); return map.get(m_5981_(key)); }
    public void m_11393_(K key) { map.remove(m_5981_(key)); }
    public void m_11386_(StoredUserEntry<K> entry) { m_11393_(entry.m_11373_()); }
    public String[] m_5875_() { return map.keySet().toArray(new String[0]); }
    public boolean m_11390_() { return map.isEmpty(); }
    protected String m_5981_(K key) { return key.toString(); }
    protected boolean m_11396_(K key) { return map.containsKey(m_5981_(key)); }
    public Collection<V> m_11395_() { return map.values(); }
    private void removeExpired() { map.values().removeIf(StoredUserEntry::m_7524_); }
}
