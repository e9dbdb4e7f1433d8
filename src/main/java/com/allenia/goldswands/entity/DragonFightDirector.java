/*
 * Runs a reworked Ender Dragon fight in the End through static Forge event handlers, and keeps
 * each dragon's fight state as flags and game-time deadlines in its persistent data. onJoin marks
 * a new dragon as asleep or as due to wake. onAttack and onEyeOnPortal wake it. onLevelTick acts
 * as the brain: on each tick and for each dragon it keeps sleepers on the perch, plays the death
 * once, fills the boss bar, runs roars and stage changes, fires spell timers through every, and
 * drives the perch behaviour. Void zones, holes and tunnels are kept in static lists; onLevelTick
 * advances them after the dragon loop, and onServerStopping restores the blocks and clears the
 * lists. onHurt sets off counter blasts and strafes, and onDragonGone fills a loot chest east of
 * the podium.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.VoidSpells;
import com.allenia.goldswands.mixin.EndDragonFightAccessor;
import com.allenia.goldswands.network.CameraShakePacket;
import com.allenia.goldswands.spells.VoidPunctureEvents;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Reworks the Ender Dragon fight in the End:
 *
 * <ul>
 *   <li><b>1200 HP</b>. A new dragon sleeps on its perch until it is attacked or woken at the
 *       exit portal.
 *   <li>Three stages. The dragon <b>roars</b> at 66% and again at 33%, holding still above its
 *       perch for {@value #ROAR_TICKS} ticks and shaking the arena.
 *   <li><b>Stages 1 and 2</b>: dives, shulker volleys from the pillars and regrowing crystals.
 *       Stage 2 adds minions and ambushes; from stage 2 on, void zones appear under players.
 *   <li><b>Stage 3</b>: void holes in the end stone, hovering, lunges and tunnels dug beneath
 *       players.
 *   <li>While perched it gusts, sweeps its tail and sometimes charges a counter blast.
 *   <li><b>On death</b>: a lingering cloud on the perch, void holes around it, and a loot chest
 *       east of the exit portal.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DragonFightDirector {

    /**
     * No instances are made: every member is static, and the class-level subscriber annotation
     * registers the static handlers on the Forge bus.
     */
    private DragonFightDirector() {}

    /** Set while the dragon sleeps on its perch, waiting for the fight to start. */
    private static final String ASLEEP = "GoldswandsDragonAsleep";
    /** Set once the dragon has woken and the reworked fight is running. */
    private static final String WOKEN = "GoldswandsDragonWoken";
    /** Current fight stage: 1, 2 or 3. */
    private static final String STAGE = "GoldswandsDragonStage";
    /** Game time until which the dragon roars and cannot be hurt. */
    private static final String ROAR_UNTIL = "GoldswandsDragonRoarUntil";
    /** Game time the dragon woke; the boss bar fills over the following ticks. */
    private static final String WAKE_TICK = "GoldswandsDragonWakeTick";
    /** Game time until which a stage-three lunge is in progress. */
    private static final String LUNGE_UNTIL = "GoldswandsDragonLungeUntil";
    /** The death has been played out. */
    private static final String DEATH_DONE = "GoldswandsDragonDeathDone";

    /**
     * Length of each stage roar in ticks. startRoar stores now plus this as ROAR_UNTIL and also
     * passes it to roarFx, so the camera shake lasts exactly as long as the roar.
     */
    private static final int ROAR_TICKS = 60;
    /** The boss bar fills up over three seconds once the dragon is truly awake. */
    private static final int BAR_FILL_TICKS = 60;

    /** The dragon's real health. */
    public static final float MAX_HEALTH = 1200f;

    /** Radius around the exit portal within which players take part in the fight. */
    private static final double ARENA = 160.0;

    /**
     * True for any dragon this class has given its 1200 health: one already woken, one sleeping,
     * or one that onJoin flagged to wake on the next tick. The wake-now flag is checked because a
     * dragon carries it for up to one tick between onJoin and wake, and it has the reworked health
     * during that time.
     */
    public static boolean hasReworkedHealth(EnderDragon d) {
        CompoundTag tag = d.getPersistentData();
        return tag.m_128471_(WOKEN) || tag.m_128471_(ASLEEP) || tag.m_128471_("GoldswandsDragonWakeNow");
    }

    /** Per-dragon cooldowns for the spells, keyed by name. */
    private static final java.util.Map<java.util.UUID, java.util.Map<String, Long>> NEXT =
        new java.util.HashMap<>();

    /** Game time until which the dragon stays perched. */
    private static final String PERCH_UNTIL = "GoldswandsDragonPerchUntil";
    /** How often the dragon perches in stages one and two, and for how long. */
    private static final int PERCH_EVERY = 900; private static final int PERCH_TICKS = 400;

    /** Counter charge: the pending flag, the charge and the stun that follows it. */
    private static final String COUNTER_PENDING = "GoldswandsDragonCounterPending";
    /**
     * Game time at which the current counter charge ends. countering is true while this lies in
     * the future; overcharge and counterBlast both remove it to end the charge.
     */
    private static final String COUNTER_UNTIL = "GoldswandsDragonCounterUntil";
    /**
     * Game time at which the stun after an overcharge ends. Until then perching keeps the dragon
     * landed, onHurt returns before any strafe, and the spell timers in onLevelTick are skipped.
     */
    private static final String STUN_UNTIL = "GoldswandsDragonStunUntil";
    /**
     * Length of a counter charge. tickCounter maps the ticks left onto a progress from 0 to 1 over
     * this span, and it resolves the charge when one tick is left.
     */
    private static final int COUNTER_TICKS = 100;
    /**
     * Stun after an uninterrupted charge. overcharge also sets the perch end to now + 120 + 400 /
     * 10 = now + 160, which is 40 ticks after the stun ends.
     */
    private static final int STUN_TICKS = 120;
    /**
     * Chance, drawn once per scheduled perch in stages one and two, that the perch ends in a
     * counter charge: a float draw below .35 sets COUNTER_PENDING.
     */
    private static final float COUNTER_CHANCE = .35f;
    /**
     * Amount by which counterBlast grows the dragon's bounding box on every side to find victims.
     * The area is a box, not a sphere, so its corners reach farther than 48 blocks; it is also
     * used for the particle spread, 48 / 6 = 8.
     */
    private static final double BLAST_RADIUS = 48.0;
    /**
     * Horizontal speed of the blast shove; an upward 1.4 is added to it, and the result replaces
     * the victim's velocity.
     */
    private static final double BLAST_PUSH = 5.0;
    /**
     * Damage the blast deals to each living entity caught in it.
     */
    private static final float BLAST_DAMAGE = 16.0f;

    /**
     * Reads only the sleep flag. A dragon that carries only the wake-now flag is not counted as
     * asleep, so the tick loop wakes it instead of settling it.
     */
    public static boolean isAsleep(EnderDragon dragon) {
        return dragon.getPersistentData().m_128471_(ASLEEP);
    }

    /**
     * Every handler checks this first: only dragons on the server side, in the End, and not allies
     * under DracosisAllies.isAlly are driven here. Any other dragon is left alone by this class.
     */
    private static boolean managed(EnderDragon d) {
        return d.m_9236_() instanceof ServerLevel l
            && l.m_46472_() == Level.f_46430_ && !DracosisAllies.isAlly(d);
    }

    /* === Sleeping and waking === */

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Runs for every entity that joins any level; anything other than a dragon returns at
        // once.
        if (!(event.getEntity() instanceof EnderDragon d)) return;
        // Client levels and dragons this class does not manage are skipped before any tag is
        // touched.
        if (event.getLevel().m_5776_() || !managed(d)) return;
        CompoundTag tag = d.getPersistentData();
        // A dragon seen for the first time either sleeps on its perch or wakes on the next
        // tick, depending on the state of its fight.
        if (tag.m_128471_(WOKEN) || tag.m_128471_(ASLEEP)) return;
        // With no fight object, or with one whose m_64099_ test holds (the same test deathSequence
        // uses for the egg), the dragon is flagged to wake on the next level tick; otherwise it
        // goes to sleep on its perch. In both cases onLevelTick picks up the flag.
        if (d.m_31158_() == null || d.m_31158_().m_64099_()) tag.m_128379_("GoldswandsDragonWakeNow", true);
        else tag.m_128379_(ASLEEP, true);
        // Only a first sighting reaches this line. A dragon that already carries either flag
        // returned above, so a reloaded dragon keeps the health it was saved with.
        d.m_21153_(MAX_HEALTH);
    }

    /** The perch: the top of the exit portal's pillar. */
    private static BlockPos perch(ServerLevel level, EnderDragon d) {
        // The podium comes from the dragon's fight origin and is then raised to the heightmap top
        // of that column. The perch therefore sits on whatever is highest on the podium column,
        // not at a fixed height.
        BlockPos podium = net.minecraft.world.level.levelgen.feature.EndPodiumFeature
            .m_287210_(d.m_287165_());
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, podium);
    }

    /** Any attack with a source entity wakes a sleeping dragon; attacks during a roar are
     *  cancelled. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        // HIGH priority makes the wake and the roar cancel happen before listeners at normal
        // priority see the attack.
        if (!(event.getEntity() instanceof EnderDragon d)) return;
        // Client-side events and unmanaged dragons are ignored.
        if (d.m_9236_().m_5776_() || !managed(d)) return;
        // A sleeping dragon wakes only when the attack has a source entity; damage without a
        // source leaves it asleep. The waking attack is not cancelled, and the return skips the
        // roar check.
        if (isAsleep(d) && event.getSource().m_7639_() != null) { wake((ServerLevel) d.m_9236_(), d); return; }
        // During a roar, every attack on the dragon is cancelled until ROAR_UNTIL passes; this is
        // the roar's invulnerability.
        if (d.getPersistentData().m_128454_(ROAR_UNTIL) > d.m_9236_().m_46467_()) event.setCanceled(true);
    }

    /** Using the item on the exit portal next to a sleeping dragon's podium wakes the dragon. */
    @SubscribeEvent
    public static void onEyeOnPortal(PlayerInteractEvent.RightClickBlock event) {
        // Only clicks in a server-side level count; the dimension check follows.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46430_) return;
        // The held stack must be the one item this handler accepts, and the clicked block must be
        // the portal block; any other click returns and goes on as normal.
        if (!event.getItemStack().m_150930_(Items.f_42545_) || !level.m_8055_(event.getPos()).m_60713_(Blocks.f_50752_)) return;
        // Every dragon in the level is checked, and the first managed sleeping one whose podium is
        // near the click is woken.
        for (EnderDragon d : level.m_8857_()) {
            if (!managed(d) || !isAsleep(d)) continue;
            BlockPos podium = net.minecraft.world.level.levelgen.feature.EndPodiumFeature.m_287210_(d.m_287165_());
            // The click must fall within 4 blocks of the podium on both X and Z, a 9 × 9 square
            // around it. Height is not compared.
            if (Math.abs(event.getPos().m_123341_() - podium.m_123341_()) <= 4 && Math.abs(event.getPos().m_123343_() - podium.m_123343_()) <= 4) {
                // One item is used up unless the player's f_35937_ ability flag is set.
                if (!event.getEntity().m_150110_().f_35937_) event.getItemStack().m_41774_(1);
                // Cancelling keeps the click from also going through the block's and item's own
                // use.
                event.setCanceled(true);
                wake(level, d);
                // Only one dragon is woken per click.
                return;
            }
        }
    }

    /**
     * Starts the stage-one fight: clears both pre-fight flags, sets WOKEN and stage 1, records the
     * wake time for the boss bar, resets health to MAX_HEALTH, roars and switches phase. onAttack,
     * onEyeOnPortal and onLevelTick (for the wake-now flag) all call it.
     */
    private static void wake(ServerLevel level, EnderDragon d) {
        CompoundTag tag = d.getPersistentData();
        tag.m_128473_(ASLEEP);
        tag.m_128473_("GoldswandsDragonWakeNow");
        // With WOKEN set and ASLEEP cleared, onJoin will not reset this dragon's state when it
        // joins again after a reload.
        tag.m_128379_(WOKEN, true);
        tag.m_128405_(STAGE, 1);
        tag.m_128356_(WAKE_TICK, level.m_46467_());         // the boss bar fills over three seconds
        // Health is set to the full 1200 again as the fight begins, the same value onJoin gave the
        // sleeper.
        d.m_21153_(MAX_HEALTH);
        // Wake with a roar and start the fight.
        roarFx(level, d, 6f, 50);
        // The dragon leaves its perch in phase f_31381_, the same phase perching uses to take off
        // after a perch.
        d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31381_);
    }

    /** A roar, and a camera shake for players within about 226 blocks. */
    private static void roarFx(ServerLevel level, EnderDragon d, float shake, int ticks) {
        // The roar sound is played at the dragon's position with volume 6 and a low pitch of 0.8.
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11894_, SoundSource.HOSTILE, 6.0f, 0.8f);
        for (ServerPlayer p : level.m_6907_()) {
            // 51200 is compared against a squared distance: its square root is about 226.3 blocks,
            // so a player 200 blocks away (40000) is shaken and one 230 blocks away (52900) is
            // not.
            if (p.m_20280_(d) < 51200.0)
                CameraShakePacket.send(p, shake, ticks);
        }
    }

    /* === Brain === */

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Acts once per level tick, in the END phase only, and only in the server-side End.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46430_) return;
        // A single game time is used for every dragon and effect on this tick, so all deadlines
        // compare against the same now.
        long now = level.m_46467_();
        // A copy of the level's dragons, dying ones too (m_8857_ lists only living ones), is
        // walked, so changes to the level's list during this tick do not disturb the loop.
        for (EnderDragon d : java.util.List.copyOf(level.m_143280_(EntityType.f_20565_, e -> true))) {
            if (!managed(d)) continue;
            CompoundTag tag = d.getPersistentData();
            // The wake-now flag from onJoin turns into a real wake here, on the first tick the
            // dragon is in the level; the sleep check below then sees an awake dragon.
            if (tag.m_128471_("GoldswandsDragonWakeNow")) wake(level, d);
            // A sleeping dragon gets only the settle logic and the smoke, never a spell or a stage
            // check.
            if (isAsleep(d)) {
                BlockPos perch = perch(level, d);
                var phases = d.m_31157_();
                // Keep the sleeping dragon settled on its perch.
                if (phases.m_31415_().m_7309_() != net.minecraft.world.entity.boss
                        .enderdragon.phases.EnderDragonPhase.f_31383_ || d.m_20238_(Vec3.m_82539_(perch)) > 4) {
                    // The dragon is moved to the centre of the perch block, keeping its yaw with
                    // pitch zero, only when its phase is not f_31383_ or the m_20238_ distance to
                    // the perch is above 4. A dragon already settled is not teleported every tick.
                    d.m_7678_(perch.m_123341_() + .5, perch.m_123342_(), perch.m_123343_() + .5, d.m_146908_(), 0);
                    // Velocity is cleared so the dragon does not keep drifting after the snap.
                    d.m_20256_(Vec3.f_82478_);
                    phases.m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31383_);
                }
                // Every 40 ticks, 20 particles rise three blocks above the sleeping dragon.
                if (now % 40 == 0)
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                    d.m_20185_(), d.m_20186_() + 3, d.m_20189_(), 20, 3.0, 1.0, 3.0, 0.1);
                continue;
            }
            // Once m_21224_ holds, nothing but the death sequence runs for this dragon, and
            // DEATH_DONE keeps that sequence to a single run on later ticks.
            if (d.m_21224_()) {
                // The dragon has fallen: play the death sequence once.
                if (!tag.m_128471_(DEATH_DONE)) deathSequence(level, d);
                continue;
            }

            // Fill the boss bar over the first ticks after waking.
            long woke = tag.m_128454_(WAKE_TICK);
            // For 60 ticks after waking, the bar progress is (now - woke) / 60: 15 ticks in it
            // shows 0.25, and at 59 ticks 0.983. A dragon without a fight object has no bar, so it
            // skips this.
            if (now - woke < 60 && d.m_31158_() != null)
                ((EndDragonFightAccessor) d.m_31158_()).goldswands$getDragonEvent()
                    .m_142711_((now - woke) / (float) 60);
            // While a roar runs, the dragon does nothing else: no stage check, no spell and no
            // perch logic.
            if (tag.m_128454_(ROAR_UNTIL) > now) {
                // afterRoar runs on the last roar tick, when ROAR_UNTIL is exactly one tick ahead
                // of now.
                if (tag.m_128454_(ROAR_UNTIL) - now == 1) afterRoar(level, d); // the roar ends
                continue;
            }

            // Health ratio that drives the stage roars and the crystal cutoff. With the 1200
            // maximum, 792 health gives 0.66 and 396 gives 0.33.
            float ratio = d.m_21223_() / d.m_21233_();

            // A roar at 66% and another at 33% start the next stage.
            int stage = Math.max(1, tag.m_128451_(STAGE));
            // A stored stage below 1 is raised to 1 by the line above. Stages advance one at a
            // time: a dragon that falls from 70% to 20% in one tick roars into stage 2 now, and
            // only after that roar into stage 3 on a later tick.
            if (stage == 1 && ratio <= .66f) { startRoar(level, d, 2); continue; }
            if (stage == 2 && ratio <= .33f) { startRoar(level, d, 3); continue; }

            // Spells need targets. With no fighter in the arena, the awake dragon's spells and
            // perch logic pause, and its timers are not checked; a running counter charge still
            // runs its course.
            var fighters = fighters(level, d);
            if (fighters.isEmpty() && !countering(d)) continue;

            // While charging a counter or stunned, only the perch logic runs.
            if (countering(d) || stunned(d)) {
                // Counter and stun still run their course through perching, but no spell timer is
                // checked meanwhile, so any timer that falls due fires on the first free tick.
                perching(level, d, fighters, now, stage);
                continue;
            }

            // Stages one and two: dives, shulker volleys and regrowing crystals.
            if (stage <= 2) {
                // Dives fire every 160 ticks, and only while the phase does not report m_7080_,
                // the test perching calls sitting. A dive that falls due during a perch waits
                // until the dragon is in the air.
                if (!d.m_31157_().m_31415_().m_7080_())
                    every(d, "dive", now, 160, () -> dive(d, pick(level, fighters)));
                // A shulker volley every 200 ticks, perched or not. Below it, caged crystals
                // regrow every 900 ticks, but that timer is only checked while health is above
                // half.
                every(d, "shulker", now, 200, () -> shulkerVolley(level, d, fighters));
                // Caged crystals regrow while the dragon is above half health.
                if (ratio > .5f) every(d, "crystals", now, 900, () -> regrowCaged(level));
            }
            // Stage two only. Minions come whatever the dragon is doing; ambushes come only while
            // it flies.
            if (stage == 2) {
                // Stage two: minions, and ambushes while flying.
                boolean perched = d.m_31157_().m_31415_().m_7080_();
                // Four minions every 600 ticks around one random fighter.
                every(d, "minions", now, 600, () -> minions(level, pick(level, fighters)));
                // The ambush timer is only checked while the dragon is airborne, so an ambush that
                // falls due during a perch waits for take-off.
                if (!perched) every(d, "ambush", now, 400, () -> ambush(level, d, pick(level, fighters)));
            }
            // From stage two on: every 240 ticks a zone is placed where a random fighter stands at
            // that moment. It arms 30 ticks later and then harms for 200 ticks.
            if (stage >= 2) every(d, "zone", now, 240,
                () -> voidZone(level, pick(level, fighters).m_20182_(), 200));

            // Stage three: hovering, lunges and tunnels.
            if (stage == 3) {
                // stageThree forces hovering and starts lunges; it runs before perching, so the
                // phase it sets is the one perching reads on this tick.
                stageThree(level, d, fighters, now);
                // Every 300 ticks in stage three, a shaft is dug beneath a random fighter.
                every(d, "tunnel", now, 300, () -> tunnel(level, d, pick(level, fighters)));
            }

            // The perch logic runs last, in every stage.
            perching(level, d, fighters, now, stage);
        }
        // The effect lists advance once per End tick after the dragon loop, even when no dragon is
        // managed or every dragon is asleep, so pending zones, holes and tunnels still finish.
        tickZones(level, now);
        tickHoles(level, now);
        tickTunnels(level, now);
    }

    /* === Spells === */

    private static void every(EnderDragon d, String key, long now, int interval, Runnable action) {
        // Per-dragon timers are kept by UUID and by name, so each spell has its own schedule for
        // each dragon.
        var m = NEXT.computeIfAbsent(d.m_20148_(), k -> new java.util.HashMap<>());
        Long next = m.get(key);
        // The first call for a key only schedules it, so nothing fires at once: a dive first
        // checked at tick 1000 fires at 1160, then at 1320. NEXT lives only in memory, so after a
        // server restart every timer waits a full interval again.
        if (next == null) { m.put(key, now + interval); return; }
        if (now < next) return;
        // The next firing is counted from now before the action runs, so a timer that fires late
        // never fires twice to catch up.
        m.put(key, now + interval);
        action.run();
    }

    /** Living players, neither spectators nor in creative, within the arena around the exit
     *  portal. */
    private static List<ServerPlayer> fighters(ServerLevel level, EnderDragon d) {
        // Distance is measured in three dimensions from a point built from the fight origin, so
        // height counts toward the 160-block radius, unlike in activeFightAt.
        Vec3 origin = Vec3.m_82512_(d.m_287165_());
        List<ServerPlayer> out = new java.util.ArrayList<>();
        for (ServerPlayer p : level.m_6907_())
            if (p.m_6084_() && !p.m_5833_() && !p.m_7500_() && p.m_20182_().m_82557_(origin) < ARENA * ARENA)
                out.add(p);
        // An empty list makes onLevelTick skip the dragon's spells, and its perch logic unless a
        // counter charge is running, for this tick.
        return out;
    }

    /** The awake dragon whose arena contains the given position, if any. */
    @Nullable
    public static net.minecraft.world.entity.boss.enderdragon.EnderDragon activeFightAt(
            ServerLevel level, net.minecraft.world.phys.Vec3 at) {
        // Fights exist only in the End; for other levels the result is null.
        if (level.m_46472_() != net.minecraft.world.level.Level.f_46430_) return null;
        for (net.minecraft.world.entity.boss.enderdragon.EnderDragon d : level.m_8857_()) {
            // Unmanaged dragons, dragons failing m_6084_ and sleeping dragons are skipped.
            if (!managed(d) || !d.m_6084_() || isAsleep(d)) continue;
            net.minecraft.world.phys.Vec3 o = net.minecraft.world.phys.Vec3.m_82512_(d.m_287165_());
            // Only horizontal distance counts here, so any height above or below the arena still
            // matches.
            double dx = at.f_82479_ - o.f_82479_, dz = at.f_82481_ - o.f_82481_;
            // With more than one dragon, the first whose arena holds the point is returned.
            if (dx * dx + dz * dz < ARENA * ARENA) return d;
        }
        return null;
    }

    /** The exit portal podium of the dragon's fight. */
    public static net.minecraft.core.BlockPos podium(net.minecraft.world.entity.boss.enderdragon.EnderDragon d) {
        // Same derivation as the podium lookups inside perch, onEyeOnPortal and lootChest.
        return net.minecraft.world.level.levelgen.feature.EndPodiumFeature.m_287210_(d.m_287165_());
    }

    private static ServerPlayer pick(ServerLevel level, List<ServerPlayer> players) {
        // Uniform random choice. Callers reach it only with the fighter list of the current tick,
        // which onLevelTick has already checked to be non-empty.
        return players.get(level.f_46441_.m_188503_(players.size()));
    }

    /* === The attack === */

    /** Starts the roar into the next stage: the dragon is moved above its perch and holds still
     *  there while it roars. */
    private static void startRoar(ServerLevel level, EnderDragon d, int nextStage) {
        CompoundTag tag = d.getPersistentData();
        // The stage is advanced at once. The stage checks in onLevelTick therefore cannot start
        // the same roar again, and the tick after the roar reads the new stage.
        tag.m_128405_(STAGE, nextStage);
        // The roar lasts 60 ticks from now. Until then onAttack cancels attacks, onHurt returns
        // before any strafe, and onLevelTick skips everything else.
        tag.m_128356_(ROAR_UNTIL, level.m_46467_() + ROAR_TICKS);
        // The dragon roars from 24 blocks above its perch.
        BlockPos perch = perch(level, d);
        // Portal rings where the dragon leaves and where it arrives.
        portalRing(level, d.m_20182_());
        // The dragon is moved 24 blocks above the perch, centred on the block, keeping its yaw
        // with pitch levelled. portalRing is called before and after the move, so rings mark both
        // where it left and where it arrived.
        d.m_7678_(perch.m_123341_() + .5, perch.m_123342_() + 24, perch.m_123343_() + .5, d.m_146908_(), 0);
        // Velocity is cleared so the dragon stays in place while it roars.
        d.m_20256_(Vec3.f_82478_);
        // Phase f_31387_ is held through the roar until afterRoar replaces it.
        d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31387_);
        portalRing(level, d.m_20182_());
        // Shake strength 7, lasting the whole roar.
        roarFx(level, d, 7f, ROAR_TICKS);
        // Entering stage two regrows a crystal on every empty pillar, caged or not.
        if (nextStage == 2) regrowAll(level);
        // Stage three opens six void holes around the perch.
        if (nextStage == 3) {
            // Six holes, one per 60° step, each with a random extra angle of up to 0.5 radians and
            // a radius of 10 to 16. With i = 1 and both draws at 0, the centre lands near (+5,
            // +8.66) from the perch, truncated to (5, 8). Each hole has radius 2 and stays open
            // 400 ticks.
            for (int i = 0; i < 6; i++) {
                double a = Math.PI * 2 * i / 6 + level.f_46441_.m_188500_() * .5;
                double r = 10 + level.f_46441_.m_188500_() * 6;
                voidHole(level, new BlockPos(
                    (int) (perch.m_123341_() + Math.cos(a) * r), perch.m_123342_(),
                    (int) (perch.m_123343_() + Math.sin(a) * r)), 2, 400);
            }
        }
    }

    /** A vertical ring of particles around a point. */
    private static void portalRing(ServerLevel level, Vec3 at) {
        // Draws 48 points on a radius-6 circle in the X–Y plane, centred 2 blocks above the point,
        // so the ring stands upright and faces along Z. A second particle type traces a slightly
        // wider circle of radius 6.4.
        for (int i = 0; i < 48; i++) {
            double a = Math.PI * 2 * i / 48;
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                at.f_82479_ + Math.cos(a) * 6, at.f_82480_ + 2 + Math.sin(a) * 6, at.f_82481_, 2, .1, .1, .1, 0);
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                at.f_82479_ + Math.cos(a) * 6.4, at.f_82480_ + 2 + Math.sin(a) * 6.4, at.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** After a roar the dragon switches to the flight phase of its new stage. */
    private static void afterRoar(ServerLevel level, EnderDragon d) {
        // Stage three leaves the roar in phase f_31379_, the phase stageThree then keeps
        // enforcing. Stages one and two leave in f_31377_.
        int stage = d.getPersistentData().m_128451_(STAGE);
        d.m_31157_().m_31416_(stage >= 3
            ? net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31379_
            : net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31377_);
    }

    /** Regrows a crystal on every pillar that has none. */
    private static void regrowAll(ServerLevel level) {
        // Pillars come from the level's spike list, so crystals appear on the pillars the terrain
        // actually has.
        for (net.minecraft.world.level.levelgen.feature.SpikeFeature.EndSpike spike : net.minecraft.world.level.levelgen.feature.SpikeFeature.m_66858_(level))
            regrow(level, spike);
    }

    /** Regrows crystals only on caged pillars whose cage still stands. */
    private static void regrowCaged(ServerLevel level) {
        // Only pillars that pass m_66902_ are considered, and only those where cageStands still
        // finds a cage block get a crystal. Breaking every cage block on a pillar stops it from
        // regrowing.
        for (net.minecraft.world.level.levelgen.feature.SpikeFeature.EndSpike spike : net.minecraft.world.level.levelgen.feature.SpikeFeature.m_66858_(level))
            if (spike.m_66902_() && cageStands(level, spike)) regrow(level, spike);
    }

    /** Whether any cage block remains around the top of the pillar. */
    private static boolean cageStands(ServerLevel level, net.minecraft.world.level.levelgen.feature.SpikeFeature.EndSpike spike) {
        // Checks a 5 × 5 × 4 box: two blocks either side of the pillar centre, from the m_66899_
        // height up to three above it, 100 positions in all. One remaining cage block is enough.
        for (BlockPos p : BlockPos.m_121976_(
                spike.m_66886_() - 2, spike.m_66899_(), spike.m_66893_() - 2,
                spike.m_66886_() + 2, spike.m_66899_() + 3, spike.m_66893_() + 2)) {
            if (level.m_8055_(p).m_60713_(Blocks.f_50183_)) return true;
        }
        return false;
    }

    private static void regrow(ServerLevel level, net.minecraft.world.level.levelgen.feature.SpikeFeature.EndSpike spike) {
        // A pillar whose m_66905_ box already holds any crystal is left alone, so repeated
        // regrowth never stacks crystals.
        if (!level.m_45976_(EndCrystal.class, spike.m_66905_()).isEmpty()) return;
        // If creation gives null, nothing spawns and no effects play.
        EndCrystal crystal = EntityType.f_20564_.m_20615_(level);
        if (crystal == null) return;
        // The crystal goes to the block centre one above the pillar top.
        crystal.m_7678_(spike.m_66886_() + .5, spike.m_66899_() + 1, spike.m_66893_() + .5, 0, 0);
        crystal.m_31056_(true);
        level.m_7967_(crystal);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
            crystal.m_20185_(), crystal.m_20186_() + 1, crystal.m_20189_(), 30, .5, .8, .5, .05);
        level.m_5594_(null, crystal.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 2f, 1.4f);
    }

    /** Up to three random pillars each fire a shulker bullet at the nearest fighter within
     *  96 blocks. */
    private static void shulkerVolley(ServerLevel level, EnderDragon d, List<ServerPlayer> fighters) {
        // A mutable copy of the spike list, so each chosen pillar can be removed and no pillar
        // fires twice in one volley.
        List<net.minecraft.world.level.levelgen.feature.SpikeFeature.EndSpike> spikes =
            new java.util.ArrayList<>(net.minecraft.world.level.levelgen.feature.SpikeFeature.m_66858_(level));
        for (int i = 0; i < 3 && !spikes.isEmpty(); i++) {
            var spike = spikes.remove(level.f_46441_.m_188503_(spikes.size()));
            // The bullet starts two blocks above the pillar top, at the block centre.
            Vec3 top = new Vec3(spike.m_66886_() + .5, spike.m_66899_() + 2, spike.m_66893_() + .5);
            // Starting the best distance at 96² limits targets to fighters within 96 blocks of
            // that pillar top; each pillar picks its own nearest fighter.
            ServerPlayer target = null; double best = 96 * 96.0;
            for (ServerPlayer p : fighters) {
                double dd = p.m_20182_().m_82557_(top);
                if (dd < best) { best = dd; target = p; }
            }
            // A pillar with no fighter in range still uses up one of the three picks, so a volley
            // can fire fewer than three bullets.
            if (target == null) continue;
            net.minecraft.world.entity.projectile.ShulkerBullet bullet =
                new net.minecraft.world.entity.projectile.ShulkerBullet(level, d, target, Direction.Axis.Y);
            // The bullet is placed at the pillar top before it joins the level.
            bullet.m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
            level.m_7967_(bullet);
            level.m_6263_(null, top.f_82479_, top.f_82480_, top.f_82481_,
                SoundEvents.f_12417_, SoundSource.HOSTILE, 2f, .8f);
        }
    }

    /** Switches to the charge phase, aimed at the target's position. */
    private static void dive(EnderDragon d, ServerPlayer target) {
        // Switches to phase f_31385_ first. The target position is set only if the new phase is
        // the charge phase, and it is taken from where the player stands now, so the dive aims at
        // a fixed point and does not follow a player who moves.
        d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31385_);
        if (d.m_31157_().m_31415_()
                instanceof net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase charge) {
            charge.m_31207_(target.m_20182_());
        }
    }

    /** Four minions summoned in a ring around the target: two above it, two on the ground. */
    private static void minions(ServerLevel level, ServerPlayer near) {
        // Four summons: indices 0 and 1 use the first type, indices 2 and 3 the second.
        for (int i = 0; i < 4; i++) {
            EntityType<? extends net.minecraft.world.entity.Mob> type =
                i < 2 ? EntityType.f_20509_ : EntityType.f_20567_;
            net.minecraft.world.entity.Mob mob = type.m_20615_(level);
            // A type that fails to create is skipped, leaving fewer than four minions.
            if (mob == null) continue;
            // Each minion gets its own random angle on a 5-block circle around the target, so two
            // can land close together.
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            // The first pair appears 8 blocks above the target's feet. The second pair stands at
            // the heightmap top of its own column, so it lands on the surface.
            double y = i < 2
                ? near.m_20186_() + 8        // the first two appear above the target
                : level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) (near.m_20185_() + Math.cos(a) * 5), (int) (near.m_20189_() + Math.sin(a) * 5));
            // The position uses the same random angle for X, Z and the column lookup, with a
            // random yaw.
            mob.m_7678_(near.m_20185_() + Math.cos(a) * 5, y, near.m_20189_() + Math.sin(a) * 5,
                level.f_46441_.m_188501_() * 360, 0);
            // The spawn is finished with the local difficulty at the mob's position and the
            // MOB_SUMMONED reason, before the mob joins the level.
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null, null);
            mob.m_6710_(near); // hunt the target at once
            level.m_7967_(mob);
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                mob.m_20185_(), mob.m_20186_() + .5, mob.m_20189_(), 20, .3, .5, .3, .05);
        }
    }

    /** Teleports 30 blocks from the target, 12 above it, and dives at it. */
    private static void ambush(ServerLevel level, EnderDragon d, ServerPlayer target) {
        // The angle is random over the full circle.
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        // The destination lies 30 blocks from the target horizontally and 12 above its feet: an
        // angle of 0 puts it at +30 X and +12 Y from the target.
        Vec3 dest = target.m_20182_().m_82520_(Math.cos(a) * 30, 12, Math.sin(a) * 30);
        // Rings and sounds mark both the departure point and the arrival point.
        portalRing(level, d.m_20182_());
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5f, 1.6f);
        // The teleport keeps the dragon's yaw and levels its pitch.
        d.m_7678_(dest.f_82479_, dest.f_82480_, dest.f_82481_, d.m_146908_(), 0);
        portalRing(level, dest);
        level.m_6263_(null, dest.f_82479_, dest.f_82480_, dest.f_82481_, SoundEvents.f_11852_, SoundSource.HOSTILE, 3f, .5f);
        dive(d, target); // straight into the dive, no circling around
    }

    /* === Stage three === */

    /** Stage three: the dragon hovers unless it is lunging or perched; while perched it lunges
     *  at a fighter from time to time. */
    private static void stageThree(ServerLevel level, EnderDragon d, List<ServerPlayer> fighters, long now) {
        CompoundTag tag = d.getPersistentData();
        var phase = d.m_31157_().m_31415_().m_7309_();
        // A lunge counts as running for 100 ticks after it starts, even if the dive phase ends
        // earlier; during that time the hover override below leaves the dragon alone.
        boolean lunging = tag.m_128454_(LUNGE_UNTIL) > now;
        // Read once, before this method changes the phase.
        boolean grounded = d.m_31157_().m_31415_().m_7080_();
        // Outside a lunge and a perch, any phase other than f_31379_ or f_31380_ is replaced by
        // f_31379_ on every tick; this keeps the stage-three dragon hovering and cuts other phases
        // short.
        if (!lunging && !grounded
                && phase != net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31379_
                && phase != net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31380_)
            d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31379_);

        if (!grounded) return; // lunges only start from the perch
        // Every 200 ticks while grounded, the dragon lunges at a random fighter, and LUNGE_UNTIL
        // holds off the hover override for 100 ticks. The lunge timer is only checked while the
        // dragon sits, so a lunge that falls due waits for the next perch.
        every(d, "lunge", now, 200, () -> {
            tag.m_128356_(LUNGE_UNTIL, now + 100);
            dive(d, pick(level, fighters));
        });
    }

    /** Whether the dragon is asleep, charging a counter or stunned. */
    public static boolean holdsStill(EnderDragon d) {
        // Joins the three states in which this class holds the dragon in place.
        return isAsleep(d) || countering(d) || stunned(d);
    }

    private static boolean countering(EnderDragon d) {
        // The charge runs while the stored end lies after the current game time. overcharge and
        // counterBlast remove the end to stop the charge early.
        return d.getPersistentData().m_128454_(COUNTER_UNTIL) > d.m_9236_().m_46467_();
    }

    private static boolean stunned(EnderDragon d) {
        // Same deadline test for the stun. Nothing removes STUN_UNTIL; it simply lapses.
        return d.getPersistentData().m_128454_(STUN_UNTIL) > d.m_9236_().m_46467_();
    }

    /** Starts a counter charge: the dragon holds still and a hit during the charge sets off
     *  the blast. */
    private static void startCounter(ServerLevel level, EnderDragon d, long now) {
        CompoundTag tag = d.getPersistentData();
        // The pending flag is used up, so one request starts exactly one charge.
        tag.m_128473_(COUNTER_PENDING);
        // The charge ends 100 ticks from now unless a hit ends it sooner.
        tag.m_128356_(COUNTER_UNTIL, now + COUNTER_TICKS);
        // Phase f_31383_ holds the dragon still while it charges; perching returns early while the
        // charge runs, so it does not swap this phase out.
        d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31383_);
        // Glowing and a red boss bar signal the charge.
        d.m_146915_(true);
        // The bar turns red only when the dragon has a fight object; see bar.
        bar(d, BossEvent.BossBarColor.RED);
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11739_, SoundSource.HOSTILE, 4f, .5f);
    }

    private static void tickCounter(ServerLevel level, EnderDragon d, long now) {
        CompoundTag tag = d.getPersistentData();
        // left counts down from 100, and progress is 1 - left / 100: with 75 ticks left, progress
        // is 0.25 and the aura radius is 8 - 6 × 0.25 = 6.5, shrinking toward 2 at the end.
        long left = tag.m_128454_(COUNTER_UNTIL) - now;
        float progress = 1f - left / (float) COUNTER_TICKS;
        // The aura contracts onto the dragon as the charge builds.
        double r = 8f - 6f * progress;
        for (int i = 0; i < 10; i++) {
            // Ten points per ring, turning 0.3 radians per tick. The second ring turns the
            // opposite way, at 60% of the radius and one block higher.
            double a = Math.PI * 2 * i / 10 + now * .3;
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                d.m_20185_() + Math.cos(a) * r, d.m_20186_() + 2, d.m_20189_() + Math.sin(a) * r,
                1, 0, 0, 0, 0);
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_,
                d.m_20185_() + Math.cos(-a) * r * .6, d.m_20186_() + 3, d.m_20189_() + Math.sin(-a) * r * .6,
                1, 0, 0, 0, 0);
        }
        // Every 10 ticks a sound plays whose pitch rises from 0.6 toward 1.6 as the charge builds.
        if (now % 10 == 0) level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11737_, SoundSource.HOSTILE, 4f, .6f + progress);
        // On the tick with exactly one tick left, the charge resolves as an overcharge. A living
        // attacker's hit before then goes through counterBlast, which removes COUNTER_UNTIL, so
        // this never fires for that charge.
        if (left == 1) overcharge(level, d, now);
    }

    /** An uninterrupted charge overloads the dragon and stuns it. */
    private static void overcharge(ServerLevel level, EnderDragon d, long now) {
        CompoundTag tag = d.getPersistentData();
        // The charge end is removed so countering turns false at once.
        tag.m_128473_(COUNTER_UNTIL);
        // Stunned for 120 ticks; meanwhile perching keeps the dragon landed and onHurt returns
        // early.
        tag.m_128356_(STUN_UNTIL, now + STUN_TICKS);
        // The perch ends 160 ticks from now, 40 after the stun. Only the take-off check in stages
        // one and two reads it.
        tag.m_128356_(PERCH_UNTIL, now + STUN_TICKS + PERCH_TICKS / 10);
        // Back to normal glow and boss bar colour.
        d.m_146915_(false);
        bar(d, BossEvent.BossBarColor.PINK);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_,
            d.m_20185_(), d.m_20186_() + 2, d.m_20189_(), 6, 2, 1, 2, 0);
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11913_, SoundSource.HOSTILE, 3f, 1.4f);
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11895_, SoundSource.HOSTILE, 4f, .6f);
    }

    /** A hit during the charge releases a blast that hurts and pushes back everything nearby. */
    private static void counterBlast(ServerLevel level, EnderDragon d) {
        // Removing the charge end means overcharge can no longer fire for this charge, and later
        // hits during it set off no further blasts.
        CompoundTag tag = d.getPersistentData();
        tag.m_128473_(COUNTER_UNTIL);
        // The new perch end replaces any longer one that was set.
        tag.m_128356_(PERCH_UNTIL, level.m_46467_() + 40); // stay perched a little longer
        d.m_146915_(false);
        bar(d, BossEvent.BossBarColor.PINK); // off again
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_,
            d.m_20185_(), d.m_20186_() + 2, d.m_20189_(), 3, 3, 1, 3, 0);
        // 200 particles spread over about 8 blocks on X and Z (48 / 6).
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_,
            d.m_20185_(), d.m_20186_() + 2, d.m_20189_(), 200, BLAST_RADIUS / 6, 2, BLAST_RADIUS / 6, .2);
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11913_, SoundSource.HOSTILE, 6f, .5f);
        // Shake strength 9, the strongest used here, for 40 ticks.
        roarFx(level, d, 9f, 40);

        // Victims are living entities in the grown box, other than this or any dragon, dead
        // entities and spectators. Creative players are skipped just below.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                d.m_20191_().m_82400_(BLAST_RADIUS),
                e -> e != d && e.m_6084_() && !(e instanceof EnderDragon) && !e.m_5833_())) {
            if (e instanceof Player p && p.m_7500_()) continue;
            // The shove points horizontally from the dragon to the victim. A victim almost at the
            // centre, with squared length under 1e-4, is pushed along +X instead, because
            // normalizing a near-zero vector gives no usable direction.
            Vec3 away = e.m_20182_().m_82546_(d.m_20182_()).m_82542_(1, 0, 1);
            away = away.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
            // The damage source is built from the dragon's own damage sources, with the dragon as
            // the attacker.
            e.m_6469_(d.m_269291_().m_269333_(d), BLAST_DAMAGE);
            // Velocity is replaced, not added to: 5 horizontally plus 1.4 upward.
            e.m_20256_(away.m_82490_(BLAST_PUSH).m_82520_(0, 1.4, 0));
            e.f_19864_ = true; // The shove must get to the client in full.
        }
    }

    /**
     * Changes the boss bar colour through the accessor on the fight object; a dragon without a
     * fight object has no bar, so nothing happens.
     */
    private static void bar(EnderDragon d, BossEvent.BossBarColor color) {
        if (d.m_31158_() != null)
            ((EndDragonFightAccessor) d.m_31158_()).goldswands$getDragonEvent().m_6451_(color);
    }

    /** Perch behaviour: counter charges and the stun after them, regular perching in stages
     *  one and two, and gusts and tail sweeps while the dragon sits. */
    private static void perching(ServerLevel level, EnderDragon d, List<ServerPlayer> fighters,
                                 long now, int stage) {
        CompoundTag tag = d.getPersistentData();
        // Read once at the start; phase changes made later in this call do not update it.
        boolean sitting = d.m_31157_().m_31415_().m_7080_();

        // A running counter charge ticks whatever the dragon is doing.
        if (countering(d)) { tickCounter(level, d, now); return; }

        // Let the stunned dragon sit and steam.
        if (stunned(d)) {
            // Steam every 5 ticks, five blocks above the dragon; below this, any phase that is not
            // sitting is replaced by f_31383_ so the dragon stays down.
            if (now % 5 == 0) level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_,
                d.m_20185_(), d.m_20186_() + 5, d.m_20189_(), 8, 1.5, .3, 1.5, .1);
            // Keep the stunned dragon landed.
            if (!sitting) d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31383_);
            return;
        }
        // A pending counter starts once the dragon has landed.
        if (sitting && tag.m_128471_(COUNTER_PENDING)) {
            // A counter requested during a stage-one or stage-two perch starts on the first tick
            // the dragon reports sitting. A flag set while it is still flying to the perch waits
            // here.
            startCounter(level, d, now);
            return;
        }

        // In stage three counters repeat while the dragon is perched.
        if (stage == 3 && sitting) every(d, "counter", now, 500, () -> startCounter(level, d, now));

        // Regular perching happens only in stages one and two. Just above, stage three instead
        // starts a counter every 500 ticks, but only while the dragon sits, because that timer is
        // only checked then.
        if (stage <= 2) {
            // Every 900 ticks the dragon is sent toward the perch with phase f_31379_, and the
            // perch end is set 400 + 400 / 2 = 600 ticks ahead. That time counts from the order,
            // so the flight down uses part of the 600.
            every(d, "perch", now, PERCH_EVERY, () -> {
                d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31379_);
                tag.m_128356_(PERCH_UNTIL, now + PERCH_TICKS + PERCH_TICKS / 2);
                // Sometimes the perch ends in a counter charge.
                if (level.f_46441_.m_188501_() < COUNTER_CHANCE) tag.m_128379_(COUNTER_PENDING, true);
            });
            // Take off again once the perch time is over.
            if (sitting && tag.m_128454_(PERCH_UNTIL) > 0 && now > tag.m_128454_(PERCH_UNTIL)) {
                // The end is removed so the take-off fires once. Because of the > 0 test, a perch
                // that has no end stored is not ended here.
                tag.m_128473_(PERCH_UNTIL);
                // Take-off uses f_31381_, the same phase as waking.
                d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31381_);
                return;
            }
        }
        // Gusts and tail sweeps happen only while the dragon sits.
        if (!sitting) return;

        // Once no charge or stun is active (both returned above), the still phase f_31383_ they
        // leave behind is swapped for f_31382_.
        if (d.m_31157_().m_31415_().m_7309_() == net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31383_)
            d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.f_31382_);

        // Every 160 ticks while sitting: fighters within 12 blocks (squared 144, counted in three
        // dimensions) take 4 damage and are shoved 2 away horizontally and 0.6 upward.
        every(d, "gust", now, 160, () -> {
            level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
                SoundEvents.f_11893_, SoundSource.HOSTILE, 4f, .6f);
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                d.m_20185_(), d.m_20186_() + 2, d.m_20189_(), 80, 4, 1, 4, .3);
            for (ServerPlayer p : fighters) {
                if (p.m_20280_(d) > 144) continue;           // twelve blocks
                Vec3 away = p.m_20182_().m_82546_(d.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                p.m_6469_(d.m_269291_().m_269333_(d), 4f);
                p.m_20256_(away.m_82490_(2).m_82520_(0, .6, 0));
                p.f_19864_ = true;
            }
        });
        // Every 120 ticks while sitting, the tail hits fighters behind the dragon.
        every(d, "tail", now, 120, () -> {
            // The tail strikes players behind the dragon.
            Vec3 forward = d.f_31080_.m_20182_().m_82546_(d.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 3f, .5f);
            for (ServerPlayer p : fighters) {
                Vec3 to = p.m_20182_().m_82546_(d.m_20182_()).m_82542_(1, 0, 1);
                if (to.m_82556_() > 100) continue;           // ten blocks
                // The player counts as behind when the unit direction to them, dotted with
                // forward, is at most -0.3, which means at least about 107.5° from forward. A
                // player straight behind gives -1 and is hit; one directly to the side gives 0 and
                // is skipped.
                if (to.m_82541_().m_82526_(forward) > -.3) continue; // not behind the dragon
                // 10 damage, then a shove of 1.5 away from the dragon and 0.4 upward, replacing
                // the player's velocity.
                p.m_6469_(d.m_269291_().m_269333_(d), 10f);
                p.m_20256_(to.m_82541_().m_82490_(1.5).m_82520_(0, .4, 0));
                p.f_19864_ = true;
            }
        });
    }

    /* === Void zones === */

    private record Zone(ServerLevel level, Vec3 centre, long armed, long end) {}
    /**
     * Shared by all levels. Each entry carries its level, so tickZones only advances the entries
     * of the level being ticked. The list lives only in memory and is cleared when the server
     * stops.
     */
    private static final java.util.List<Zone> ZONES = new java.util.ArrayList<>();

    /** A void zone that arms after 30 ticks and then hurts players inside it every 10 ticks
     *  until it ends. */
    private static void voidZone(ServerLevel level, Vec3 at, int ticks) {
        long now = level.m_46467_();
        // A zone arms 30 ticks from now and ends ticks later: with the 200 passed from onLevelTick
        // it lasts 230 ticks, and it can harm for the last 200.
        ZONES.add(new Zone(level, at, now + 30, now + 30 + ticks));
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
            SoundEvents.f_11860_, SoundSource.HOSTILE, .8f, 2f);
    }

    /**
     * Expired zones are removed through the iterator during the walk; zones of other levels are
     * passed over untouched.
     */
    private static void tickZones(ServerLevel level, long now) {
        java.util.Iterator<Zone> it = ZONES.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            if (z.level() != level) continue;
            if (now >= z.end()) { it.remove(); continue; }
            boolean armed = now >= z.armed();
            // Every 4 ticks, a slowly turning ring of 12 particles at radius 2.5 marks the zone,
            // with one particle type while arming and another once armed.
            if (now % 4 == 0)
                for (int i = 0; i < 12; i++) {
                    double a = Math.PI * 2 * i / 12 + now * .05;
                    level.m_8767_(armed
                        ? net.minecraft.core.particles.ParticleTypes.f_123789_
                        : net.minecraft.core.particles.ParticleTypes.f_123762_,
                        z.centre().f_82479_ + Math.cos(a) * 2.5, z.centre().f_82480_ + .1,
                        z.centre().f_82481_ + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
                }
            // An armed zone hurts every 10 ticks. It hits living players whose box meets a 5 × 4 ×
            // 5 box around the centre, for 4 damage each.
            if (armed && now % 10 == 0)
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(z.centre(), z.centre()).m_82377_(2.5, 2, 2.5),
                        e -> e instanceof Player && e.m_6084_())) {
                    // Mark this damage as a void puncture while it is dealt.
                    VoidPunctureEvents.puncturing = true;
                    // The puncture flag is cleared in finally, so an exception during the damage
                    // cannot leave it set for unrelated damage.
                    try { e.m_6469_(e.m_269291_().m_269341_(), 4f); }
                    finally { VoidPunctureEvents.puncturing = false; }
                }
        }
    }

    /* === Void holes === */

    private record Hole(ServerLevel level, java.util.List<BlockPos> removed, long open, long close) {}
    /**
     * Same pattern as ZONES: entries per level, advanced by tickHoles and restored on server stop.
     */
    private static final java.util.List<Hole> HOLES = new java.util.ArrayList<>();

    /** Marks a disc of columns; after 30 ticks the end stone in them is removed down to the
     *  void, and it is put back when the hole closes. */
    private static void voidHole(ServerLevel level, BlockPos centre, int radius, int ticks) {
        long now = level.m_46467_();
        java.util.List<BlockPos> column = new java.util.ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps the offsets with dx² + dz² ≤ r² + 1. For radius 2 that is 21 columns: the
                // 5 × 5 square without its four corners, whose value of 8 is above 5.
                if (dx * dx + dz * dz > radius * radius + 1) continue;
                // Only X and Z are used. Y is stored as 0 because the whole column is scanned when
                // the hole opens.
                column.add(new BlockPos(centre.m_123341_() + dx, 0, centre.m_123343_() + dz));
            }
        // The removed field holds only the marked columns; the blocks actually cleared go into
        // HOLE_BLOCKS when the hole opens.
        HOLES.add(new Hole(level, column, now + 30, now + 30 + ticks));
        level.m_5594_(null, centre, SoundEvents.f_12442_, SoundSource.HOSTILE, 2f, .5f);
    }

    /** The blocks each open hole removed, so they can be restored. */
    private static final java.util.Map<Hole, java.util.List<BlockPos>> HOLE_BLOCKS = new java.util.HashMap<>();
    /** Tunnel timings: interval between tunnels, warning ticks before digging, ticks per dug
     *  layer, and the delay before the shaft is refilled. */
    private static final int TUNNEL_EVERY = 300;
    /**
     * Warning ticks before the first layer is dug.
     */
    private static final int TUNNEL_WARN  = 80;
    /**
     * One 3 × 3 layer per 10 ticks.
     */
    private static final int TUNNEL_LAYER_TICKS   = 10;
    /**
     * Ticks between the end of digging and the refill of the shaft.
     */
    private static final int TUNNEL_REFILL        = 400;

    private static void tickHoles(ServerLevel level, long now) {
        java.util.Iterator<Hole> it = HOLES.iterator();
        while (it.hasNext()) {
            Hole h = it.next();
            if (h.level() != level) continue;
            // Before opening, every 5 ticks, one particle appears at the surface of each marked
            // column as a warning.
            if (now < h.open()) {
                if (now % 5 == 0)
                    for (BlockPos c : h.removed()) {
                        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, c.m_123341_(), c.m_123343_());
                        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_,
                            c.m_123341_() + .5, top + .1, c.m_123343_() + .5, 1, .3, 0, .3, 0);
                    }
                continue;
            }
            // A hole opens on the one tick where now equals open.
            if (now == h.open()) {
                java.util.List<BlockPos> gone = new java.util.ArrayList<>();
                for (BlockPos c : h.removed())
                    for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
                        BlockPos p = new BlockPos(c.m_123341_(), y, c.m_123343_());
                        if (level.m_8055_(p).m_60713_(Blocks.f_50259_)) {
                            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
                            gone.add(p);
                        }
                    }
                // Only the blocks that were actually cleared are remembered, so restore puts end
                // stone back only there.
                HOLE_BLOCKS.put(h, gone);
                // The opening sound plays once, at the first column with 64 passed to m_175288_.
                level.m_5594_(null, h.removed().get(0).m_175288_(64), SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 1.5f, .6f);
            }
            // A hole closes once its close time is reached; for the 400-tick holes used here, that
            // is 400 ticks after opening.
            if (now >= h.close()) { restore(level, h); it.remove(); }
        }
    }

    private static void restore(ServerLevel level, Hole h) {
        // Taking the entry out of HOLE_BLOCKS makes restore work at most once per opened hole. A
        // hole that never opened has no entry and restores nothing.
        java.util.List<BlockPos> gone = HOLE_BLOCKS.remove(h);
        if (gone == null) return;
        // A position is refilled with end stone only where the m_60795_ test holds.
        for (BlockPos p : gone)
            if (level.m_8055_(p).m_60795_())
                level.m_7731_(p, Blocks.f_50259_.m_49966_(), 18);
    }

    /** A shaft dug downward beneath a target after a warning, refilled some time after it
     *  has reached the bottom. */
    private static final class Tunnel {
        /**
         * The owning dragon is kept by UUID and looked up on each warning tick for the beam; x and
         * z give the centre of the 3 × 3 shaft.
         */
        final ServerLevel level; final UUID dragon; final int x, z;
        final long dig;              // game time digging starts
        long close = Long.MAX_VALUE; // game time the shaft is refilled
        long nextLayer;              // game time the next layer is dug
        int y;                       // the layer dug next
        /**
         * Every end stone position this tunnel turned to air, so exactly those can be refilled.
         */
        final java.util.List<BlockPos> dug = new java.util.ArrayList<>();
        /**
         * Both the dig time and the first layer time are set to dig, so the first layer is dug on
         * the first tick after the warning.
         */
        Tunnel(ServerLevel l, java.util.UUID d, int x, int y, int z, long dig) {
            level = l; dragon = d; this.x = x; this.y = y; this.z = z; this.dig = dig; nextLayer = dig;
        }
    }
    /**
     * Same pattern as ZONES and HOLES, walked by tickTunnels and drained on server stop.
     */
    private static final java.util.List<Tunnel> TUNNELS = new java.util.ArrayList<>();

    private static void tunnel(ServerLevel level, EnderDragon d, ServerPlayer target) {
        long now = level.m_46467_();
        net.minecraft.core.BlockPos at = target.m_20183_();
        // Digging starts below the target's feet once the warning is over.
        TUNNELS.add(new Tunnel(level, d.m_20148_(), at.m_123341_(), at.m_123342_() - 1, at.m_123343_(), now + TUNNEL_WARN));
        level.m_6263_(null, d.m_20185_(), d.m_20186_(), d.m_20189_(),
            SoundEvents.f_11894_, SoundSource.HOSTILE, 4f, .6f);
        // A sound plays at the target's spot, and the warning text goes only to the target.
        level.m_5594_(null, at, SoundEvents.f_215780_, SoundSource.HOSTILE, 3f, .5f);
        target.m_5661_(Component.m_237113_(
            "The dragon is chewing through the ground beneath you!")
            .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
    }

    private static void tickTunnels(ServerLevel level, long now) {
        java.util.Iterator<Tunnel> it = TUNNELS.iterator();
        while (it.hasNext()) {
            Tunnel t = it.next();
            // Tunnels of other levels are skipped.
            if (t.level != level) continue;
            // At close, every dug position that passes the m_60795_ test becomes end stone again,
            // and the tunnel is dropped.
            if (now >= t.close) {
                for (net.minecraft.core.BlockPos p : t.dug)
                    if (level.m_8055_(p).m_60795_()) level.m_7731_(p, Blocks.f_50259_.m_49966_(), 18);
                it.remove(); continue;
            }
            double cx = t.x + .5, cz = t.z + .5;
            // Warning phase: only particles, beam and sounds; no block is broken before dig.
            if (now < t.dig) {
                // Warning phase: particles and sounds only, no block is broken yet.
                double left = (t.dig - now) / (double) TUNNEL_WARN;          // 1 → 0
                // The ring shrinks from radius 2.7 at the start of the warning to 1.8 at dig time;
                // halfway, with left = 0.5, it is 2.25.
                double r = 1.8 + left * 0.9;                                // shrinking inward
                // Every other tick, 28 points turning 0.08 radians per tick, just above the block
                // the first layer will clear.
                if (now % 2 == 0)
                    for (int i = 0; i < 28; i++) {
                        double a = i * Math.PI * 2 / 28 + now * .08;
                        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                            cx + Math.cos(a) * r, t.y + 1.15, cz + Math.sin(a) * r, 1, 0, .02, 0, 0);
                        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_,
                            cx + Math.cos(a) * r, t.y + 1.1, cz + Math.sin(a) * r, 1, 0, .05, 0, .005);
                    }
                if (now % 4 == 0)
                    level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_,
                        cx, t.y + 1.1, cz, 12, 1.0, 0, 1.0, 0);
                // A particle beam from the dragon's head to the spot.
                net.minecraft.world.entity.Entity body = level.m_8791_(t.dragon);
                // The beam is drawn only while the owner is found by UUID and passes m_6084_.
                if (body instanceof EnderDragon d && d.m_6084_()) {
                    Vec3 from = d.f_31080_.m_20182_().m_82520_(0, .5, 0);
                    Vec3 to = new Vec3(cx, t.y + 1.2, cz);
                    Vec3 step = to.m_82546_(from);
                    // The point count is 1.5 per block of distance, clamped to 8..80: 20 blocks
                    // gives 30 points, 100 blocks gives the cap of 80.
                    int n = (int) Math.min(80, Math.max(8, step.m_82553_() * 1.5));
                    // On odd ticks only every second point is drawn.
                    for (int i = 0; i <= n; i += (now % 2 == 0 ? 1 : 2)) {
                        Vec3 p = from.m_82549_(step.m_82490_(i / (double) n));
                        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_,
                            p.f_82479_, p.f_82480_, p.f_82481_, 1, .05, .05, .05, 0);
                    }
                }
                // A sound every 10 ticks at the shaft.
                if (now % 10 == 0)
                    level.m_6263_(null, t.x, t.y, t.z, SoundEvents.f_215780_, SoundSource.HOSTILE, 2f, .6f);
                // A further sound whenever the warning left is a multiple of 20: at 80, 60, 40 and
                // 20 ticks left.
                if (((t.dig - now) % 20) == 0)
                    level.m_6263_(null, t.x, t.y, t.z,
                    SoundEvents.f_12208_.m_203334_(), SoundSource.HOSTILE, 2f, .5f);
                continue;
            }
            // Then dig one 3 × 3 layer every TUNNEL_LAYER_TICKS ticks until no end stone is left
            // below; the shaft is refilled TUNNEL_REFILL ticks later.
            if (now < t.nextLayer) {
                // Between layers, a few particles every 3 ticks.
                if (now % 3 == 0)
                    level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_,
                        cx, t.y + 1.1, cz, 4, .8, .1, .8, .01);
                continue;
            }
            // The next layer is scheduled 10 ticks ahead before the end check and the dig.
            t.nextLayer = now + TUNNEL_LAYER_TICKS;
            // Digging ends once y is below the level's bottom, or when no end stone remains in the
            // 3 × 3 column from y downward; the refill is then set TUNNEL_REFILL ticks from now.
            if (t.y < level.m_141937_() || !endStoneBelow(level, t)) { t.close = now + TUNNEL_REFILL; continue; }
            // Only end stone in the 3 × 3 layer is cleared; other blocks stay, and cells without
            // end stone are passed over.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = new BlockPos(t.x + dx, t.y, t.z + dz);
                    if (level.m_8055_(p).m_60713_(Blocks.f_50259_)) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
                        t.dug.add(p);
                    }
                }
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                cx, t.y + .5, cz, 6, .8, .2, .8, .01);
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_,
                cx, t.y + .5, cz, 10, .8, .3, .8, .01);
            level.m_6263_(null, t.x, t.y, t.z, SoundEvents.f_11912_, SoundSource.HOSTILE, 1.5f, .5f);
            level.m_6263_(null, t.x, t.y, t.z, SoundEvents.f_12442_, SoundSource.HOSTILE, 1.5f, .6f);
            // One layer down per dig; a layer with no end stone is still passed through the same
            // way, one per 10 ticks.
            t.y--;
        }
    }

    /** Is there still an end stone to be dug in this column? */
    private static boolean endStoneBelow(ServerLevel level, Tunnel t) {
        // Scans from the current layer down to the bottom of the level, nine positions per layer,
        // and stops at the first end stone found.
        for (int y = t.y; y >= level.m_141937_(); y--)
            for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (level.m_8055_(new net.minecraft.core.BlockPos(t.x + dx, y, t.z + dz))
                        .m_60713_(Blocks.f_50259_)) return true;
        return false;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Open holes are restored before the list is cleared. A copy is walked, so the restore
        // step cannot disturb the list being iterated.
        for (Hole h : java.util.List.copyOf(HOLES)) restore(h.level(), h);
        HOLES.clear();
        // Tunnels refill the blocks they dug at once, whether they are warning, digging or waiting
        // for the refill.
        for (Tunnel t : TUNNELS) for (BlockPos p : t.dug)
            if (t.level.m_8055_(p).m_60795_()) t.level.m_7731_(p, Blocks.f_50259_.m_49966_(), 18);
        TUNNELS.clear();
        // Zones change no blocks, so they are just dropped.
        ZONES.clear();
        // Timers are forgotten, so after a restart each spell waits a full interval again.
        NEXT.clear();
    }

    /* === Damage === */

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof EnderDragon d)) return;
        // Client-side events, unmanaged dragons and sleepers are skipped; onAttack handles waking.
        if (d.m_9236_().m_5776_() || !managed(d) || isAsleep(d)) return;
        net.minecraft.world.damagesource.DamageSource src = event.getSource();
        // A hit by a living attacker during a counter charge sets off the blast.
        if (countering(d) && src.m_7639_() instanceof LivingEntity) {
            // During a charge, any living attacker, player or not, sets off the blast; the return
            // skips the strafe logic.
            counterBlast((ServerLevel) d.m_9236_(), d);
            return;
        }
        // A stunned dragon does not strike back.
        if (stunned(d)) return;
        // Only a living attacker that is neither a player nor the dragon itself goes on;
        // sourceless damage and player hits never cause a strafe.
        if (!(src.m_7639_() instanceof LivingEntity attacker) || attacker instanceof Player || attacker == d) return;
        // Before stage three and outside roars, the dragon strafes non-player attackers.
        if (d.getPersistentData().m_128451_(STAGE) >= 3) return;
        // No strafe while a roar runs.
        if (d.getPersistentData().m_128454_(ROAR_UNTIL) > d.m_9236_().m_46467_()) return;
        // Switches to phase f_31378_ and, if that phase is the strafe phase, aims it at the
        // attacker. The damage itself is left unchanged.
        d.m_31157_().m_31416_(net.minecraft.world.entity.boss.enderdragon
            .phases.EnderDragonPhase.f_31378_);
        if (d.m_31157_().m_31415_()
                instanceof net.minecraft.world.entity.boss.enderdragon
                    .phases.DragonStrafePlayerPhase strafe) {
            strafe.m_31358_(attacker);
        }
    }

    /* === Death === */

    private static void deathSequence(ServerLevel level, EnderDragon d) {
        // Set first, so the sequence plays once even though onLevelTick keeps reaching this point
        // while the death runs.
        d.getPersistentData().m_128379_(DEATH_DONE, true);
        // True when the fight object exists and fails m_64099_; onDragonGone reads it later to
        // leave the egg out of the chest.
        d.getPersistentData().m_128379_(VANILLA_EGG, d.m_31158_() != null && !d.m_31158_().m_64099_());

        // The cloud and the holes are placed around the perch, the top of the podium column.
        BlockPos perch = perch(level, d);
        // A lingering cloud on the perch.
        net.minecraft.world.entity.AreaEffectCloud breath = new net.minecraft.world.entity.AreaEffectCloud(
            level, perch.m_123341_() + .5, perch.m_123342_(), perch.m_123343_() + .5);
        breath.m_19718_(d);
        breath.m_19724_(net.minecraft.core.particles.ParticleTypes.f_123799_);
        breath.m_19712_(6f);
        breath.m_19734_(200);
        breath.m_19716_(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.f_19602_, 1, 1));
        level.m_7967_(breath);

        // Six void holes in a ring around the perch.
        for (int i = 0; i < 6; i++) {
            // Holes every 60° at a fixed radius of 12, with no random offset, unlike the
            // stage-three holes: i = 0 centres a hole 12 blocks along +X from the perch, and i = 1
            // near (+6, +10.39), truncated to (6, 10). Each has radius 2 and stays open 400 ticks.
            double a = Math.PI * 2 * i / 6;
            voidHole(level, new BlockPos(
                (int) (perch.m_123341_() + Math.cos(a) * 12), perch.m_123342_(),
                (int) (perch.m_123343_() + Math.sin(a) * 12)), 2, 400);
        }
        // Shake strength 8 for 80 ticks, the longest shake here.
        roarFx(level, d, 8f, 80);
    }

    /** Fills the loot chest east of the exit portal when a managed dragon is killed. */
    @SubscribeEvent
    public static void onDragonGone(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EnderDragon d)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only removal for a kill counts; unloading or any other removal leaves the chest alone.
        if (d.m_146911_() != net.minecraft.world.entity.Entity.RemovalReason.KILLED) return;
        if (!managed(d)) return;
        // The dragon's spell timers are dropped with it.
        NEXT.remove(d.m_20148_());
        // lootChest reuses or places the chest; null means no chest block entity could be had.
        ChestBlockEntity chest = lootChest(level, d);
        if (chest == null) return;
        java.util.List<java.util.function.Supplier<net.minecraft.world.item.Item>> pages =
            VoidSpells.commonPages();
        // Each item goes into the first free slot so that items already in the chest are kept;
        // one that finds no free slot is left out. The wings, one random common page, then 4 + a
        // draw of 0..4, so 4 to 8, of the f_42735_ item.
        putFree(chest, new ItemStack(ModItems.DRAGON_WINGS.get()));
        putFree(chest, new ItemStack(pages.get(level.f_46441_.m_188503_(pages.size())).get()));
        putFree(chest, new ItemStack(Items.f_42735_, 4 + level.f_46441_.m_188503_(5)));
        // Scales, 16 + 0..8, so 16 to 24; the egg follows, only when VANILLA_EGG is not set.
        putFree(chest, new ItemStack(ModItems.DRAGON_SCALE.get(), 16 + level.f_46441_.m_188503_(9)));
        // The egg goes into the chest only when vanilla does not place one.
        if (!d.getPersistentData().m_128471_(VANILLA_EGG))
            putFree(chest, new ItemStack(Items.f_42104_));
        chest.m_6596_();
    }

    /** The loot chest five blocks east of the podium, on the surface; placed facing west if it
     *  is not there yet. */
    @Nullable
    public static ChestBlockEntity lootChest(ServerLevel level, EnderDragon d) {
        if (!managed(d)) return null;
        BlockPos podium = net.minecraft.world.level.levelgen.feature.EndPodiumFeature
            .m_287210_(d.m_287165_());
        // Five blocks east, along +X, of the podium.
        BlockPos east = podium.m_122030_(5);
        // The heightmap gives the first position above the surface of that column.
        BlockPos spot = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, east);
        // If the block just below that position is already a chest, that chest is used, so later
        // calls for the same fight fill the same chest.
        if (level.m_8055_(spot.m_7495_()).m_60713_(Blocks.f_50087_)) spot = spot.m_7495_();
        // Otherwise a chest facing west, toward the podium, is placed with flag 3, replacing
        // whatever stands at that position.
        if (!level.m_8055_(spot).m_60713_(Blocks.f_50087_))
            level.m_7731_(spot, Blocks.f_50087_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, Direction.WEST), 3);
        // Null when the block entity there is not a chest.
        return level.m_7702_(spot) instanceof ChestBlockEntity c ? c : null;
    }

    private static int firstFree(ChestBlockEntity chest) {
        // Index of the first slot whose stack fails m_41619_ is not returned; the first slot whose
        // stack passes it is. When no slot passes, the slot count is returned.
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_41619_()) return i;
        return chest.m_6643_();
    }

    /** Puts a stack into the first free slot of the dragon's loot chest. */
    public static boolean addToLootChest(ServerLevel level, EnderDragon d, ItemStack stack) {
        // Gets or places the chest exactly as onDragonGone does; false when the dragon is
        // unmanaged, no chest block entity is found, or the chest has no empty slot.
        ChestBlockEntity chest = lootChest(level, d);
        if (chest == null || !putFree(chest, stack)) return false;
        chest.m_6596_();
        return true;
    }

    /** Puts a stack into the chest's first free slot; false when no slot is free. */
    private static boolean putFree(ChestBlockEntity chest, ItemStack stack) {
        int slot = firstFree(chest);
        if (slot >= chest.m_6643_()) return false;
        chest.m_6836_(slot, stack);
        return true;
    }

    /**
     * Set by deathSequence and read by onDragonGone: true when the fight object exists and fails
     * the m_64099_ test, the case in which the chest gets no egg.
     */
    private static final String VANILLA_EGG = "GoldswandsDragonVanillaEgg";
}
