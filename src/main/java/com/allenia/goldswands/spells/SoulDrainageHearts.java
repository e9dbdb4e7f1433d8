/*
 * Keeps a pool of absorption granted through add, stored in a nested player tag, and removes it
 * from the player step by step. add grows the pool and pushes back the start of draining. The tick
 * handler then takes up to one heart every interval, capped by the absorption the player still
 * has, until the pool is empty. Wearing the Soul Mana amulet skips intervals without resetting the
 * schedule, and death clears the pool.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks absorption added through {@link #add} so it can be stripped away
 * a little at a time once a hold period has passed. Wearing the Soul Mana
 * amulet pauses the drain.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SoulDrainageHearts {

    private static final String POOL_TAG = "GoldswandsSoulDrainageHearts";
    private static final String NEXT_TAG = "GoldswandsSoulDrainageHeartsNext";

    /** Delay after the last addition before draining starts. */
    private static final int HOLD_TICKS = 120 * 20;
    private static final int INTERVAL_TICKS = 100;
    /** Absorption removed per interval (one heart). */
    private static final float AMOUNT = 2.0f;

    private SoulDrainageHearts() {}

    /**
     * The nested tag is created on first use, so callers can always read and write it.
     */
    private static CompoundTag persisted(Player player) {
        var data = player.getPersistentData();
        if (!data.m_128441_("PlayerPersisted")) {
            data.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return data.m_128469_("PlayerPersisted");
    }

    /** Adds {@code hearts} to the decay pool (absorption amount). */
    public static void add(Player player, float hearts) {
        if (hearts <= 0.0f) return;
        var tag = persisted(player);
        tag.m_128350_(POOL_TAG, tag.m_128457_(POOL_TAG) + hearts);
        // Each addition restarts the 2400-tick hold, even while a drain is already in progress.
        tag.m_128356_(NEXT_TAG, player.m_9236_().m_46467_() + HOLD_TICKS);
    }

    private static void clear(CompoundTag tag) {
        tag.m_128473_(POOL_TAG);
        tag.m_128473_(NEXT_TAG);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        if (!(ev.player instanceof ServerPlayer player)) return;
        var tag = persisted(player);
        if (!tag.m_128441_(POOL_TAG)) return;

        final long now = player.m_9236_().m_46467_();
        if (now < tag.m_128454_(NEXT_TAG)) return;
        // The next interval is scheduled before the amulet check, so wearing the amulet skips the
        // drain for that interval but does not reset the hold.
        tag.m_128356_(NEXT_TAG, now + INTERVAL_TICKS);

        if (AmuletSlot.isWearing(player, ModItems.SOUL_MANA_AMULET.get())) return;

        float absorb = player.m_6103_();
        // The pool is capped to current absorption, so absorption already lost elsewhere is not
        // taken again. With pool 6 and absorption 3, pool becomes 3, take 2, absorption 1 and pool
        // 1 is stored; the next interval takes 1 and clears the tags.
        float pool = Math.min(tag.m_128457_(POOL_TAG), absorb);
        float take = Math.min(AMOUNT, pool);
        if (take > 0.0f) {
            player.m_7911_(absorb - take);
        }
        pool -= take;
        if (pool <= 0.0f) {
            clear(tag);
        } else {
            tag.m_128350_(POOL_TAG, pool);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent ev) {
        // A cancelled death leaves the pool in place.
        if (ev.isCanceled()) return;
        if (ev.getEntity() instanceof ServerPlayer player) {
            clear(persisted(player));
        }
    }
}
