package com.allenia.goldswands.client;

import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.FalseRealmSpellPageItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.SpellPageItem;
import com.allenia.goldswands.items.WaterTomeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives all the client-side hallucination effects that ramp up with Silver
 * Prince corruption. Each effect layers as the corruption number climbs:
 * mobs start hiding and moving weirdly, ghostly copies of vanished monsters
 * linger, eerie sounds and whispers creep in, and fake entities roam around
 * the player. Everything here is clientside; server stuff stays untouched.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CorruptionHallucinationEvents {

    private record WeightedType(EntityType<? extends Mob> type, int weight) {}

    private static final List<WeightedType> HALLUCINATION_TYPES = List.of(
        new WeightedType(EntityType.f_20524_, 100),
        new WeightedType(EntityType.f_20479_, 100),
        new WeightedType(EntityType.f_20501_,  95),
        new WeightedType(EntityType.f_20458_,  80),
        new WeightedType(EntityType.f_20562_,  80),
        new WeightedType(EntityType.f_20566_,  10),
        new WeightedType(EntityType.f_20495_,   5),
        new WeightedType(EntityType.f_20530_,   5)
    );

    private static final int HALLUCINATION_WEIGHT_TOTAL =
        HALLUCINATION_TYPES.stream().mapToInt(w -> w.weight).sum();

    private static EntityType<? extends Mob> pickWeightedHallucinationType(
        net.minecraft.util.RandomSource random)
    {
        int roll = random.m_188503_(HALLUCINATION_WEIGHT_TOTAL);
        for (WeightedType w : HALLUCINATION_TYPES) {
            if (roll < w.weight) return w.type;
            roll -= w.weight;
        }
        return HALLUCINATION_TYPES.get(HALLUCINATION_TYPES.size() - 1).type;
    }

    /** Mob type -> its real ambient sound, so hallucinations sound like the real thing. */
    private static final Map<EntityType<?>, SoundEvent> AMBIENT_SOUNDS = new HashMap<>();
    static {
        AMBIENT_SOUNDS.put(EntityType.f_20524_, SoundEvents.f_12423_);
        AMBIENT_SOUNDS.put(EntityType.f_20501_, SoundEvents.f_12598_);
        AMBIENT_SOUNDS.put(EntityType.f_20562_, SoundEvents.f_11815_);
        AMBIENT_SOUNDS.put(EntityType.f_20458_, SoundEvents.f_12043_);
        AMBIENT_SOUNDS.put(EntityType.f_20566_, SoundEvents.f_11899_);
        AMBIENT_SOUNDS.put(EntityType.f_20495_, SoundEvents.f_12548_);
        AMBIENT_SOUNDS.put(EntityType.f_20530_, SoundEvents.f_12615_);
        AMBIENT_SOUNDS.put(EntityType.f_20479_, SoundEvents.f_12432_);
    }

    /** One-shot phantom sounds that should never be tied to a mob's actual position. */
    private static final List<SoundEvent> PHANTOM_SOUNDS = List.of(
        SoundEvents.f_11851_,
        SoundEvents.f_12499_,
        SoundEvents.f_12227_,
        SoundEvents.f_12451_,
        SoundEvents.f_12048_,
        SoundEvents.f_11861_,
        SoundEvents.f_11919_,
        SoundEvents.f_12576_,
        SoundEvents.f_12307_,
        SoundEvents.f_12404_,
        SoundEvents.f_215766_,
        SoundEvents.f_215762_
    );

    private static final int LIFETIME_TICKS = 100;

    /** Corruption level at which fake mobs start glitch-teleporting around the player. */
    private static final int GLITCH_TELEPORT_CORRUPTION_THRESHOLD = 5;

    /** Quiet whispers dropped into the chat hud. */
    private static final List<String> VOICE_PHRASES = List.of(
        "...behind you...",
        "...it's still there...",
        "...don't turn around...",
        "...that wasn't real...",
        "...they're watching...",
        "...run...",
        "...you shouldn't be here...",
        "...it never left...",
        "...listen...",
        "...it's not what you think...",
        "...again...",
        "...they know..."
    );

    /** Fake sender name shown on the Prince's chat lines below. */
    private static final String GRANDIOSE_SENDER = "???";

    /** Chat lines from the Silver Prince: manipulative, not just fearful. */
    private static final List<String> GRANDIOSE_MESSAGES = List.of(
        "You feel it too, don't you? The throne remembers you.",
        "Cast again. It's the only way they'll see what you really are.",
        "You were never meant to stay unmarked. Cast. Become him.",
        "The crown doesn't fit just anyone. It fits you.",
        "One more spell. You're so close to remembering who you are.",
        "They can't silence a Prince. Cast again.",
        "You already ARE him. You just haven't cast enough to know it.",
        "The Silver Prince doesn't ask permission. Neither should you.",
        "Every spell you chain is a piece of the crown returning to you.",
        "You were chosen the moment you first said his name.",
        "It stops if you cast. It always stops if you cast.",
        "You know what makes it quiet. Reach for the tome.",
        "This isn't going away on its own. Only the false realm can settle it.",
        "One more spell and this feeling ends. You know it does.",
        "You don't have to feel like this. Cast, and it passes.",
        "The tome is right there. Use it. Let it help you.",
        "Only he can quiet what's happening to you. Cast for him.",
        "You're not weak for needing it. Cast. Let the Prince carry this.",
        "It's worse when you wait. Cast now, and it's over.",
        "He never asks twice. Cast, and be his again."
    );

    /** Calm affirmations the Prince whispers back after you cast a false realm spell. */
    private static final List<String> REWARD_MESSAGES = List.of(
        "Good. That's exactly right.",
        "Yes. Just like that.",
        "See? It's already quieter.",
        "That's it. Keep going.",
        "You did well. He's pleased.",
        "Better. Isn't it better now?",
        "That's the feeling. Hold onto it.",
        "You're getting stronger. You can feel it."
    );
    /** Lines used instead when the cast was the Essence of the Silver Prince. */
    private static final List<String> ESSENCE_REWARD_MESSAGES = List.of(
        "There he is. There you are.",
        "The crown remembers that. It always will.",
        "That's the Prince in you, showing through.",
        "You felt that, didn't you? That was him.",
        "Every time you reach for him, you become more of him.",
        "Good. The throne is closer than it's ever been.",
        "That was true essence. That was really you."
    );

    /**
     * False realm spell names; corruption can hallucinate that any other
     * spell tome is one of these.
     */
    private static final List<String> FALSE_REALM_SPELL_KEYS = List.of(
        "false_god",
        "rewrite_reality",
        "mirror_world",
        "architects_domain",
        "perfect_lie",
        "kings_authority",
        "false_immortality",
        "conviction",
        "echo_step",
        "noble_verdict",
        "false_ending",
        "echoes_of_deception",
        "essence_of_silver_prince"
    );

    private static final List<Hallucination> ACTIVE = new ArrayList<>();
    /** Fake copies of monsters that vanished from near the player. */
    private static final List<Ghost> GHOSTS = new ArrayList<>();
    /**
     * Last-seen state of nearby monsters, used to detect when one vanishes
     * and then spawn a ghostly copy where it was last seen.
     */
    private static final Map<Integer, EntityHistory> TRACKED_MONSTERS = new HashMap<>();
    private static int spawnCooldown = 600;
    private static int phantomSoundCooldown = 300;
    private static int voiceCooldown = 800;
    private static int grandioseCooldown = 2400;
    private static int phantomHurtCooldown = 900;
    private static int nextSyntheticId = -2_000_000_000;

    /**
     * Corruption level from which the health bar lies: real damage still
     * happens, but the displayed health drops by more than the real loss.
     */
    private static final int IMMORTALITY_THRESHOLD = 6;

    /** Last real health value seen on the client, used to measure each hit. */
    private static float lastObservedHealth = -1f;
    /** How much lower than the real health the bar is currently displayed. */
    private static float displayedHealthDeficit = 0f;
    /** Real health to restore after the overlay hook swapped in the displayed value; -1 when none. */
    private static float pendingRestoreHealth = -1f;

    private static final class Ghost {
        final Mob entity;
        int ticksLeft;

        Ghost(Mob entity, int ticksLeft) {
            this.entity = entity;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final class EntityHistory {
        final EntityType<?> type;
        net.minecraft.world.phys.Vec3 lastPos;
        float lastYRot;

        EntityHistory(EntityType<?> type, net.minecraft.world.phys.Vec3 lastPos, float lastYRot) {
            this.type = type;
            this.lastPos = lastPos;
            this.lastYRot = lastYRot;
        }
    }

    private static final class Hallucination {
        final Mob entity;
        int ticksLeft;
        Hallucination(Mob entity, int ticksLeft) {
            this.entity = entity;
            this.ticksLeft = ticksLeft;
        }
    }

    // --- Corruption-scaled curves ---
    // Every chance/interval below ramps up with corruption, so the world feels
    // more changed as the Silver Prince corruption deepens.

    /** Chance a monster is hidden from rendering for the current stability window. ~0.69 at 5, ~0.82 at 10. */
    private static double hideChance(int corruption) {
        return Math.min(0.95, 1.0 - (1.0 / (1.0 + corruption * 0.45)));
    }

    /** Amplitude of the render jitter around normal mobs. */
    private static double jitterMagnitude(int corruption) {
        // ~1.75 at corruption 5, ~2.45 at 7, capped at 3.0 from corruption 9
        return Math.min(3.0, corruption * 0.35);
    }

    /** Length of the deterministic window during which a hide decision holds. */
    private static int stabilityWindowTicks(int corruption) {
        return Math.min(400, 40 + corruption * 30);
    }

    // --- Fake hallucination mobs (client-side phantoms) ---

    private static int maxActiveHallucinations(int corruption) {
        return Math.min(6, 1 + corruption / 2); // 2 @2-3, 4 @6-7, 6 @10+
    }

    private static int spawnIntervalTicks(int corruption) {
        return Math.max(40, 600 - corruption * 70); // 460t @2 down to 40t @8+
    }

    private static double spawnChance(int corruption) {
        return Math.min(0.97, 0.15 + corruption * 0.09); // ~0.6 @5, ~0.87 @8, capped 0.97
    }

    // --- One-shot phantom sounds ---

    private static int phantomSoundIntervalTicks(int corruption) {
        return Math.max(30, 400 - corruption * 40); // 320t @2 down to 30t @10+
    }

    private static double phantomSoundChance(int corruption) {
        return Math.min(0.9, 0.2 + corruption * 0.08); // ~0.36 @2, ~0.84 @8, capped 0.9
    }

    // --- Quiet ambient voice lines in the chat hud ---

    private static int voiceIntervalTicks(int corruption) {
        return Math.max(200, 900 - corruption * 60); // 780t @2 down to 200t @12+
    }

    private static double voiceChance(int corruption) {
        return Math.min(0.8, 0.15 + corruption * 0.07); // ~0.29 @2, ~0.71 @8, capped 0.8
    }

    // --- Chat messages from the Silver Prince ---

    private static int grandioseIntervalTicks(int corruption) {
        return Math.max(150, 1000 - corruption * 90); // 820t @2 down to 150t @10+
    }

    private static double grandioseChance(int corruption) {
        return Math.min(0.85, 0.2 + corruption * 0.07); // ~0.34 @2, ~0.76 @8, capped 0.85
    }

    // --- Ambient player "hurt" sounds (sound-only damage pressure) ---

    private static int phantomHurtIntervalTicks(int corruption) {
        return Math.max(400, 1400 - corruption * 80); // 1240t @2 down to 400t @13+
    }

    private static double phantomHurtChance(int corruption) {
        return Math.min(0.5, 0.08 + corruption * 0.04); // ~0.16 @2, ~0.4 @8, capped 0.5
    }

    // --- Ghostly copies of monsters that vanish nearby ---

    /**
     * Chance that a tracked monster which vanished (left the loaded entities
     * or moved out of 12 blocks) leaves a stationary ghost copy where it was
     * last seen.
     */
    private static double ghostChance(int corruption) {
        return Math.min(0.85, 0.1 + corruption * 0.09); // ~0.19 @1, ~0.55 @5, ~0.82 @8, capped 0.85
    }

    // --- Corrupted spell tome tooltips (start lying to you) ---

    /** Chance a hovered spell shows a hallucinated name. */
    private static double tooltipHallucinationChance(int corruption) {
        return Math.min(0.6, 0.05 + corruption * 0.05); // ~0.15 @2, ~0.35 @6, capped 0.6
    }

    // --- Immortality delusion: corruption still hurts, the health bar lies ---

    /**
     * Multiplier applied to each real hit before it is added to the displayed
     * deficit: 1x at the threshold, +0.4 per level above, capped at 4x.
     */
    private static double damageExaggeration(int corruption) {
        return Math.min(4.0, 1.0 + (corruption - IMMORTALITY_THRESHOLD) * 0.4);
    }

    /** How fast the displayed deficit fades, per client tick. */
    private static float deficitDecayPerTick(int corruption) {
        return 0.01f + (corruption - IMMORTALITY_THRESHOLD) * 0.002f; // slightly faster as corruption climbs
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) return;

        int corruption = EssenceOfSilverPrinceClientData.corruption;
        // Without corruption every effect is dropped.
        if (corruption <= 0) {
            if (!ACTIVE.isEmpty() || !GHOSTS.isEmpty() || !TRACKED_MONSTERS.isEmpty())
                clearAll();
            // The delusion ends at once; the bar shows real health again.
            if (displayedHealthDeficit != 0f) displayedHealthDeficit = 0f;
            lastObservedHealth = player.m_21223_();
            return;
        }

        tickHallucinations(level, player, corruption);
        tickGhosts();
        trackMonsterDisappearances(level, player, corruption);
        maybeSpawnHallucination(level, player, corruption);
        maybePhantomSound(level, player, corruption);
        maybeVoice(level, corruption);
        maybeGrandioseMessage(corruption);
        maybePhantomHurt(level, player, corruption);
        tickImmortalityDelusion(player, corruption);
        if (pendingRestoreHealth >= 0f) {
            player.m_21153_(pendingRestoreHealth);
            pendingRestoreHealth = -1f;
        }
    }

    private static void clearAll() {
        for (Hallucination h : ACTIVE) h.entity.m_146870_();
        ACTIVE.clear();
        for (Ghost g : GHOSTS) g.entity.m_146870_();
        GHOSTS.clear();
        TRACKED_MONSTERS.clear();
    }

    /**
     * Tracks real health drops and grows the displayed deficit they feed:
     * from the threshold up, each real hit is exaggerated, more as corruption
     * climbs, so the on-screen health drops faster than reality. Below the
     * threshold the deficit is cleared and the readout goes back to normal.
     */
    private static void tickImmortalityDelusion(LocalPlayer player, int corruption) {
        float health = player.m_21223_();
        if (lastObservedHealth < 0f) lastObservedHealth = health;

        if (corruption >= IMMORTALITY_THRESHOLD) {
            float realDamage = lastObservedHealth - health;
            if (realDamage > 0f)
                displayedHealthDeficit += (float) (realDamage * damageExaggeration(corruption));
            // Slow recovery: the deficit fades a little each tick.
            displayedHealthDeficit = Math.max(0f, displayedHealthDeficit - deficitDecayPerTick(corruption));
            // The displayed health never goes below zero.
            displayedHealthDeficit = Math.min(displayedHealthDeficit,
                Math.max(0f, health - 0f));
        } else if (displayedHealthDeficit != 0f) {
            displayedHealthDeficit = 0f;
        }

        lastObservedHealth = health;
    }

    /**
     * Before the health bar renders, temporarily swap in a lower fake health
     * value if the player has a displayed deficit. Vanilla renders using
     * that fake reading for the current frame, then the post hook here sets
     * the real health back so game logic reads the truth.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onOverlayPre(net.minecraftforge.client.event.RenderGuiOverlayEvent.Pre event) {
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) return;
        if (displayedHealthDeficit <= 0f) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        float real = player.m_21223_();
        pendingRestoreHealth = real;
        player.m_21153_(Math.max(0f, real - displayedHealthDeficit));
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onOverlayPost(net.minecraftforge.client.event.RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) return;
        if (pendingRestoreHealth < 0f) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player != null) player.m_21153_(pendingRestoreHealth);
        pendingRestoreHealth = -1f;
    }

    /** Keeps each fake mob facing the player: walk up until within 3 blocks, then swing at the air. If corruption is high enough, it occasionally "glitches" to a random spot near the player instead. Expired or dead fakes are removed. */
    private static void tickHallucinations(ClientLevel level, LocalPlayer player, int corruption) {
        boolean glitchy = corruption >= GLITCH_TELEPORT_CORRUPTION_THRESHOLD;
        Iterator<Hallucination> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Hallucination h = it.next();
            if (!h.entity.m_6084_() || h.ticksLeft-- <= 0) {
                h.entity.m_146870_();
                it.remove();
                continue;
            }

            Vec3 toPlayer = player.m_20182_().m_82546_(h.entity.m_20182_());
            double distSq = toPlayer.m_82556_();

            // Glitch: rarely, the fake jumps to a spot 2-6 blocks around the player, like a frame-drop teleport.
            if (glitchy && level.f_46441_.m_188503_(30) == 0) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                double dist = 2.0 + level.f_46441_.m_188500_() * 4.0;
                double nx = player.m_20185_() + Math.cos(angle) * dist;
                double nz = player.m_20189_() + Math.sin(angle) * dist;
                h.entity.m_7678_(nx, h.entity.m_20186_(), nz, h.entity.m_146908_(), 0);
                h.entity.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                continue;
            }

            // Always face the player; head and body yaw are set separately from the entity yaw.
            Vec3 eyeDir = player.m_146892_().m_82546_(h.entity.m_146892_());
            double horizDistSq = eyeDir.f_82479_ * eyeDir.f_82479_ + eyeDir.f_82481_ * eyeDir.f_82481_;
            float yaw = (float) (Mth.m_14136_(eyeDir.f_82481_, eyeDir.f_82479_) * (180.0 / Math.PI)) - 90f;
            float pitch = (float) -(Mth.m_14136_(eyeDir.f_82480_, Math.sqrt(horizDistSq)) * (180.0 / Math.PI));
            h.entity.m_146922_(yaw);
            h.entity.m_5616_(yaw);
            h.entity.f_20883_ = yaw;
            h.entity.m_146926_(pitch);

            if (distSq > 9.0) { // mobs will move towards you
                Vec3 dir = toPlayer.m_82541_();
                h.entity.m_20334_(dir.f_82479_ * 0.045, h.entity.m_20184_().f_82480_, dir.f_82481_ * 0.045);
            } else { // if they are in range, they "hit" the air
                h.entity.m_20334_(0.0, h.entity.m_20184_().f_82480_, 0.0);
                if (level.f_46441_.m_188503_(20) == 0)
                    h.entity.m_6674_(InteractionHand.MAIN_HAND);
            }

            // Occasionally play the mob's own ambient sound, rate climbs with corruption.
            int ambientDenom = Math.max(15, 60 - corruption * 4);
            if (level.f_46441_.m_188503_(ambientDenom) == 0)
                playAmbient(level, h.entity);
        }
    }

    /** Periodically spawns a fake copy of a hostile mob near the player. */
    private static void maybeSpawnHallucination(ClientLevel level, LocalPlayer player, int corruption) {
        if (ACTIVE.size() >= maxActiveHallucinations(corruption)) return;
        if (spawnCooldown-- > 0) return;

        // Reroll the delay each time.
        int interval = spawnIntervalTicks(corruption);
        spawnCooldown = interval + level.f_46441_.m_188503_(interval / 2 + 1);

        if (level.f_46441_.m_188500_() > spawnChance(corruption)) return;

        BlockPos spawnPos = findNearbySpawnSpot(level, player);
        if (spawnPos == null) return;

        EntityType<? extends Mob> type = pickWeightedHallucinationType(level.f_46441_);
        Mob fake = type.m_20615_(level);
        if (fake == null) return;

        fake.m_7678_(
            spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5,
            level.f_46441_.m_188501_() * 360f, 0f);
        fake.m_20331_(true);

        // Register the fake client-side under a negative id no server entity uses.
        int id = nextSyntheticId--;
        level.m_104627_(id, fake);

        ACTIVE.add(new Hallucination(fake, 100 + level.f_46441_.m_188503_(60))); // 100-159 ticks
        playAmbient(level, fake);
    }

    private static void playAmbient(ClientLevel level, Mob entity) {
        SoundEvent sound = AMBIENT_SOUNDS.get(entity.m_6095_());
        if (sound == null) return;
        level.m_7785_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
            sound, SoundSource.HOSTILE, 0.6f, 0.7f + level.f_46441_.m_188501_() * 0.3f, false);
    }

    /** Plays a one-shot eerie sound at a random world position (never a mob's). */
    private static void maybePhantomSound(ClientLevel level, LocalPlayer player, int corruption) {
        if (phantomSoundCooldown-- > 0) return;

        int interval = phantomSoundIntervalTicks(corruption);
        phantomSoundCooldown = interval + level.f_46441_.m_188503_(interval / 2 + 1);

        if (level.f_46441_.m_188500_() > phantomSoundChance(corruption)) return;

        // 4 to 14 blocks out, at a random height around the player.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        double dist = 4.0 + level.f_46441_.m_188500_() * 10.0;
        double px = player.m_20185_() + Math.cos(angle) * dist;
        double pz = player.m_20189_() + Math.sin(angle) * dist;
        double py = player.m_20186_() + (level.f_46441_.m_188500_() - 0.3) * 4.0;

        SoundEvent sound = PHANTOM_SOUNDS.get(level.f_46441_.m_188503_(PHANTOM_SOUNDS.size()));
        level.m_7785_(px, py, pz, sound, SoundSource.AMBIENT,
            0.5f + level.f_46441_.m_188501_() * 0.3f, 0.7f + level.f_46441_.m_188501_() * 0.5f, false);
    }

    /** Drops a quiet, italicized whisper into the chat hud, like something behind you. */
    private static void maybeVoice(ClientLevel level, int corruption) {
        if (voiceCooldown-- > 0) return;

        int interval = voiceIntervalTicks(corruption);
        voiceCooldown = interval + level.f_46441_.m_188503_(interval / 2 + 1);

        if (level.f_46441_.m_188500_() > voiceChance(corruption)) return;

        String phrase = VOICE_PHRASES.get(level.f_46441_.m_188503_(VOICE_PHRASES.size()));
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(
            Component.m_237113_(phrase).m_130948_(
                net.minecraft.network.chat.Style.f_131099_
                    .m_131140_(ChatFormatting.DARK_GRAY)
                    .m_131155_(true)));
    }

    /** Drops a line from the Silver Prince into chat. */
    private static void maybeGrandioseMessage(int corruption) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        if (grandioseCooldown-- > 0) return;

        int interval = grandioseIntervalTicks(corruption);
        grandioseCooldown = interval + mc.f_91073_.f_46441_.m_188503_(interval / 2 + 1);

        if (mc.f_91073_.f_46441_.m_188500_() > grandioseChance(corruption)) return;

        String message = GRANDIOSE_MESSAGES.get(mc.f_91073_.f_46441_.m_188503_(GRANDIOSE_MESSAGES.size()));

        net.minecraft.network.chat.Component line =
            net.minecraft.network.chat.Component.m_237113_("<" + GRANDIOSE_SENDER + "> ")
                .m_130948_(net.minecraft.network.chat.Style.f_131099_
                    .m_131140_(ChatFormatting.GRAY).m_131136_(true))
                .m_7220_(net.minecraft.network.chat.Component.m_237113_(message)
                    .m_130948_(net.minecraft.network.chat.Style.f_131099_
                        .m_178520_(0xC0C0FF)   // "silver prince" pale-violet code
                        .m_131155_(true)));

        mc.f_91065_.m_93076_().m_93785_(line);
    }

    /**
     * Whisper shown after a false realm cast while corrupted: a manipulative
     * "reward" from the Prince, with the same sender tag as his other lines.
     * Whether a line appears at all is rolled here, more likely with higher
     * corruption.
     */
    public static void onFalseRealmCastReward(boolean essence) {
        int corruption = EssenceOfSilverPrinceClientData.corruption;
        if (corruption <= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // Stronger corruption, stronger chance.
        if (mc.f_91073_.f_46441_.m_188500_() > Math.min(0.9, 0.3 + corruption * 0.06)) return;

        List<String> pool = essence ? ESSENCE_REWARD_MESSAGES : REWARD_MESSAGES;
        String message = pool.get(mc.f_91073_.f_46441_.m_188503_(pool.size()));

        net.minecraft.network.chat.Component line =
            net.minecraft.network.chat.Component.m_237113_("<" + GRANDIOSE_SENDER + "> ")
                .m_130948_(net.minecraft.network.chat.Style.f_131099_
                    .m_131140_(ChatFormatting.GRAY).m_131136_(true))
                .m_7220_(net.minecraft.network.chat.Component.m_237113_(message)
                    .m_130948_(net.minecraft.network.chat.Style.f_131099_
                        .m_178520_(0xC0C0FF)   // "silver prince" pale-violet code
                        .m_131155_(true)));

        mc.f_91065_.m_93076_().m_93785_(line);
    }

    /** Occasionally plays the player's own hurt sound with no actual damage taken. */
    private static void maybePhantomHurt(ClientLevel level, LocalPlayer player, int corruption) {
        if (phantomHurtCooldown-- > 0) return;

        int interval = phantomHurtIntervalTicks(corruption);
        phantomHurtCooldown = interval + level.f_46441_.m_188503_(interval / 2 + 1);

        if (level.f_46441_.m_188500_() > phantomHurtChance(corruption)) return;

        level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12323_, SoundSource.PLAYERS,
            0.7f, 0.9f + level.f_46441_.m_188501_() * 0.3f, false);
    }

    /**
     * Watches real monsters within 12 blocks and, when one stops being seen
     * there (it died, despawned or moved away), may spawn a ghostly
     * stationary copy where it was last seen.
     */
    private static void trackMonsterDisappearances(ClientLevel level, LocalPlayer player, int corruption) {
        Set<Integer> stillPresent = new HashSet<>();
        for (Entity e : level.m_104735_()) {
            if (!(e instanceof net.minecraft.world.entity.monster.Monster monster)) continue;
            if (isHallucination(monster) || isGhost(monster)) continue;
            if (monster.m_20280_(player) > 144.0) continue; // only care about ones you were right near
            stillPresent.add(monster.m_19879_());
            TRACKED_MONSTERS.put(monster.m_19879_(), new EntityHistory(
                monster.m_6095_(), monster.m_20182_(), monster.m_146908_()));
        }

        // Anything we were tracking that's no longer loaded or in range has vanished.
        Iterator<Map.Entry<Integer, EntityHistory>> it = TRACKED_MONSTERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, EntityHistory> entry = it.next();
            if (stillPresent.contains(entry.getKey())) continue;

            it.remove();

            if (level.f_46441_.m_188500_() > ghostChance(corruption)) continue;
            spawnGhost(level, entry.getValue());
        }
    }

    private static void spawnGhost(ClientLevel level, EntityHistory history) {
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) history.type;
        Mob ghost = type.m_20615_(level);
        if (ghost == null) return;

        ghost.m_7678_(
            history.lastPos.f_82479_, history.lastPos.f_82480_, history.lastPos.f_82481_,
            history.lastYRot, 0);
        ghost.m_20331_(true);              // invulnerable
        ghost.m_21557_(true);              // no AI: stands perfectly still
        ghost.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);

        int id = nextSyntheticId--;
        level.m_104627_(id, ghost);

        GHOSTS.add(new Ghost(ghost, 60 + level.f_46441_.m_188503_(60))); // 3-6 seconds
    }

    private static void tickGhosts() {
        Iterator<Ghost> it = GHOSTS.iterator();
        while (it.hasNext()) {
            Ghost g = it.next();
            // Hold perfectly still, like a real echo that forgot how to move.
            g.entity.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            if (!g.entity.m_6084_() || g.ticksLeft-- <= 0) {
                g.entity.m_146870_();
                it.remove();
            }
        }
    }

    private static boolean isGhost(LivingEntity entity) {
        for (Ghost g : GHOSTS)
            if (g.entity == entity) return true;
        return false;
    }

    /**
     * Corruption starts lying about non-false-realm spell tomes, tomes showing
     * a different (random False Realm spell) title in the first tooltip line.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onItemTooltip(net.minecraftforge.event.entity.player.ItemTooltipEvent event) {
        int corruption = EssenceOfSilverPrinceClientData.corruption;
        if (corruption <= 0) return;

        if (!isNonFalseRealmSpellItem(event.getItemStack().m_41720_())) return;

        net.minecraft.client.multiplayer.ClientLevel level =
            Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        if (level.f_46441_.m_188500_() > tooltipHallucinationChance(corruption)) return;

        if (event.getToolTip().isEmpty()) return;

        String key = FALSE_REALM_SPELL_KEYS.get(
            level.f_46441_.m_188503_(FALSE_REALM_SPELL_KEYS.size()));
        // Keep the first line's style, but show the lie (translated so it isn't raw "item.…" key text).
        net.minecraft.network.chat.Component hallucinated =
            net.minecraft.network.chat.Component.m_237115_("item.goldswands." + key)
                .m_130948_(event.getToolTip().get(0).m_7383_());
        event.getToolTip().set(0, hallucinated);
    }

    private static boolean isNonFalseRealmSpellItem(net.minecraft.world.item.Item item) {
        return item instanceof SpellPageItem
                && !(item instanceof FalseRealmSpellPageItem)
            || item instanceof EarthTomeItem
            || item instanceof WaterTomeItem
            || item instanceof LightningTomeItem;
    }

    private static net.minecraft.core.BlockPos findNearbySpawnSpot(ClientLevel level, LocalPlayer player) {
        for (int attempt = 0; attempt < 6; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double dist = 8.0 + level.f_46441_.m_188500_() * 8.0;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * dist);

            // Walk down from three blocks above the player's Y, looking for
            // a solid floor with 2 blocks of air above it. Only spots at most
            // 16 blocks below that start are accepted.
            int startY = (int) Math.floor(player.m_20186_() + 3);
            net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos(x, startY, z).m_122032_();
            int minY = Math.max(level.m_141937_(), startY - 16);
            while (pos.m_123342_() > minY) {
                BlockState below = level.m_8055_(pos);
                BlockState feet = level.m_8055_(pos.m_7494_());
                BlockState head = level.m_8055_(pos.m_6630_(2));
                if (!below.m_60795_() && feet.m_60795_() && head.m_60795_())
                    return pos.m_7494_().m_7949_();
                pos.m_122173_(net.minecraft.core.Direction.DOWN);
            }
        }
        return null;
    }

    private static boolean isHallucination(LivingEntity entity) {
        for (Hallucination h : ACTIVE)
            if (h.entity == entity) return true;
        return false;
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        int corruption = EssenceOfSilverPrinceClientData.corruption;
        if (corruption <= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        LivingEntity entity = event.getEntity();
        net.minecraft.client.multiplayer.ClientLevel level = mc.f_91073_;
        if (mc.f_91074_ == null || level == null || entity == mc.f_91074_) return;
        if (isHallucination(entity) || isGhost(entity)) return;

        long now = level.m_46467_();
        int window = stabilityWindowTicks(corruption);

        // --- Hide effect: skip rendering the monster for the whole window ---
        if (entity instanceof net.minecraft.world.entity.monster.Monster) {
            double hideChance = hideChance(corruption);
            long bucket = (now + entity.m_19879_() * 37L) / window;
            double hideRoll = new Random(bucket * 1_000_003L + entity.m_19879_()).nextDouble();
            if (hideRoll < hideChance) {
                event.setCanceled(true);
                return;
            }
        }

        // --- Positional jitter: shift the render by a smooth wobbling offset ---
        double mag = jitterMagnitude(corruption);
        if (mag > 0.01) {
            double phase = now + event.getPartialTick();
            int seed = entity.m_19879_();
            double ox = Math.sin(phase * 0.07 + seed) * mag;
            double oy = Math.sin(phase * 0.09 + seed * 0.7) * mag * 0.3;
            double oz = Math.cos(phase * 0.05 + seed * 1.3) * mag;
            event.getPoseStack().m_85837_(ox, oy, oz);
        }
    }

}
