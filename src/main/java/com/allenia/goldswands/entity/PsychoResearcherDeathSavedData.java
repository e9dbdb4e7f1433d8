/*
 * World-wide, one-way flag recording whether the psycho researcher has died, stored under ID. get
 * fetches it from the server's data storage, reading with load when saved data exists and creating
 * a fresh false instance otherwise.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class PsychoResearcherDeathSavedData extends SavedData {
    private static final String ID = "goldswands_psycho_researcher_death";

    private boolean psychoResearcherHasDied = false;

    public static PsychoResearcherDeathSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PsychoResearcherDeathSavedData::load,
                PsychoResearcherDeathSavedData::new,
                ID);
    }

    public boolean hasPsychoResearcherDied() {
        return this.psychoResearcherHasDied;
    }

    public void markPsychoResearcherDied() {
        // Repeat calls return early, so the m_77762_ call that flags data for saving fires only on
        // the first false-to-true change.
        if (this.psychoResearcherHasDied) {
            return;
        }

        this.psychoResearcherHasDied = true;
        this.m_77762_();
    }

    public static PsychoResearcherDeathSavedData load(CompoundTag tag) {
        PsychoResearcherDeathSavedData data = new PsychoResearcherDeathSavedData();
        // A missing "Died" key reads as false.
        data.psychoResearcherHasDied = tag.m_128471_("Died");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Died", this.psychoResearcherHasDied);
        return tag;
    }
}
