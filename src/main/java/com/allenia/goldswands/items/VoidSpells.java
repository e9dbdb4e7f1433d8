/*
 * Casts the spell selected in an item stack for the void school and supplies each void spell's
 * mana cost and cooldown, passing keys it does not handle to VoidResearcherSpells or
 * AmalgamSpells. tryCast is the entry point: it reads the selected key from the stack, hands off
 * keys owned by those classes, lets the portal spell close an aimed portal, then checks cooldown
 * and mana and runs one private helper. Only when the helper reports success is mana spent and the
 * cast tick, pushed forward by effectTicks, written into the stack's cooldown compound. Most
 * helpers trace the view from the caster's body (MageEntity.bodyOf) to the first block, then look
 * for an entity along that segment.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.VoidGolem;
import com.allenia.goldswands.entity.VoidPortalEntity;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.DragonWingsState;
import com.allenia.goldswands.spells.MiteStasisEvents;
import com.allenia.goldswands.spells.PlainsWalkerEvents;
import com.allenia.goldswands.spells.ShimmerRainEvents;
import com.allenia.goldswands.spells.SpellCaster;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.VoidPortals;
import com.allenia.goldswands.spells.VoidPunctureEvents;
import com.allenia.goldswands.spells.VoidReturnalEvents;
import com.allenia.goldswands.spells.VoidRoamEvents;
import com.allenia.goldswands.spells.VoidWalkerEvents;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/** Void school spells: keys, mana costs, cooldowns and casting. */
public final class VoidSpells {
    /**
     * Static holder only; it is never instantiated.
     */
    private VoidSpells() {}

    /**
     * Keys in the stack's tag: the list of learned spell keys, the index of the selected entry in
     * that list, and a compound that maps each spell key to its stored cast tick.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    private static final String TAG_COOLDOWNS = "SpellCooldowns";
    /**
     * Used both to open a portal and to find one to close, so a portal can be opened and closed
     * from the same distance.
     */
    private static final double PORTAL_RANGE = 32.0;

    public static final String PORTAL_KEY = "goldswands:void_portal";
    public static final String VOID_WALKER_KEY = "goldswands:void_walker";
    public static final String DRAGONS_BREATH_KEY = "goldswands:dragons_breath";
    public static final String DRAGON_WINGS_KEY = "goldswands:dragon_wings";
    /** Upward speed added by the Dragon Wings launch. */
    private static final double DRAGON_WINGS_LAUNCH = 1.6;
    public static final String SHULKER_BULLET_KEY = "goldswands:shulker_bullet";
    public static final String TELEPORT_KEY = "goldswands:void_teleport";
    public static final String MITE_STASIS_KEY = "goldswands:mite_stasis";
    public static final String SHIMMER_RAIN_KEY = "goldswands:shimmer_rain";
    public static final String ESCAPE_KEY = "goldswands:escape";
    public static final String VOID_OF_FATE_KEY = "goldswands:void_of_fate";
    public static final String VOID_PUNCTURE_KEY = "goldswands:void_puncture";
    public static final String VOID_RETURNAL_KEY = "goldswands:void_returnal";
    public static final String VOID_GOLEM_KEY = "goldswands:void_golem";
    public static final String PLAINS_WALKER_KEY = "goldswands:plains_walker";
    public static final String VOID_ROAM_KEY = "goldswands:void_roam";

    /**
     * Every key tryCast accepts. Entries that have no case in the switches below are handed to
     * VoidResearcherSpells or AmalgamSpells. A selected key missing from this set makes tryCast
     * return silently, even if another class knows it.
     */
    public static final Set<String> KEYS = Set.of(
            PORTAL_KEY, VOID_WALKER_KEY, DRAGONS_BREATH_KEY, DRAGON_WINGS_KEY,
            SHULKER_BULLET_KEY, TELEPORT_KEY, MITE_STASIS_KEY, SHIMMER_RAIN_KEY,
            ESCAPE_KEY, VOID_OF_FATE_KEY, VOID_PUNCTURE_KEY, VOID_RETURNAL_KEY,
            VOID_GOLEM_KEY, PLAINS_WALKER_KEY, VOID_ROAM_KEY,
            "goldswands:containment_breach", "goldswands:undertow",
            "goldswands:unstable_fusion",
            "goldswands:bone_reliquary", "goldswands:void_rift",
            "goldswands:shulker_volley", "goldswands:banish");

