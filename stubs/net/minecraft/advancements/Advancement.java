// Stand-in for Minecraft's Advancement: an id with its criteria names, requirements and optional display title (read from data JSON).
package net.minecraft.advancements;

import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Advancement parent;
    /**
     * Each criterion maps to its trigger id as text, while the game keeps full Criterion objects
     * with their conditions.
     */
    private final Map<String, String> criteria;
    private final String[][] requirements;
    private final Component title;

    public Advancement(ResourceLocation id, Advancement parent, Map<String, String> criteria, String[][] requirements, Component title) {
        this.id = id; this.parent = parent; this.criteria = criteria; this.requirements = requirements; this.title = title;
    }
    public ResourceLocation m_138327_() { return id; }
    public Advancement m_138319_() { return parent; }
    /** Criterion name to trigger id. */
    public Map<String, String> m_138325_() { return criteria; }
    public String[][] m_138329_() { return requirements; }
    public int m_138328_() { return requirements.length; }
    public Component m_138330_() { return title != null ? title : Component.m_237113_(id.toString()); }
    public boolean hasDisplay() { return title != null; }
    public ResourceLocation getId() { return id; }
    @Override public String toString() { return "SimpleAdvancement{id=" + id + "}"; }
}
