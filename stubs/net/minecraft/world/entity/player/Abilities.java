// Stand-in for Minecraft's Abilities: the player's invulnerable/flying/may-fly/instant-build/may-build flags and speeds.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
    public boolean f_35938_ = true;
    /** Official name written by a file from another version; a field of its own. */
    public boolean instabuild;
    private float flyingSpeed = 0.05F;

    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float speed) { flyingSpeed = speed; }

    public void m_35945_(CompoundTag tag) {
        CompoundTag t = new CompoundTag();
        t.m_128379_("invulnerable", f_35934_);
        t.m_128379_("flying", f_35935_);
        t.m_128379_("mayfly", f_35936_);
        t.m_128379_("instabuild", f_35937_);
        t.m_128379_("mayBuild", f_35938_);
        // Minecraft also saves walkSpeed here and reads it back; this stub keeps no walking speed.
        t.m_128350_("flySpeed", flyingSpeed);
        tag.m_128365_("abilities", t);
    }

    public void m_35950_(CompoundTag tag) {
        if (!tag.m_128425_("abilities", 10)) return;
        CompoundTag t = tag.m_128469_("abilities");
        f_35934_ = t.m_128471_("invulnerable");
        f_35935_ = t.m_128471_("flying");
        f_35936_ = t.m_128471_("mayfly");
        f_35937_ = t.m_128471_("instabuild");
        if (t.m_128441_("mayBuild")) f_35938_ = t.m_128471_("mayBuild");
        if (t.m_128441_("flySpeed")) flyingSpeed = t.m_128457_("flySpeed");
    }
}
