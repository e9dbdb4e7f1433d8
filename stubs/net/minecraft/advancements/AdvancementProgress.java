// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement are done, and when.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Long> obtained = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    /**
     * The criteria map is ignored, so obtained criteria remain even when no longer listed; the
     * game drops those.
     */
    public void m_8198_(Map<String, ?> criteria, String[][] requirements) { this.requirements = requirements; }
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] any : requirements) {
            boolean ok = false;
            for (String c : any) if (obtained.containsKey(c)) { ok = true; break; }
            if (!ok) return false;
        }
        return true;
    }
    public boolean m_8206_() { return !obtained.isEmpty(); }
    public boolean m_8196_(String criterion) { return obtained.putIfAbsent(criterion, System.currentTimeMillis()) == null; }
    public boolean m_8209_(String criterion) { return obtained.remove(criterion) != null; }
    public Iterable<String> m_8219_() { return obtained.keySet(); }
    public boolean isDone() { return m_8193_(); }
}
