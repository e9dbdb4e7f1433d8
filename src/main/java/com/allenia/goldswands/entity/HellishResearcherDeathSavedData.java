/*
 * Stores a single world-wide flag, saved under "Died", that records whether a
 * HellishResearcherEntity has died. get always reads from the overworld's data storage, so every
 * dimension shares one instance. load rebuilds the flag from a tag and m_7176_ writes it back.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class HellishResearcherDeathSavedData extends SavedData {

    private static final String ID = "goldswands_hellish_researcher_death";

    private boolean hellishResearcherHasDied = false;

    public static HellishResearcherDeathSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                HellishResearcherDeathSavedData::load,
                HellishResearcherDeathSavedData::new,
                ID);
    }

    public boolean hasHellishResearcherDied() { return hellishResearcherHasDied; }

    /**
     * The flag only ever goes from false to true. Repeat calls return early without calling
     * m_77762_, and nothing here clears it.
     */
    public void markHellishResearcherDied() {
        if (hellishResearcherHasDied) return;
        hellishResearcherHasDied = true;
        m_77762_();
    }

    public static HellishResearcherDeathSavedData load(CompoundTag tag) {
        HellishResearcherDeathSavedData data = new HellishResearcherDeathSavedData();
        data.hellishResearcherHasDied = tag.m_128471_("Died");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Died", hellishResearcherHasDied);
        return tag;
    }
}