    /**
     * Same keys as KEYS except Dragon Wings and the keys owned by the other classes. commonPages
     * returns one page item for each of these, so a common spell must be added to both.
     */
    public static final Set<String> COMMON_KEYS = Set.of(
            PORTAL_KEY, VOID_WALKER_KEY, DRAGONS_BREATH_KEY, SHULKER_BULLET_KEY,
            TELEPORT_KEY, MITE_STASIS_KEY, SHIMMER_RAIN_KEY, ESCAPE_KEY,
            VOID_OF_FATE_KEY, VOID_PUNCTURE_KEY, VOID_RETURNAL_KEY, VOID_GOLEM_KEY,
            PLAINS_WALKER_KEY, VOID_ROAM_KEY);

    private static final double SHOT_RANGE = 48.0;
    /**
     * Length of the block trace in teleport, measured from the body's eye.
     */
    private static final double TELEPORT_RANGE = 32.0;

    /**
     * Mana spent per successful cast. A key with no case here goes to VoidResearcherSpells if it
     * claims the key, and otherwise always to AmalgamSpells, so a key neither class knows is
     * priced by AmalgamSpells.
     */
    public static int getManaCost(String key) {
        return switch (key) {
            case PORTAL_KEY -> 5;
            case VOID_WALKER_KEY -> 20;
            case DRAGONS_BREATH_KEY -> 15;
            case DRAGON_WINGS_KEY -> 35;
            case SHULKER_BULLET_KEY -> 5;
            case TELEPORT_KEY -> 10;
            case MITE_STASIS_KEY -> 25;
            case SHIMMER_RAIN_KEY -> 40;
            case ESCAPE_KEY -> 30;
            case VOID_OF_FATE_KEY -> 150;
            case VOID_PUNCTURE_KEY -> 80;
            case VOID_RETURNAL_KEY -> 30;
            case VOID_GOLEM_KEY -> 45;
            case PLAINS_WALKER_KEY -> 5;
            case VOID_ROAM_KEY -> 20;
            default -> VoidResearcherSpells.isKey(key)
                    ? VoidResearcherSpells.getManaCost(key) : AmalgamSpells.getManaCost(key);
        };
    }

    /**
     * Base cooldown in ticks, at 20 ticks per second, so the portal's 100 is five seconds. Unknown
     * keys are resolved the same way as in getManaCost.
     */
    public static int getSpellCooldown(String key) {
        return switch (key) {
            case PORTAL_KEY -> 100;
            case VOID_WALKER_KEY -> 600;
            case DRAGONS_BREATH_KEY -> 300;
            case DRAGON_WINGS_KEY -> 1200;
            case SHULKER_BULLET_KEY -> 40;
            case TELEPORT_KEY -> 20;
            case MITE_STASIS_KEY -> 1200;
            case SHIMMER_RAIN_KEY -> 900;
            case ESCAPE_KEY -> 200;
            case VOID_OF_FATE_KEY -> 2400;
            case VOID_PUNCTURE_KEY -> 1200;
            case VOID_RETURNAL_KEY -> 1200;
            case VOID_GOLEM_KEY -> 6000;
            case PLAINS_WALKER_KEY -> 1200;
            case VOID_ROAM_KEY -> 600;
            default -> VoidResearcherSpells.isKey(key)
                    ? VoidResearcherSpells.getSpellCooldown(key)
                    : AmalgamSpells.getSpellCooldown(key);
        };
    }

