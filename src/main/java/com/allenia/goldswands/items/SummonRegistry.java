/*
 * Keeps two maps keyed by contract id in the overworld's saved data. One holds the current summon
 * UUID for each contract; the other holds an untaken death record for each contract. get loads or
 * creates the single shared instance. Every mutator marks it dirty so the save method writes both
 * maps as "Active" and "PendingDeaths" lists, and load rebuilds them from those same keys.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.EntityIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent bookkeeping for summoned contract mobs: the summon each contract
 * currently has, and the death records still waiting to be taken.
 */
public final class SummonRegistry extends SavedData {

    private static final String ID = "goldswands_summon_registry";
    static final UUID NONE = new UUID(0L, 0L);

    /**
     * Death record of a contract's summon, waiting to be taken.
     *
     * @param killedByOwner whether the owner killed the mob
     * @param breakBase     base break chance
     * @param breakPerDeath additional break chance per prior death
     * @param cooldownTicks cooldown in ticks
     * @param diedAt        game time the mob died
     */
    record PendingDeath(boolean killedByOwner, double breakBase, double breakPerDeath,
                        long cooldownTicks, long diedAt) {
        /** Break chance for the given number of prior deaths, capped at 100%. */
        double breakChance(int priorDeaths) {
            // Example: a base of 0.1 and 0.05 per death with 4 prior deaths gives 0.3. With 20
            // prior deaths it gives 1.1, which is capped to 1.0.
            return Math.min(1.0, breakBase + breakPerDeath * priorDeaths);
        }
    }

    /** Contract id -> summoned mob UUID, or {@link #NONE} once cleared. */
    private final Map<UUID, UUID> active = new HashMap<>();
    /**
     * Holds at most one record per contract. A second death before the first is taken replaces it.
     */
    private final Map<UUID, PendingDeath> pendingDeaths = new HashMap<>();

    private SummonRegistry() {
    }

    static SummonRegistry get(MinecraftServer server) {
        // The data is always attached to the overworld's storage, whichever dimension the summon
        // is in.
        return server.m_129783_().m_8895_().m_164861_(
                SummonRegistry::load, SummonRegistry::new, ID);
    }

    @Nullable
    UUID activeFor(UUID contractId) {
        // Returns null for a contract that was never set, and NONE for one that was cleared.
        return active.get(contractId);
    }

    void setActive(UUID contractId, UUID summonUuid) {
        active.put(contractId, summonUuid);
        // Marking dirty is what gets the change written at the next save.
        m_77762_();
    }

    void clearActive(UUID contractId) {
        // The key is kept with NONE instead of being removed.
        setActive(contractId, NONE);
    }

    void addPendingDeath(UUID contractId, PendingDeath death) {
        pendingDeaths.put(contractId, death);
        m_77762_();
    }

    @Nullable
    PendingDeath takePendingDeath(UUID contractId) {
        // Removal makes the record one-shot: a second call returns null. The data is marked dirty
        // only if something was actually removed.
        PendingDeath death = pendingDeaths.remove(contractId);
        if (death != null) m_77762_();
        return death;
    }

    /** The loaded, living entity with the given UUID, or null. */
    @Nullable
    static LivingEntity findLoaded(MinecraftServer server, UUID summonUuid) {
        Entity entity = EntityIndex.find(summonUuid);
        // Null covers an entity that is not found, not living, or no longer alive.
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    private static SummonRegistry load(CompoundTag tag) {
        SummonRegistry data = new SummonRegistry();
        // 10 is the compound tag type
        for (Tag t : tag.m_128437_("Active", 10)) {
            CompoundTag e = (CompoundTag) t;
            // The keys match those written by the save method; renaming one side loses saved
            // entries.
            data.active.put(e.m_128342_("Contract"), e.m_128342_("Summon"));
        }
        for (Tag t : tag.m_128437_("PendingDeaths", 10)) {
            CompoundTag e = (CompoundTag) t;
            data.pendingDeaths.put(e.m_128342_("Contract"), new PendingDeath(
                    e.m_128471_("KilledByOwner"),
                    e.m_128459_("BreakBase"), e.m_128459_("BreakPerDeath"),
                    e.m_128454_("CooldownTicks"), e.m_128454_("DiedAt")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // HashMap iteration order makes the list order unspecified. Load does not depend on that
        // order.
        ListTag activeList = new ListTag();
        active.forEach((contract, summon) -> {
            CompoundTag e = new CompoundTag();
            e.m_128362_("Contract", contract);
            e.m_128362_("Summon", summon);
            activeList.add(e);
        });
        tag.m_128365_("Active", activeList);
        ListTag deaths = new ListTag();
        pendingDeaths.forEach((contract, death) -> {
            CompoundTag e = new CompoundTag();
            e.m_128362_("Contract", contract);
            e.m_128379_("KilledByOwner", death.killedByOwner());
            e.m_128347_("BreakBase", death.breakBase());
            e.m_128347_("BreakPerDeath", death.breakPerDeath());
            e.m_128356_("CooldownTicks", death.cooldownTicks());
            e.m_128356_("DiedAt", death.diedAt());
            deaths.add(e);
        });
        tag.m_128365_("PendingDeaths", deaths);
        return tag;
    }
}
