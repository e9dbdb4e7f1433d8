/*
 * Implements three spells keyed by namespaced strings and run through tryCast. tryCast reads the
 * learned list and selected index from the wand's tag, checks cooldown and mana, runs the spell,
 * and charges mana and stamps the cooldown only when the spell reports success. Void Rift is
 * delayed: casting only queues a Rift in a static list, the server tick handler counts it down
 * while drawing a shrinking ring, and implode fires at zero. Server stop clears the list. Shulker
 * Volley and Banish act at once. All aiming goes through aimedCreature, which traces from the
 * MageEntity body along the player's look.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The Void Researcher's drops: Void Rift, Shulker Volley and Banish.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidResearcherSpells {

    public static final String VOID_RIFT_KEY = "goldswands:void_rift";
    public static final String SHULKER_VOLLEY_KEY = "goldswands:shulker_volley";
    public static final String BANISH_KEY = "goldswands:banish";

    /**
     * The same three keys checked by isKey, getManaCost and getSpellCooldown; a new spell must be
     * added to all of them and to tryCast's switch.
     */
    public static final Set<String> DROP_KEYS =
            Set.of(VOID_RIFT_KEY, SHULKER_VOLLEY_KEY, BANISH_KEY);

    /**
     * Reach in blocks for both the creature trace and the Void Rift block trace.
     */
    private static final double RANGE = 48.0;

    private VoidResearcherSpells() {}

    public static boolean isKey(String key) {
        return DROP_KEYS.contains(key);
    }

    /**
     * Unknown keys cost 0 and have no cooldown; tryCast's switch then yields false, so nothing is
     * charged.
     */
    public static int getManaCost(String key) {
        return switch (key) {
            case VOID_RIFT_KEY -> 35;
            case SHULKER_VOLLEY_KEY -> 25;
            case BANISH_KEY -> 30;
            default -> 0;
        };
    }

    public static int getSpellCooldown(String key) {
        return switch (key) {
            case VOID_RIFT_KEY -> 400;
            case SHULKER_VOLLEY_KEY -> 300;
            case BANISH_KEY -> 500;
            default -> 0;
        };
    }

    /**
     * Wand dispatch: casts the selected learned spell when it is off
     * cooldown and the player has the mana, then charges both.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // On the client, or for a wand with no tag, it returns before any state is touched.
        if (!(level instanceof ServerLevel sl) || !stack.m_41782_()) return;

        // Reads a list of string tags (NBT type id 8) holding the learned spell keys.
        ListTag spells = stack.m_41783_().m_128437_("LearnedSpells", 8);
        int index = stack.m_41783_().m_128451_("SelectedSpell");
        // A negative index or one past the end, including an empty list, ends here, before
        // beginSpellCast, so the finally block is never entered.
        if (index < 0 || index >= spells.size()) return;
        var key = spells.m_128778_(index);

        // Paired with endSpellCast in the finally block, so every early return below still closes
        // the cast.
        ModEffectStacking.beginSpellCast();
        try {
        SpellDamageState.beginCast(player);

        long now = sl.m_46467_();
        CompoundTag cooldowns = stack.m_41783_().m_128469_("SpellCooldowns");
        int mana = getManaCost(key);
        // Passes the stored cast time for this key and the spell's base cooldown to
        // CooldownSpeed.isReady, which makes the decision.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(key), getSpellCooldown(key))) {
            return;
        }
        // Mana is only checked here; it is spent after the spell succeeds.
        if (!ManaEvents.hasMana(player, mana)) return;

        // A spell returns false when it finds nothing to act on, leaving mana and cooldown
        // untouched.
        boolean cast = switch (key) {
            case VOID_RIFT_KEY -> voidRift(sl, player);
            case SHULKER_VOLLEY_KEY -> shulkerVolley(sl, player);
            case BANISH_KEY -> banish(sl, player);
            default -> false;
        };
        if (cast) {
            ManaEvents.useMana(player, mana);
            // The cooldown is recorded as the game time of this cast, and the compound is written
            // back onto the stack's tag.
            cooldowns.m_128356_(key, now);
            stack.m_41783_().m_128365_("SpellCooldowns", cooldowns);
            CastHooks.markSuccess();
        }
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    // ---------------- Aiming ----------------

    /** Living creature under the crosshair (raycast-clipped by blocks). */
    @Nullable
    private static LivingEntity aimedCreature(ServerLevel level, Player player) {
        // Aim from the body's eye, along the player's look.
        Entity body = MageEntity.bodyOf(player);
        // The trace starts at the body's eye but uses the player's look vector, so aim follows the
        // player even when the body is a separate entity.
        Vec3 eye = body.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(RANGE));
        BlockHitResult blockHit = level.m_45547_(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, body));
        // Blocks shorten the reach, so creatures behind a wall are never chosen; on a miss the
        // full RANGE is used.
        Vec3 reach = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();

        // Searches the eye-to-reach box, grown by 1.5. The filter admits only living entities
        // other than the body that pass m_6084_ and fail m_5833_.
        EntityHitResult hit = ProjectileUtil.m_37304_(level, body, eye, reach,
                new AABB(eye, reach).m_82400_(1.5),
                e -> e instanceof LivingEntity
                        && e.m_6084_() && e != body && !e.m_5833_());
        // The cast cannot fail, because the filter only admits LivingEntity.
        return hit != null ? (LivingEntity) hit.m_82443_() : null;
    }

    // ---------------- 1: Void Rift ----------------

    /**
     * Aim, then wait — the victim sees it coming. After a short warning
     * the rift collapses, pulling everything nearby toward its centre
     * and damaging it.
     */
    private static final int RIFT_WARNING_TICKS = 30;
    /**
     * Used both for the warning ring's size and for the pull area; implode allows 0.5 extra when
     * it checks distance.
     */
    private static final double RIFT_RADIUS = 3.5;
    private static final float RIFT_DAMAGE = 8f;

    /**
     * ticks is a one-element array so the countdown can be decremented in place inside an
     * immutable record. The caster is kept by UUID, and the damage factor is captured at cast
     * time.
     */
    private record Rift(ResourceKey<Level> dimension, Vec3 at,
                        UUID caster, float factor, int[] ticks) {}

    /**
     * Shared by all dimensions; each entry carries its own dimension key so the tick handler can
     * find its level.
     */
    private static final List<Rift> RIFTS = new ArrayList<>();

    /**
     * Targets the aimed creature's position, or falls back to a block trace; returns false only
     * when neither hits within RANGE.
     */
    private static boolean voidRift(ServerLevel level, Player player) {
        var target = aimedCreature(level, player);
        Vec3 at;
        if (target != null) {
            at = target.m_20182_();
        } else {
            // No creature aimed: open the rift at the block face looked at.
            Entity body = MageEntity.bodyOf(player);
            Vec3 eye = body.m_146892_();
            BlockHitResult hit = level.m_45547_(new ClipContext(eye,
                    eye.m_82549_(player.m_20252_(1.0F).m_82490_(RANGE)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, body));
            // Nothing within RANGE, so no rift opens and nothing is charged.
            if (hit.m_6662_() == HitResult.Type.MISS) return false;
            at = Vec3.m_82539_(hit.m_82425_().m_121945_(hit.m_82434_()));
        }

        // The countdown starts at RIFT_WARNING_TICKS; the warning sound plays at the rift, not at
        // the caster.
        RIFTS.add(new Rift(level.m_46472_(), at, player.m_20148_(),
                CursedSteelState.damageFactorFor(player),
                new int[]{RIFT_WARNING_TICKS}));
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11897_,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only in the END phase, and exits at once when no rifts are queued.
        if (event.phase != TickEvent.Phase.END || RIFTS.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        Iterator<Rift> it = RIFTS.iterator();
        while (it.hasNext()) {
            Rift rift = it.next();
            ServerLevel level = server.m_129880_(rift.dimension());
            // A rift whose dimension is no longer loaded is dropped without imploding.
            if (level == null) { it.remove(); continue; }

            // Decrements before use: a rift made with 30 draws rings at 29 down to 0, so it
            // implodes on its 30th tick.
            int left = --rift.ticks()[0];
            // the warning ring: shrinking toward the moment of collapse
            double r = RIFT_RADIUS * (0.4 + 0.6 * left / (double) RIFT_WARNING_TICKS);
            for (int i = 0; i < 20; i++) {
                // Twenty points spaced π/10 apart close the circle, and the left * 0.15 term
                // rotates the ring a little each tick.
                double a = Math.PI * i / 10.0 + left * 0.15;
                level.m_8767_(ParticleTypes.f_123760_,
                        rift.at().f_82479_ + Math.cos(a) * r, rift.at().f_82480_ + 0.1,
                        rift.at().f_82481_ + Math.sin(a) * r, 1, 0, 0.3, 0, 0);
            }
            if (left > 0) continue;
            // Removed through the iterator before implode, so the list is never changed outside
            // the iteration.
            it.remove();
            implode(level, rift);
        }
    }

    private static void implode(ServerLevel level, Rift rift) {
        Vec3 at = rift.at();
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                120, 1.5, 1.0, 1.5, 0.2);
        level.m_8767_(ParticleTypes.f_123799_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                60, 1.2, 0.4, 1.2, 0.02);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11860_,
                SoundSource.PLAYERS, 1.0F, 1.6F);

        // The caster is looked up by UUID at collapse time; if they are offline, nobody is
        // excluded except by the alive check, and the damage source has no attacker.
        Player caster = level.m_7654_().m_6846_().m_11259_(rift.caster());
        Entity source = caster != null ? MageEntity.bodyOf(caster) : null;
        // The box is ±3.5 horizontally and ±2.5 vertically; the distance check below trims its
        // corners to 4.0 blocks.
        AABB box = new AABB(at, at).m_82377_(RIFT_RADIUS, 2.5, RIFT_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != source && (caster == null || e != caster))) {
            if (e.m_20182_().m_82554_(at) > RIFT_RADIUS + 0.5) continue;
            // pull toward the centre with a slight lift
            Vec3 pull = at.m_82546_(e.m_20182_());
            // Skips the pull within 0.1 blocks of the centre (squared length 0.01), where
            // normalising a near-zero vector would be meaningless.
            if (pull.m_82556_() > 0.01) {
                // Replaces the current motion with 0.8 toward the centre plus 0.2 upward.
                e.m_20256_(pull.m_82541_().m_82490_(0.8).m_82520_(0, 0.2, 0));
            }
            e.f_19864_ = true;
            // Damage is attributed to the caster when online. It is 8 times the captured factor,
            // so a factor of 1.5 gives 12.
            e.m_6469_(caster != null ? level.m_269111_().m_269104_(caster, caster)
                            : level.m_269111_().m_269425_(),
                    RIFT_DAMAGE * rift.factor());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The list is static, so pending rifts would otherwise outlive the server that created
        // them.
        RIFTS.clear();
    }

    // ---------------- 2: Shulker Volley ----------------

    private static boolean shulkerVolley(ServerLevel level, Player player) {
        // The target may be null; the bullets are fired anyway.
        var target = aimedCreature(level, player);
        Entity body = MageEntity.bodyOf(player);
        // Bullets spawn one look-vector length ahead of the body's eye.
        Vec3 from = body.m_146892_().m_82549_(player.m_20252_(1.0F));
        Direction.Axis[] axes = Direction.Axis.values();
        for (int i = 0; i < 5; i++) {
            // Axes cycle with i % 3, so the five bullets get X, Y, Z, X, Y.
            var bullet = new ShulkerBullet(level, player, target,
                    axes[i % axes.length]);
            bullet.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            level.m_7967_(bullet);
        }
        level.m_5594_(null, body.m_20183_(),
                SoundEvents.f_12417_, SoundSource.PLAYERS, 1.5F, 0.7F);
        // Always succeeds, even with no creature aimed.
        return true;
    }

    // ---------------- 3: Banish ----------------

    private static final int BANISH_HEIGHT = 14;

    private static boolean banish(ServerLevel level, Player player) {
        var target = aimedCreature(level, player);
        // Fails without charge when no creature is under the crosshair.
        if (target == null) return false;

        // measure the clear space above the target
        int up = 0;
        // Counts one-block steps upward while the shifted box passes m_45756_, stopping at the
        // first failure, so up is the highest unbroken clear offset.
        for (int h = 1; h <= BANISH_HEIGHT; h++) {
            if (!level.m_45756_(target,
                    target.m_20191_().m_82386_(0, h, 0))) break;
            up = h;
        }
        // At least four clear blocks are required; a ceiling leaving only three fails the cast
        // without charge.
        if (up < 4) return false;

        Vec3 from = target.m_20182_();
        level.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_,
                50, 0.4, 0.9, 0.4, 0.1);
        // Moves the target straight up by up blocks with its motion zeroed; the sound plays at the
        // old position.
        target.m_6021_(from.f_82479_, from.f_82480_ + up, from.f_82481_);
        target.m_20334_(0.0, 0.0, 0.0);
        target.f_19864_ = true;
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.5F, 0.5F);
        return true;
    }
}
