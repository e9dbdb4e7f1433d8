/*
 * Runs a per-player burn that escalates over time, stored in the compound under the player's
 * persisted tag. start() arms it and schedules the first burn. The server-side player tick fires
 * each burn once the stored game tick is reached, then shortens the next gap. clear() disarms it
 * and always writes the death cooldown end. Each change is saved before syncState, because the
 * packet rereads the cooldown end from the stored compound.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncSoulBurnStatePacket;
import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Soul Burn state, kept in the player's persisted data.
 * <p>
 * Each burn deals magic damage to the player's body and raises the level of one effect picked at
 * random from {@link SoulTomeItem#SOUL_BURN_EFFECT_POOL}; the interval between burns shrinks every time.
 * Clearing the burn starts the death cooldown. While armed, a killing blow rolls a 25% gamble that
 * grants totem-like buffs.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class SoulBurnEvents {
    // Burn starts once a minute and accelerates by 15% each activation, flooring at one tick.
    private static final double START_INTERVAL_TICKS = 60 * 20.0;
    /**
     * Example: the gaps run 1200 ticks, then 1020, then 867, then about 737 after rounding, since
     * each burn multiplies the stored unrounded value.
     */
    private static final double INTERVAL_DECAY = 0.85;
    /**
     * Each burn deals this fixed amount, however short the interval has become.
     */
    private static final float DAMAGE_PER_TICK = 1.0f;
    // Length of the death cooldown set by clear().
    public static final int DEATH_COOLDOWN_TICKS = 3 * 60 * 20;

    /**
     * Keys inside the persisted compound. clear() removes the four run tags but keeps the cooldown
     * end, so the cooldown outlives the burn.
     */
    private static final String ACTIVE_TAG = "GoldswandsSoulBurnActive";
    private static final String TICK_COUNT_TAG = "GoldswandsSoulBurnTickCount";
    private static final String NEXT_TICK_TAG = "GoldswandsSoulBurnNextTick";
    private static final String INTERVAL_TAG = "GoldswandsSoulBurnInterval";
    private static final String DEATH_COOLDOWN_END_TAG = "GoldswandsSoulBurnDeathCooldownEnd";

    /**
     * A flag that was never written reads as false, so a player who never started the burn counts
     * as inactive.
     */
    public static boolean isActive(Player player) {
        return getPersisted(player).m_128471_(ACTIVE_TAG);
    }

    /**
     * Negates CooldownSpeed's readiness check for the stored end tick and the cooldown length. A
     * missing end tag reads as 0.
     */
    public static boolean isDeathCooldownActive(Player player, long now) {
        return !CooldownSpeed.isReadyByEnd(now, getPersisted(player).m_128454_(DEATH_COOLDOWN_END_TAG), DEATH_COOLDOWN_TICKS);
    }

    /**
     * Resets any earlier run: the counter goes to zero, the interval to its starting value, and
     * the first burn lands 1200 ticks after now. The gamble's armed flag comes from
     * GamblerTomeCastState at the moment of starting.
     */
    public static void start(Player player, long now) {
        CompoundTag data = getPersisted(player);
        data.m_128379_(ACTIVE_TAG, true);
        data.m_128405_(TICK_COUNT_TAG, 0);
        data.m_128347_(INTERVAL_TAG, START_INTERVAL_TICKS);
        data.m_128356_(NEXT_TICK_TAG, now + (long) START_INTERVAL_TICKS);
        savePersisted(player, data);
        GamblerArmedState.markSoulBurn(player, GamblerTomeCastState.isActive(player));
        syncState(player, true, 0);
    }

    /**
     * Now is the level's game time. The cooldown end is written even when no burn is running, so
     * clearing an inactive player still starts the cooldown and sends an inactive sync.
     */
    public static void clear(Player player) {
        CompoundTag data = getPersisted(player);
        long now = player.m_9236_().m_46467_();
        // Starts the death cooldown.
        data.m_128356_(DEATH_COOLDOWN_END_TAG, now + DEATH_COOLDOWN_TICKS);
        if (!data.m_128471_(ACTIVE_TAG)) {
            savePersisted(player, data);
            syncState(player, false, 0);
            return;
        }
        // The run tags are removed rather than zeroed, so after clearing the compound keeps only
        // the cooldown end from this class.
        data.m_128473_(ACTIVE_TAG);
        data.m_128473_(TICK_COUNT_TAG);
        data.m_128473_(NEXT_TICK_TAG);
        data.m_128473_(INTERVAL_TAG);
        savePersisted(player, data);
        GamblerArmedState.markSoulBurn(player, false);
        syncState(player, false, 0);
    }

    /**
     * Needs a ServerPlayer credited by SpellKillCredit who has the burn active and the soul-burn
     * gamble armed. A roll below 0.25 on the player's random source wins, one time in four. Every
     * roll, won or lost, is reported to GamblersFallacyState before any reward.
     */
    @SubscribeEvent
    public static void onKillingBlow(LivingDeathEvent event) {
        if (!(SpellKillCredit.killerOf(event) instanceof ServerPlayer killer)) return;
        if (!isActive(killer) || !GamblerArmedState.isSoulBurnArmed(killer)) return;
        if (!(killer.m_9236_() instanceof ServerLevel sl)) return;
        boolean success = killer.m_217043_().m_188500_() < 0.25;
        GamblersFallacyState.reportGamble(killer, success);
        if (success) {
            // Durations are 900, 100 and 800 ticks. The keys carry a soul_burn_gambler prefix,
            // distinct from the keys that SoulTotemEvents grants.
            ModEffectStacking.grant(killer, "soul_burn_gambler_totem_regeneration", new MobEffectInstance(MobEffects.f_19605_, 60 * 15, 1));
            ModEffectStacking.grant(killer, "soul_burn_gambler_totem_absorption", new MobEffectInstance(MobEffects.f_19617_, 100, 1));
            ModEffectStacking.grant(killer, "soul_burn_gambler_totem_fire_resistance", new MobEffectInstance(MobEffects.f_19607_, 40 * 20, 0));
            sl.m_7605_(killer, (byte) 35);
            sl.m_6263_(null, killer.m_20185_(), killer.m_20186_(), killer.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * Resends the stored flag and counter on login so the client matches the persisted data.
     * Missing tags send false and 0.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        CompoundTag data = getPersisted(player);
        syncState(player, data.m_128471_(ACTIVE_TAG), data.m_128451_(TICK_COUNT_TAG));
    }

    /**
     * Acts only in the END phase on the server, and at most one burn fires per call even if the
     * scheduled tick was passed long ago.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CompoundTag data = getPersisted(player);
        if (!data.m_128471_(ACTIVE_TAG)) return;

        long now = player.m_9236_().m_46467_();
        if (now < data.m_128454_(NEXT_TICK_TAG)) return;

        // A missing interval tag falls back to the starting interval, the same value that start()
        // stores.
        double nominalInterval = data.m_128441_(INTERVAL_TAG)
                ? data.m_128459_(INTERVAL_TAG)
                : START_INTERVAL_TICKS;
        // Example: a stored 1020 at a burn at game time 5000 stores 867 and schedules the next
        // burn at 5867. The floor keeps every gap at one tick or more.
        double nextInterval = Math.max(1.0, nominalInterval * INTERVAL_DECAY);
        data.m_128347_(INTERVAL_TAG, nextInterval);
        data.m_128356_(NEXT_TICK_TAG, now + Math.max(1L, Math.round(nextInterval)));
        int count = data.m_128451_(TICK_COUNT_TAG) + 1;
        data.m_128405_(TICK_COUNT_TAG, count);
        // Saved before the damage and the sync, so the packet built in syncState reads the updated
        // compound.
        savePersisted(player, data);

        tick(player);
        syncState(player, true, count);
    }

    /**
     * Sets the body's invulnerability timer to 0 for the single hit, then puts the old value back.
     * That way the existing timer neither blocks the burn nor is replaced by the timer this hit
     * would leave.
     */
    private static void tick(ServerPlayer player) {
        LivingEntity body = MageEntity.bodyOf(player);
        // Bypass i-frames so the burn lands every interval.
        int prevInvuln = body.f_19802_;
        body.f_19802_ = 0;
        body.m_6469_(player.m_9236_().m_269111_().m_269425_(), DAMAGE_PER_TICK);
        body.f_19802_ = prevInvuln;
        // Each burn picks one effect at random from the pool and raises its level by one, capped at 254.
        MobEffect effort = SoulTomeItem.SOUL_BURN_EFFECT_POOL[
                player.m_217043_().m_188503_(SoulTomeItem.SOUL_BURN_EFFECT_POOL.length)];
        MobEffectInstance existing = body.m_21124_(effort);
        // Example: a pool effect at amplifier 3 becomes 4, an absent effect starts at 0, and one
        // already at 254 stays at 254.
        int level = existing == null ? 0 : Math.min(existing.m_19564_() + 1, 254);
        body.m_7292_(new MobEffectInstance(effort, -1, level));
    }

    /**
     * Only a ServerPlayer is sent the packet. The cooldown end is read from stored data at send
     * time, so callers save before syncing.
     */
    private static void syncState(Player player, boolean active, int count) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncSoulBurnStatePacket(active, count, getPersisted(player).m_128454_(DEATH_COOLDOWN_END_TAG)));
        }
    }

    /**
     * Fetches the compound fresh each call. When it is absent, an empty tag that isn't attached is
     * returned, so writes only stick after savePersisted.
     */
    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void savePersisted(Player player, CompoundTag data) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, data);
    }
}
