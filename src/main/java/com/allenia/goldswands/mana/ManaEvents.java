/*
 * Keeps each player's mana pool on the server. It attaches a mana capability to players,
 * regenerates the pool on player ticks, charges, drains and refills it through static helpers, and
 * pushes every change to the owning client with a sync packet. The cost and regen formulas combine
 * buff, armor, tome and consumable states queried from other classes. hasMana runs the same
 * surcharge chain as useMana, so a check predicts the charge, but it uses preview calls where
 * useMana commits. Spending starts a regen lockout that ticks down before the interval counter
 * runs again. Clone copies upgrades and mana to the new player, and login, respawn and dimension
 * change resend the state.
 */
package com.allenia.goldswands.mana;

import com.allenia.goldswands.amuletslot.AggressiveAmulet;
import com.allenia.goldswands.amuletslot.SerenityAmulet;
import com.allenia.goldswands.domain.ManaDomains;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.items.ApprenticeTomeState;
import com.allenia.goldswands.items.ArchitectsDomainEvents;
import com.allenia.goldswands.items.ClericSpells;
import com.allenia.goldswands.items.ClericTomeState;
import com.allenia.goldswands.items.ConquerorTomeState;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import com.allenia.goldswands.items.DracosianTomeState;
import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.HellforgedArmorEvents;
import com.allenia.goldswands.items.HermitFreeCastState;
import com.allenia.goldswands.items.ManaiteArmorEvents;
import com.allenia.goldswands.items.RefinedManaiteArmorEvents;
import com.allenia.goldswands.items.SecondSunEvents;
import com.allenia.goldswands.items.TrueWildMagicState;
import com.allenia.goldswands.items.VoidTomeState;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncManaPacket;
import com.allenia.goldswands.spells.BarbarousGluttonyState;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.LongQuietState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaEvents {

    /**
     * Counts every server-side call into {@link #useMana}.
     */
    private static long useManaCalls;

    /**
     * Returns the running count; nothing in this class ever resets it.
     */
    public static long useManaCalls() {
        return useManaCalls;
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only Player entities receive the provider, and each gets a fresh one, so every player
        // owns an independent pool; the helpers still handle a missing capability through
        // ifPresent or orElse.
        if (!(event.getObject() instanceof Player)) return;
        ManaCapabilityProvider provider = new ManaCapabilityProvider();
        event.addCapability(new ResourceLocation("goldswands", "mana"), provider);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick per player, in the END phase, and only when m_5776_() on the player's
        // m_9236_() is false.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;

        event.player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            // Post-cast regen shutdown: the caster rests before mana flows back.
            if (cap.getRegenDelay() > 0) {
                // While the lockout counts down, the regen counter stays at the 0 that the spend
                // set. With a 60-tick delay, counting resumes on the 61st tick, so the first gain
                // comes a full interval after that.
                cap.setRegenDelay(cap.getRegenDelay() - 1);
                return;
            }

            // A full pool neither counts nor syncs, but regenTick keeps its value. A drop made
            // through setMana, which does not reset it, can therefore regenerate sooner than a
            // full interval.
            if (cap.getMana() >= cap.getMaxMana()) return;

            // Barbarous Gluttony puts a hard off-switch on passive regeneration.
            if (BarbarousGluttonyState.isActive(event.player)) return;

            int regenTick = cap.getRegenTick() + 1;
            // Recomputed every tick, so buff changes take effect at once; because the test is >=,
            // a counter already past a newly shortened interval pays out on the next tick.
            int maxRegenRate = effectiveRegenRateTicks(event.player, cap);
            // Each payout is one mana, doubled by each of two buffs, so with both active it is 4;
            // it is capped at max. Only this branch syncs, so ordinary counting ticks send
            // nothing.
            if (regenTick >= maxRegenRate) {
                int manaGain = 1;
                if (ArchitectsDomainEvents.isCasterBuffed(event.player)) manaGain *= 2;
                if (event.player.m_21023_(ModEffects.DRAGON_RAGE.get())) manaGain *= 2;
                cap.setMana(Math.min(cap.getMaxMana(), cap.getMana() + manaGain));
                cap.setRegenTick(0);
                syncToClient(event.player, cap);
            } else {
                cap.setRegenTick(regenTick);
            }
        });
    }

    /**
     * Interval in ticks between regen payouts: a base of 40, or 160 under Second Sun, scaled by
     * each active modifier in a fixed order with truncating integer division. For example, 40 with
     * Slimey goo and Croaking gland gives 40*5/7=28, then 28*2/3=18, and two Long Quiet stacks
     * then give 18*10/12=15.
     */
    public static int effectiveRegenRateTicks(Player player, IManaCapability cap) {
        int maxRegenRate = 40 * secondSunRegenMultiplier(player);
        if (cap.hasConsumedSlimeyManaGoo()) maxRegenRate = maxRegenRate * 5 / 7;
        if (cap.hasConsumedCroakingManaGland()) maxRegenRate = Math.max(1, maxRegenRate * 2 / 3);
        if (cap.hasConsumedRoyalJelly()) maxRegenRate = Math.max(1, maxRegenRate * 2 / 3);
        if (cap.hasConsumedAmalgamCore()) maxRegenRate = Math.max(1, maxRegenRate * 1 / 2);
        // Long Quiet: each stack shortens the regen interval.
        int quietStacks = LongQuietState.effectiveStacks(player);
        if (quietStacks > 0) {
            // Five stacks on a 40-tick interval give 400/15=26 ticks.
            maxRegenRate = Math.max(1, maxRegenRate * 10 / (10 + quietStacks));
        }
        // Manaite sets: a full set scales the regen interval.
        if (ManaiteArmorEvents.hasFullManaiteSet(player)) {
            // Only one set applies, and a full Manaite set is checked before a full Refined set.
            // Multiplying before dividing keeps the set ratio exact up to the final truncation.
            maxRegenRate = maxRegenRate
                    * ManaiteArmorEvents.fullSetRateNumerator() / ManaiteArmorEvents.fullSetRateDenominator();
        } else if (RefinedManaiteArmorEvents.hasFullRefinedManaiteSet(player)) {
            maxRegenRate = maxRegenRate
                    * RefinedManaiteArmorEvents.fullSetRateNumerator() / RefinedManaiteArmorEvents.fullSetRateDenominator();
        }
        // Halved regeneration doubles the interval.
        if (ManaDomains.regenHalved(player)) maxRegenRate *= 2;
        // Cleric — Mana Growth: regeneration rate ×3.
        if (ClericSpells.ManaGrowthState.isActive(player)) {
            // Halving and Mana Growth stack: 40 doubles to 80, and 80/3 truncates to 26.
            maxRegenRate = Math.max(1, maxRegenRate / 3);
        }
        return maxRegenRate;
    }

    /**
     * Ticks regen stays locked after a spend or drain. A full Hellforged set returns 0 before the
     * Refined scaling is reached, so it wins when both sets are reported.
     */
    public static int effectiveRegenDelayTicks(Player player) {
        // Hellforged: full set means no post-cast regeneration lockout.
        if (HellforgedArmorEvents.hasFullHellforgedSet(player)) return 0;
        int delay = 60;
        // Refined Manaite: a full set scales the post-cast shutdown.
        if (RefinedManaiteArmorEvents.hasFullRefinedManaiteSet(player)) {
            // Integer scaling of the 60-tick default; a ratio of 1/2, for instance, would give 30.
            delay = delay * RefinedManaiteArmorEvents.fullSetDelayNumerator() / RefinedManaiteArmorEvents.fullSetDelayDenominator();
        }
        return delay;
    }

    /**
     * Second Sun debuff: until the stored end time, mana regeneration slows
     * to one quarter.
     */
    private static int secondSunRegenMultiplier(Player player) {
        CompoundTag persisted = SecondSunEvents.getPersisted(player);
        // The debuff is read from the SecondSunEvents persisted tag, and a missing key means no
        // slowdown.
        if (!persisted.m_128441_("GoldswandsSecondSunDebuffEnd")) return 1;
        long end = persisted.m_128454_("GoldswandsSecondSunDebuffEnd");
        // Compares m_46467_() of the player's m_9236_() with the stored end. The test is strict,
        // so at exactly the end tick the factor is back to 1; otherwise 4 turns the 40-tick base
        // into 160.
        return player.m_9236_().m_46467_() < end ? 4 : 1;
    }

    /**
     * Copies mana state and permanent upgrades onto the new player. The
     * original's capabilities are revived for the copy and invalidated
     * afterwards.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The original's capabilities must be revived before they are read here; the copy below
        // runs inside that window, before invalidateCaps closes it again.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(ManaCapabilityProvider.MANA).ifPresent(oldCap ->
                event.getEntity().getCapability(ManaCapabilityProvider.MANA).ifPresent(newCap -> {
                    // Max is copied first because the death branch reads newCap.getMaxMana() as
                    // its refill target.
                    newCap.setMaxMana(oldCap.getMaxMana());
                    // Permanent upgrades.
                    newCap.setConsumedManaInfestedApple(oldCap.hasConsumedManaInfestedApple());
                    newCap.setConsumedSculkShard(oldCap.hasConsumedSculkShard());
                    newCap.setConsumedSlimeyManaGoo(oldCap.hasConsumedSlimeyManaGoo());
                    newCap.setConsumedCroakingManaGland(oldCap.hasConsumedCroakingManaGland());
                    newCap.setConsumedRoyalJelly(oldCap.hasConsumedRoyalJelly());
                    newCap.setConsumedAmalgamCore(oldCap.hasConsumedAmalgamCore());
                    newCap.setConsumedSoulSpine(oldCap.hasConsumedSoulSpine());
                    newCap.setConsumedHeartOfEarth(oldCap.hasConsumedHeartOfEarth());
                    newCap.setConsumedEldritchFin(oldCap.hasConsumedEldritchFin());
                    newCap.setConsumedLiquidLightning(oldCap.hasConsumedLiquidLightning());
                    newCap.setConsumedWildfireRod(oldCap.hasConsumedWildfireRod());
                    newCap.setConsumedSoulInfusedManaPowder(oldCap.hasConsumedSoulInfusedManaPowder());
                    newCap.setConsumedHeartbloomNectar(oldCap.hasConsumedHeartbloomNectar());
                    newCap.setConsumedVoidTouchedPearl(oldCap.hasConsumedVoidTouchedPearl());
                    // Armor bonuses and the Cursed Steel penalty carry over as stored values, so
                    // isManaCompressed on the new player follows the penalty copied here.
                    newCap.setArmorManaBonus(oldCap.getArmorManaBonus());
                    newCap.setRefinedArmorManaBonus(oldCap.getRefinedArmorManaBonus());
                    newCap.setCursedSteelManaPenalty(oldCap.getCursedSteelManaPenalty());

                    // After a death the pool refills to max, or to the Second Sun lock. On other
                    // clones the old mana is carried across with setTotalMana.
                    if (event.isWasDeath()) {
                        newCap.setMana(deathMana(event.getOriginal(), newCap.getMaxMana()));
                    } else {
                        newCap.setTotalMana(oldCap.getMana());
                    }
                }));
        // Closes the window opened by reviveCaps once the copy is done.
        event.getOriginal().invalidateCaps();
    }

    /**
     * Mana after death: a stored Second Sun mana lock wins, otherwise the
     * pool refills to its max.
     */
    private static int deathMana(Player original, int maxManaFallback) {
        // Read from the original player, since the clone's own persisted state is not consulted
        // here.
        CompoundTag persisted = SecondSunEvents.getPersisted(original);
        if (persisted.m_128441_("GoldswandsSecondSunManaLock")) {
            // The lock is returned as stored, without being clamped against the new max.
            int lock = persisted.m_128451_("GoldswandsSecondSunManaLock");
            persisted.m_128473_("GoldswandsSecondSunManaLock"); // fires once
            // The removal is written back through savePersisted, so later deaths no longer see the
            // key and refill to max instead.
            SecondSunEvents.savePersisted(original, persisted);
            return lock;
        }
        return maxManaFallback;
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The client learns about mana only through syncToClient, so login, respawn and dimension
        // change each send a full snapshot.
        if (event.getEntity() instanceof ServerPlayer sp) {
            sp.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> syncToClient(sp, cap));
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            sp.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> syncToClient(sp, cap));
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            sp.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> syncToClient(sp, cap));
        }
    }

    public static void syncToClient(Player player, IManaCapability cap) {
        if (player instanceof ServerPlayer sp) {
            // Sent only to this one player and carries mana, max and the compressed flag;
            // non-ServerPlayer arguments are skipped without error, so the helpers can be called
            // with any Player.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new SyncManaPacket(cap.getMana(), cap.getMaxMana(), isManaCompressed(cap))
            );
        }
    }

    /**
     * A compressed mana pool — any Cursed Steel mana penalty.
     */
    public static boolean isManaCompressed(IManaCapability cap) {
        // Recomputed on every sync from the penalty alone, so a penalty of 0 or less clears the
        // flag.
        return cap.getCursedSteelManaPenalty() > 0;
    }

    public static boolean isManaCompressed(Player player) {
        // A player without the capability counts as not compressed.
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(ManaEvents::isManaCompressed).orElse(false);
    }

    /**
     * Free-cast buffs that waive every mana cost: False God, True Wild Magic,
     * the Hermit's free cast and the limitless mana effect.
     */
    private static boolean hasFreeManaBuff(Player player) {
        // Checked by useMana and hasMana before any cost math, so a free cast neither charges nor
        // starts the regen lockout.
        return FalseGodState.isActive(player)
                || TrueWildMagicState.isActive(player)
                || HermitFreeCastState.isActive(player)
                || player.m_21023_(ModEffects.REALITY_LIMITLESS_MANA.get());
    }

    /**
     * Gluttony only applies to costs charged while a spell is being cast.
     */
    private static boolean gluttonyApplies(Player player) {
        // Outside a spell cast, charges skip Gluttony's cost layer, although the tick handler
        // stops regen whenever Gluttony is active at all.
        return ModEffectStacking.inSpellCast() && BarbarousGluttonyState.isActive(player);
    }

    /**
     * Applies the Aggressive Amulet and the active tome's scaling to a base
     * cost. Callers add their own Gluttony and Serenity layers.
     */
    private static int tomeSurcharged(Player player, int amount) {
        // Aggressive Amulet scaling.
        amount = AggressiveAmulet.scaleMana(amount);

        // Dracosian Tome scaling.
        if (DracosianTomeState.isActive()) amount = DracosianTomeState.scaleMana(amount);
        // Void Tome scaling.
        if (VoidTomeState.isActive()) amount = VoidTomeState.scaleMana(amount);
        // Conqueror's Grimoire scaling.
        if (ConquerorTomeState.isActive()) return ConquerorTomeState.scaleMana(amount);
        // Cleric's Tome scaling.
        if (ClericTomeState.isActive()) return ClericTomeState.scaleMana(amount);
        // Apprentice's Tome: all spells cost one and a half times their base mana.
        if (ApprenticeTomeState.isActive(player)) {
            // Rounds up: a base of 5 becomes 7.5 and then 8, or 7 under the 1.4 elemental factor.
            // Only one of the two factors applies, the Apprentice tome first.
            amount = (int) Math.ceil(amount * 1.5);
        } else if (ElementalForeignSpells.isActive(player)) {
            amount = (int) Math.ceil(amount * 1.4);
        }
        // Reached only when neither the Conqueror nor the Cleric tome is active, since those
        // return their scaled cost early and skip both percentage factors.
        return amount;
    }

    public static void useMana(Player player, int amount) {
        // Counted before the free-cast check, so free casts are counted too.
        if (!player.m_9236_().f_46443_) useManaCalls++;
        if (hasFreeManaBuff(player)) return;
        // Order matters: surcharges first, then the Gluttony commit, then the Serenity commit.
        // hasMana mirrors this with preview calls so that its check matches the amount charged
        // here.
        amount = surcharged(player, amount);
        if (gluttonyApplies(player)) amount = BarbarousGluttonyState.commitCharge(player, amount);
        amount = SerenityAmulet.commitCharge(player, amount);
        final int cost = amount;
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            // The clamp empties an overdrawn pool instead of making it negative; callers use
            // hasMana to check beforehand. The lockout and counter reset happen even when the cost
            // works out to 0.
            cap.setMana(Math.max(0, cap.getMana() - cost));
            cap.setRegenDelay(effectiveRegenDelayTicks(player));
            cap.setRegenTick(0);
            syncToClient(player, cap);
        });
    }

    /**
     * Drains mana without applying the spell-cost surcharges or free-cast
     * buffs. Returns the amount actually removed, at most the mana available.
     */
    public static int drainMana(Player player, int amount) {
        // A one-element array lets the lambda report its result; it stays 0 when the capability is
        // missing.
        final int[] taken = { 0 };
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            taken[0] = Math.min(amount, cap.getMana());
            // Requests of 0 or less and empty pools return 0 without restarting the lockout or
            // syncing. A request of 10 against 4 mana takes 4.
            if (taken[0] <= 0) return;
            // A mana drain is still an action: restart the post-cast regen
            // lockout, just like useMana.
            cap.setMana(cap.getMana() - taken[0]);
            cap.setRegenDelay(effectiveRegenDelayTicks(player));
            cap.setRegenTick(0);
            syncToClient(player, cap);
        });
        return taken[0];
    }

    public static void addMana(Player player, int amount) {
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            // Only a pool below its max is topped up; the client is synced either way.
            if (cap.getMana() < cap.getMaxMana()) {
                // Example: 95 of 100 plus 10 gives 100. Unlike a spend, this leaves the regen
                // lockout and counter untouched.
                cap.setMana(Math.min(cap.getMaxMana(), cap.getMana() + amount));
            }
            syncToClient(player, cap);
        });
    }

    public static void setMana(Player player, int mana) {
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            // An absolute mana set defines the pool: if it exceeds the current
            // max, the max rises with it, so mana set above the max is never
            // silently discarded.
            if (mana > cap.getMaxMana()) cap.setMaxMana(mana);
            // Setting 150 against a max of 100 first lifts the max to 150; lower values keep the
            // max. The regen lockout and counter are not touched.
            cap.setMana(mana);
            syncToClient(player, cap);
        });
    }

    public static int getMana(Player player) {
        // Both getters read 0 when the capability is missing.
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMana).orElse(0);
    }

    public static int getMaxMana(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMaxMana).orElse(0);
    }

    public static boolean hasMana(Player player, int amount) {
        // When m_7500_() is true or a free-cast buff is active, the check passes before any cost
        // math. Otherwise the full adjusted cost must fit in current mana, and nothing is
        // committed.
        if (player.m_7500_() || hasFreeManaBuff(player)) return true;
        amount = surcharged(player, amount);
        if (gluttonyApplies(player)) amount = BarbarousGluttonyState.previewCharge(player, amount);
        final int adjusted = SerenityAmulet.previewCharge(player, amount);
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.getMana() >= adjusted).orElse(false);
    }

    /**
     * The tome surcharges plus the Cursed Steel reductions. Gluttony and
     * Serenity are the caller's to add.
     */
    private static int surcharged(Player player, int amount) {
        // Both halvings apply after tome scaling and each truncates, so a cost of 7 becomes 3 and
        // then 1.
        int cost = tomeSurcharged(player, amount);
        // Cursed Steel: spells cast with the compressed mana amulet cost half.
        if (ModEffectStacking.inSpellCast()
                && CursedSteelArmorEvents.wearsCompressedManaAmulet(player)) {
            cost /= 2;
        }
        // Cursed Steel: elemental mana casts cost half.
        if (CursedSteelState.isElementalManaCast(player)) cost /= 2;
        return cost;
    }
}