    /** Ticks the stored cast time is pushed forward, so the cooldown of a spell with a
     *  lasting effect only starts counting once that effect is over; zero otherwise. */
    private static int effectTicks(String key, Player player) {
        // Example: a Shimmer Rain cast at tick 1000 stores 1200, so its 900-tick cooldown is
        // counted from when the 200-tick rain ends. Void Walker and Void Returnal scale base
        // lengths of 100 and 12000 ticks through CursedSteelState, and Dragon Wings asks
        // DragonWingsState for the caster's duration.
        return switch (key) {
            case DRAGON_WINGS_KEY -> DragonWingsState.durationFor(player);
            case VOID_WALKER_KEY -> CursedSteelState.scaleDuration(100);
            case VOID_RETURNAL_KEY -> CursedSteelState.scaleDuration(12000);
            case SHIMMER_RAIN_KEY -> 200;
            default -> 0;
        };
    }

    /** Ticks until {@code key} can be cast again in {@code stack}, or 0 when ready. */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String key, long time) {
        // Returns 0 before any tag read when the stack check fails. A spell whose cooldown is zero
        // or less is always ready, whatever tick is stored.
        if (!stack.m_41782_()) return 0;
        int cooldown = getSpellCooldown(key);
        if (cooldown <= 0) return 0;
        // The stored value is the cast tick plus effectTicks, as written by tryCast. CooldownSpeed
        // turns it, the current tick and the base cooldown into the remaining count.
        long readyAt = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(key);
        return CooldownSpeed.remainingTicks(time, readyAt, cooldown);
    }

    @Nullable
    private static String selectedKey(ItemStack stack) {
        if (!stack.m_41782_()) return null;
        ListTag spells = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        int selected = stack.m_41783_().m_128451_(TAG_SELECTED);
        if (selected < 0 || selected >= spells.size()) return null;
        return spells.m_128778_(selected);
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Casting runs only on the server level. On a client level the call returns at once.
        if (!(level instanceof ServerLevel serverLevel)) return;
        String key = selectedKey(stack);
        // A missing or unknown selection costs nothing and starts no cooldown.
        if (key == null || !KEYS.contains(key)) return;
        // Delegated keys leave before SpellDamageState.beginCast and before this class's cooldown
        // and mana handling, so the other class does all of that itself.
        if (VoidResearcherSpells.isKey(key)) {
            VoidResearcherSpells.tryCast(level, player, stack);
            return;
        }
        if (AmalgamSpells.isAmalgamKey(key)) {
            AmalgamSpells.tryCast(level, player, stack);
            return;
        }
        // Called before the cooldown and mana checks, so it runs even when the cast then stops for
        // cooldown, for lack of mana, or because the helper fails.
        SpellDamageState.beginCast(player);

        long gameTime = level.m_46467_();
        // Changes to this compound are written back to the stack only after a successful cast.
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // Closing your own aimed portal comes before the cooldown and mana checks. It is free,
        // starts no cooldown and works while the portal spell is cooling down. If no owned portal
        // is aimed at, the normal portal cast follows.
        if (PORTAL_KEY.equals(key) && player instanceof ServerPlayer sp
                && closeAimedPortal(serverLevel, sp)) {
            return;
        }
        if (!CooldownSpeed.isReady(player, gameTime, cooldowns.m_128454_(key), getSpellCooldown(key))) return;
        int cost = getManaCost(key);
        // Mana is only checked here. It is deducted after the helper succeeds, so a failed cast
        // costs nothing.
        if (!ManaEvents.hasMana(player, cost)) return;

        // Each branch yields whether the spell took effect. False leaves both mana and cooldown
        // untouched.
        boolean cast = switch (key) {
            case PORTAL_KEY -> player instanceof ServerPlayer sp && openPortal(serverLevel, sp);
            case VOID_WALKER_KEY -> {
                VoidWalkerEvents.start(player);
                yield true;
            }
            case DRAGONS_BREATH_KEY -> dragonsBreath(serverLevel, player);
            case DRAGON_WINGS_KEY -> {
                DragonWingsState.start(player);
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1.0f, 1.0f);
                // Launch real players upwards, keeping their horizontal motion.
                if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) {
                    // Downward motion is clamped to zero before the launch is added. A caster
                    // falling at -0.8 leaves at 1.6, while one rising at 0.3 leaves at 1.9.
                    sp.m_20334_(sp.m_20184_().f_82479_,
                            Math.max(sp.m_20184_().f_82480_, 0.0) + DRAGON_WINGS_LAUNCH,
                            sp.m_20184_().f_82481_);
                    sp.f_19864_ = true;
                    sp.f_19789_ = 0.0f;
                    serverLevel.m_8767_(ParticleTypes.f_123799_, sp.m_20185_(), sp.m_20186_() + 0.2, sp.m_20189_(), 30, 0.6, 0.1, 0.6, 0.05);
                }
                yield true;
            }
            case SHULKER_BULLET_KEY -> shulkerBullet(serverLevel, player);
            case TELEPORT_KEY -> teleport(serverLevel, player);
            case MITE_STASIS_KEY -> miteStasis(serverLevel, player);
            case ESCAPE_KEY -> SpellCaster.castEscape(player, serverLevel);
            case VOID_PUNCTURE_KEY -> voidPuncture(serverLevel, player);
            case VOID_GOLEM_KEY -> summonVoidGolem(serverLevel, player);
            case PLAINS_WALKER_KEY -> {
                // Plains Walker and Void Roam only toggle for a real server player. For a fake
                // player the branch yields false, so no mana or cooldown is spent.
                if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) {
                    PlainsWalkerEvents.toggle(sp);
                    yield true;
                }
                yield false;
            }
            case VOID_ROAM_KEY -> {
                if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) {
                    VoidRoamEvents.toggle(sp);
                    yield true;
                }
                yield false;
            }
            case VOID_RETURNAL_KEY -> {
                VoidReturnalEvents.start(player);
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12326_, SoundSource.PLAYERS, 1.0f, 1.0f);
                yield true;
            }
            case VOID_OF_FATE_KEY -> {
                SpellCaster.castVoidOfFate(player, serverLevel);
                yield true;
            }
            case SHIMMER_RAIN_KEY -> {
                // The rain is centred on the caster's body position, which MageEntity.bodyOf may
                // give as a different entity from the player.
                ShimmerRainEvents.start(serverLevel, MageEntity.bodyOf(player).m_20182_());
                yield true;
            }
            default -> false;
        };
        // Example: a Void Walker cast at tick 4000 stores 4000 plus the scaled walker duration.
        // Spells with no lasting effect store 4000 itself.
        if (cast) {
            ManaEvents.useMana(player, cost);
            cooldowns.m_128356_(key, gameTime + effectTicks(key, player));
            stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        }
    }

    /** Closes the caster's own portal under the view; true when one was closed. */
    private static boolean closeAimedPortal(ServerLevel level, ServerPlayer player) {
        // Traces from the eye of MageEntity.bodyOf, like openPortal.
        Vec3 eye = MageEntity.bodyOf(player).m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(PORTAL_RANGE));
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
        // The segment runs 0.2 past the wall hit. A portal placed by openPortal sits 0.01 in front
        // of the block face, so it still falls inside the segment.
        Vec3 limit = wall.m_6662_() == HitResult.Type.MISS ? end : wall.m_82450_().m_82549_(look.m_82490_(0.2));
        EntityHitResult hit = ProjectileUtil.m_37304_(level, player, eye, limit,
                new AABB(eye, limit).m_82400_(1.0), e -> e instanceof VoidPortalEntity);
        // The entity search accepts only VoidPortalEntity, so other entities in front of a portal
        // do not hide it.
        if (hit == null || !(hit.m_82443_() instanceof VoidPortalEntity portal)) return false;
        // Someone else's portal is left alone. tryCast then goes on to open a new portal, subject
        // to cooldown and mana.
        if (!player.m_20148_().equals(portal.ownerId())) return false;
        // Removal goes through the server-wide VoidPortals registry by portal id rather than only
        // removing the entity.
        VoidPortals.get(level.m_7654_()).remove(level.m_7654_(), portal.portalId());
        level.m_5594_(null, portal.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.5f);
        return true;
    }

    /** Opens a two-block void portal entity on the targeted face, facing away from it. */
    private static boolean openPortal(ServerLevel level, ServerPlayer player) {
        Entity body = MageEntity.bodyOf(player);
        Vec3 eye = body.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(player.m_20252_(1.0F).m_82490_(PORTAL_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, body));
        // A miss, meaning no block within PORTAL_RANGE, opens nothing and costs nothing.
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
        Direction face = hit.m_82434_();
        BlockPos base = hit.m_82425_();
        // On a wall face the portal extends upward. On a floor or ceiling face it extends along
        // the player's horizontal facing.
        Direction up = face.m_122434_() == Direction.Axis.Y ? player.m_6350_() : Direction.UP;
        BlockPos second = base.m_121945_(up);
        // If either cell fails, the opposite direction is tried once: downward on a wall, or
        // toward the player on a floor. When that fails too, nothing is opened.
        if (!canHold(level, base, face) || !canHold(level, second, face)) {
            up = up.m_122424_();
            second = base.m_121945_(up);
            if (!canHold(level, base, face) || !canHold(level, second, face)) return false;
        }
        // Midpoint of the two block centres, moved 0.51 out along the face normal. Example: base
        // (0,64,0), second (0,65,0), north face: (0.5,64.5,0.5) and (0.5,65.5,0.5) give
        // (0.5,65.0,0.5), which moves to (0.5,65.0,-0.01).
        Vec3 center = Vec3.m_82512_(base).m_82549_(Vec3.m_82512_(second)).m_82490_(0.5)
                .m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.51));
        // Any existing portal within 0.9 of the new centre blocks the cast, so two portals are
        // never stacked on one spot.
        if (!level.m_45976_(VoidPortalEntity.class,
                new AABB(center, center).m_82400_(0.9)).isEmpty()) return false;
        // VoidPortals creates and records the portal, receiving the face and extension direction
        // chosen above.
        VoidPortals.get(level.m_7654_()).open(level, player, center, face, up);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11859_,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    /**
     * Both portal cells must pass this for the same face. It tests the block itself against that
     * face and tests the shape of the neighbour one step out along the face, where the portal will
     * stand.
     */
    private static boolean canHold(ServerLevel level, BlockPos pos, Direction face) {
        return level.m_8055_(pos).m_60783_(level, pos, face)
                && level.m_8055_(pos.m_121945_(face)).m_60812_(level, pos.m_121945_(face)).m_83281_();
    }

    /** Launches a dragon fireball from just in front of the body. */
    private static boolean dragonsBreath(ServerLevel level, Player player) {
        Vec3 look = player.m_20252_(1.0f);
        Entity body = MageEntity.bodyOf(player);
        // The fireball's direction is the view vector. Its position is then reset to 1.5 blocks
        // ahead of the body's eye along that vector.
        DragonFireball fireball = new DragonFireball(level, player, look.f_82479_, look.f_82480_, look.f_82481_);
        Vec3 origin = body.m_146892_().m_82549_(look.m_82490_(1.5));
        fireball.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Labels the fireball with a tag string. Nothing in this class reads it.
        fireball.m_20049_("goldswands_spell_dragons_breath");
        level.m_7967_(fireball);
        level.m_5594_(null, body.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /** Fires a shulker bullet along the view at the aimed living entity, or the nearest
     *  enemy in front of the caster when nothing is aimed. */
    private static boolean shulkerBullet(ServerLevel level, Player player) {
        Entity body = MageEntity.bodyOf(player);
        Vec3 eye = body.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(SHOT_RANGE));
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, body));
        // The entity search ends at the first wall, so entities behind blocks are never picked.
        Vec3 limit = wall.m_6662_() == HitResult.Type.MISS ? end : wall.m_82450_();
        // The search box is the segment's bounds grown by 1.5, and only living, non-spectator
        // entities other than the body qualify.
        EntityHitResult hit = ProjectileUtil.m_37304_(level, body, eye, limit,
                new AABB(eye, limit).m_82400_(1.5), e -> e instanceof LivingEntity
                        && e.m_6084_() && e != body && !e.m_5833_());
        Entity target = hit != null ? hit.m_82443_() : null;
        // Fallback: Enemy mobs within 16 blocks of the body, counted only if the unit vector to
        // them has a dot product of at least 0.5 with the view, which is within 60 degrees. A mob
        // straight to the side gives 0 and is skipped. Squared distances are compared, which ranks
        // the same as real distances.
        if (target == null) {
            double bestDist = Double.MAX_VALUE;
            for (Mob mob : level.m_6443_(Mob.class, body.m_20191_().m_82400_(16.0),
                    m -> m instanceof Enemy && m.m_6084_())) {
                Vec3 toMob = mob.m_20182_().m_82546_(eye);
                if (toMob.m_82541_().m_82526_(look) < 0.5) continue;
                double dist = toMob.m_82556_();
                if (dist < bestDist) {
                    bestDist = dist;
                    target = mob;
                }
            }
        }
        // The target is still null when nothing is aimed at and no enemy is in the cone. The
        // bullet is spawned anyway and the cast counts.
        ShulkerBullet bullet = new ShulkerBullet(level, player, target, Direction.Axis.Y);
        Vec3 origin = eye.m_82549_(look.m_82490_(1.0));
        bullet.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        level.m_7967_(bullet);
        level.m_5594_(null, body.m_20183_(), SoundEvents.f_12417_, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /** Blinks next to the targeted face, preferring a free spot with solid ground up to
     *  three blocks below it, else the spot itself when it has room. */
    private static boolean teleport(ServerLevel level, Player player) {
        Entity body = MageEntity.bodyOf(player);
        Vec3 eye = body.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(player.m_20252_(1.0F).m_82490_(TELEPORT_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, body));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
        // The starting cell is the one next to the hit face. For a ceiling hit it moves one more
        // block down, leaving a cell of room under the cell that touches the ceiling.
        BlockPos origin = hit.m_82425_().m_121945_(hit.m_82434_());
        if (hit.m_82434_() == Direction.DOWN) origin = origin.m_7495_();
        Vec3 target = null;
        // Tries the start cell and up to three cells below it. It takes the first where the body's
        // dimensions fit and the block under the feet has a non-empty shape. Example: a wall hit
        // at height 70 over a floor at 67 lands the feet at 68, with dy of -2.
        for (int dy = 0; dy >= -3 && target == null; dy--) {
            BlockPos foot = origin.m_6630_(dy);
            Vec3 v = new Vec3(foot.m_123341_() + 0.5, foot.m_123342_(), foot.m_123343_() + 0.5);
            if (level.m_45756_(body, body.m_6972_(body.m_20089_()).m_20393_(v))
                    && !level.m_8055_(foot.m_7495_()).m_60812_(level, foot.m_7495_()).m_83281_()) {
                target = v;
            }
        }
        // With no ground found, a spot in mid-air is accepted only if the body fits there;
        // otherwise the cast fails without cost.
        if (target == null) {
            Vec3 v = new Vec3(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5);
            if (!level.m_45756_(body, body.m_6972_(body.m_20089_()).m_20393_(v))) return false;
            target = v;
        }
        Vec3 from = body.m_20182_();
        level.m_8767_(ParticleTypes.f_123760_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_, 40, 0.3, 0.6, 0.3, 0.3);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // The body, which may not be the player itself, is the entity moved. Particles and sounds
        // play at both the departure and arrival points.
        if (body.m_20159_()) body.m_8127_();
        body.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        body.m_183634_();
        level.m_8767_(ParticleTypes.f_123760_, target.f_82479_, target.f_82480_ + 1.0, target.f_82481_, 40, 0.3, 0.6, 0.3, 0.3);
        level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /** Marks the aimed player with Mite Stasis (MiteStasisEvents). */
    private static boolean miteStasis(ServerLevel level, Player player) {
        Entity body = MageEntity.bodyOf(player);
        Vec3 eye = body.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(SHOT_RANGE));
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, body));
        Vec3 limit = wall.m_6662_() == HitResult.Type.MISS ? end : wall.m_82450_();
        EntityHitResult hit = ProjectileUtil.m_37304_(level, body, eye, limit,
                new AABB(eye, limit).m_82400_(1.0), e -> e instanceof Player
                        && e != body && e.m_6084_() && !e.m_5833_());
        level.m_5594_(null, body.m_20183_(), SoundEvents.f_11853_, SoundSource.PLAYERS, 1.0f, 0.8f);
        if (hit != null && hit.m_82443_() instanceof Player target) {
            // The caster is passed along with the target, so MiteStasisEvents knows who applied
            // the mark.
            MiteStasisEvents.mark(target, player);
            level.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                    30, 0.3, 0.6, 0.3, 0.05);
        }
        // The cast counts even when no player was hit.
        return true;
    }

    /** Starts Void Puncture (VoidPunctureEvents) on the aimed living entity. */
    private static boolean voidPuncture(ServerLevel level, Player player) {
        Entity body = MageEntity.bodyOf(player);
        Vec3 eye = body.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(SHOT_RANGE));
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, body));
        Vec3 limit = wall.m_6662_() == HitResult.Type.MISS ? end : wall.m_82450_();
        EntityHitResult hit = ProjectileUtil.m_37304_(level, body, eye, limit,
                new AABB(eye, limit).m_82400_(1.0), e -> e instanceof LivingEntity
                        && e != body && e.m_6084_() && !e.m_5833_());
        // The sound plays and the cast counts whether or not a target was found.
        level.m_5594_(null, body.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.6f, 1.6f);
        if (hit != null && hit.m_82443_() instanceof LivingEntity target) {
            // Any living entity can be the target, unlike Mite Stasis, which only takes players.
            VoidPunctureEvents.start(target, player);
        }
        return true;
    }

    /** Summons a Void Golem owned by the caster just above the body. */
    private static boolean summonVoidGolem(ServerLevel level, Player player) {
        VoidGolem golem = ModEntities.VOID_GOLEM.get().m_20615_(level);
        // If the entity type yields no golem, the cast fails and no mana is spent.
        if (golem == null) return false;
        Entity body = MageEntity.bodyOf(player);
        // Owner and position are set before the golem is added to the level.
        golem.setOwner(player);
        golem.m_7678_(body.m_20185_(), body.m_20186_() + 1.0, body.m_20189_(), body.m_146908_(), 0.0F);
        if (CursedSteelState.isActiveFor(player)) {
            AttributeInstance maxHealth = golem.m_21051_(Attributes.f_22276_);
            if (maxHealth != null) {
                // With Cursed Steel active, the golem's base max health is doubled, for example 40
                // to 80. It is then healed to the new maximum, or it would start at its old
                // health.
                maxHealth.m_22100_(maxHealth.m_22115_() * 2.0);
                golem.m_21153_(golem.m_21233_());
            }
        }
        level.m_7967_(golem);
        level.m_5594_(null, body.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.5f, 1.8f);
        return true;
    }

    /**
     * One spell page item for each key in COMMON_KEYS, listed in the order those keys are declared
     * there. Adding or removing a common spell means changing both lists.
     */
    public static List<Supplier<Item>> commonPages() {
        return List.of(
                ModItems.VOID_PORTAL, ModItems.VOID_WALKER, ModItems.DRAGONS_BREATH,
                ModItems.SHULKER_BULLET, ModItems.VOID_TELEPORT, ModItems.MITE_STASIS,
                ModItems.SHIMMER_RAIN, ModItems.ESCAPE, ModItems.VOID_OF_FATE,
                ModItems.VOID_PUNCTURE, ModItems.VOID_RETURNAL, ModItems.VOID_GOLEM,
                ModItems.PLAINS_WALKER, ModItems.VOID_ROAM);
    }
}
