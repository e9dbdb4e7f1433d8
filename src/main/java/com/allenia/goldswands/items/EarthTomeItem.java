/*
 * Runs an earth-element spellbook item whose learned spell keys, selected index and per-spell
 * last-cast times all live in the stack's tag. tryCast wraps each attempt in effect-stacking and
 * cast-hook brackets. tryCastBody then picks the selected key, hands foreign keys to
 * ElementalForeignSpells, checks the stored cooldown and calls castSpell. castSpell checks mana,
 * runs one cast method and charges mana only when that method reports success. Two static fields
 * carry per-cast extras (a doubled Summon Ore recharge and a duration-spell surcharge) from the
 * cast methods back to the cooldown-recording step, so they must be set and used within the same
 * tryCast call.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.EarthGolem;
import com.allenia.goldswands.entity.EarthShotEntity;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.PerfectLieState;
import com.allenia.goldswands.spells.SpellCaster;
import com.allenia.goldswands.spells.SpellGriefing;
import com.allenia.goldswands.spells.SporeGardenEvents;
import com.allenia.goldswands.spells.WildSpell;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Holds no per-instance state. Every helper is static and works only on the stack, level and
 * player passed in, so one registered item instance serves every tome.
 */
public class EarthTomeItem extends Item {

    /**
     * Tag key for the ordered list of learned spell keys. The selected index counts positions in
     * this list, so reordering it changes which spell is selected.
     */
    private static final String TAG_SPELLS    = "LearnedSpells";
    /**
     * Tag key for the int index into the learned list. Nothing here clamps it, so every reader
     * bounds-checks it against the list size.
     */
    private static final String TAG_SELECTED  = "SelectedSpell";
    /**
     * Tag key for a compound that maps each native spell key to the game time stored at its last
     * successful cast, possibly pushed forward by surcharges.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    // ── Spell identifiers ────────────────────────────────────────────────────
    public static final String GAIN_DISTANCE_KEY = "goldswands:gain_distance";
    /**
     * The dispatch, cooldown and mana tables below match on the literal string rather than these
     * constants, so a change here must be repeated there.
     */
    public static final String SPORE_GARDEN_KEY  = "goldswands:spore_garden";
    // ────────────────────────────────────────────────────────────────────────

    public EarthTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    // ── Learned spells ───────────────────────────────────────────────────────
    public static List<String> getLearnedSpells(ItemStack stack) {
        // Builds a fresh list on each call, so callers may change it without touching the stack.
        List<String> result = new ArrayList<>();
        // A stack with no tag, such as a new tome, yields an empty list. tryCastBody then refuses
        // to cast and the tooltip shows its empty line.
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        // Entries come back in stored order, and duplicates are kept as they stand.
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    /**
     * Gives the recharge left for one spell at currentTick. Foreign keys use the foreign store. A
     * native key with no cooldown, or a tome with no tag, reports 0. A key never cast reads a
     * stored time of 0, so at currentTick 50000 with max 1200 it is long past.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack tome, String key, long currentTick) {
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.EARTH, key)) {
            return ElementalForeignSpells.cooldownRemaining(tome, key, currentTick);
        }
        int max = getSpellCooldown(key);
        if (max <= 0 || !tome.m_41782_()) return 0L;
        long last = tome.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(key);
        return CooldownSpeed.remainingTicks(currentTick, last, max);
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Compares the spell item's registry id string against the stored keys. These are the same
        // strings that tryCastBody dispatches on and the tooltip resolves.
        return getLearnedSpells(stack).contains(ForgeRegistries.ITEMS.getKey(spell).toString());
    }

    /**
     * Returns a changed copy and never alters the input, so the caller must put the returned stack
     * back in the slot. It appends without a duplicate check, so adding the same spell twice lists
     * it twice.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack out = tome.m_41777_();
        String id = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = out.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(id));
        // Writing the list back covers the case where the key was missing and the read returned an
        // empty list not yet stored in the tag.
        out.m_41784_().m_128365_(TAG_SPELLS, list);
        return out;
    }

    /**
     * Defaults to 0 for a stack with no tag. An index past the end makes tryCastBody return false,
     * and no tooltip entry is highlighted.
     */
    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /**
     * Clears every recorded spell cooldown on this tome, including those of
     * shadow-learned spells.
     */
    public static void resetCooldowns(ItemStack stack) {
        // Drop every shadow-learned spell's cooldown before the tome's own tag is wiped.
        if (stack.m_41782_()) {
            // Runs even when no native cooldown compound exists, because it receives the whole
            // root tag rather than the compound removed below.
            ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
        }
        // Removing the compound makes every native spell read a last-cast time of 0, which is far
        // enough back to be ready.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TAG_COOLDOWNS)) {
            stack.m_41783_().m_128473_(TAG_COOLDOWNS);
        }
    }

    // ── Cast entry point ─────────────────────────────────────────────────────
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using the item on its own casts nothing and only hands back the held stack. Casting goes
        // through tryCast, which is called from elsewhere.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Public entry for one cast attempt. beginSpellCast comes before the hook frame opens and
     * endSpellCast after it closes, so the two brackets nest. markSuccess is called only when a
     * spell actually fired, while the frame is still open.
     */
    public static boolean tryCast(Level level, Player player, ItemStack stack) {
        ModEffectStacking.beginSpellCast();
        // The frame is always closed, whichever way the body returns.
        CastHooks.Frame frame = CastHooks.open();
        try {
            boolean didCast = tryCastBody(level, player, stack);
            if (didCast) CastHooks.markSuccess();
            return didCast;
        } finally {
            CastHooks.close(frame);
            ModEffectStacking.endSpellCast();
        }
    }

    private static boolean tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> spells = getLearnedSpells(stack);
        // With no spells learned there is nothing to select, so the cast is refused before any
        // hook or state change.
        if (spells.isEmpty()) return false;

        int idx = getSelectedSpellIndex(stack);
        // A stale or negative selected index refuses the cast rather than wrapping around or
        // clamping.
        if (idx < 0 || idx >= spells.size()) return false;

        String spellKey = spells.get(idx);
        // Foreign spells skip the native cooldown check, the hook start and the mana handling
        // here. This path returns true whatever the foreign cast did.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.EARTH, spellKey)) {
            ElementalForeignSpells.cast(level, player, stack, spellKey);
            return true;
        }
        // Hook start and Cursed Steel mana arming happen before the cooldown test, so they also
        // run for casts that then fail on cooldown or on mana.
        CastHooks.begin(level, player, spellKey, true);
        CursedSteelState.armElementalMana(player, CursedSteelArmorEvents.wearsEarthManaAmulet(player));

        long now      = level.m_46467_();
        // A cooldown of 0 or less skips both the readiness check and the recording below, so such
        // a spell can be cast every attempt.
        int  cooldown = getSpellCooldown(spellKey);
        if (cooldown > 0) {
            // A key with no entry reads a last time of 0, so a spell never cast before passes the
            // readiness check.
            CompoundTag cds  = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
            long last = cds.m_128454_(spellKey);
            // Returns without writing anything, so trying a spell that is still recharging does
            // not restart its timer.
            if (!CooldownSpeed.isReady(player, now, last, cooldown)) return false;
        }

        // A failed cast (not enough mana, no target, client side) returns before any cooldown is
        // written, so the spell stays ready and no mana is spent.
        if (!castSpell(level, player, spellKey)) return false;

        if (cooldown > 0) {
            CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
            // Surcharges push the stored time forward instead of storing a separate length. For
            // example, Summon Ore at now 10000 on a common Gambler's roll stores 11200, 1200 ticks
            // later than a plain cast.
            long recordedNow = now;
            // Summon Ore under the Gambler's Tome — twice the normal recharge on a common roll.
            if (pendingSummonOreCooldownDouble) recordedNow += cooldown;
            pendingSummonOreCooldownDouble = false;
            // Extra cooldown set by a duration-type spell during this cast.
            recordedNow += pendingDurationCooldown;
            // Both pending values are cleared here so they cannot leak into the next cast. This
            // block is the only place they are used, and only spells with a positive cooldown
            // reach it.
            pendingDurationCooldown = 0;
            cds.m_128356_(spellKey, recordedNow);
            stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
        }

        return true;
    }

    // ── Cooldowns (ticks at 20 TPS) ──────────────────────────────────────────
    public static int getSpellCooldown(String key) {
        // Recharge length in ticks per native key, at 20 ticks a second: 1200 is one minute and
        // 6000 is five. Unlisted keys defer to the foreign table, and a result of 0 or less
        // disables the check in tryCastBody.
        return switch (key) {
            case "goldswands:summon_ore"              -> 1200;
            case "goldswands:summon_earth_golem"      -> 6000;
            case "goldswands:growth_surge"            -> 10;
            case "goldswands:fossilize"               -> 2400;
            case "goldswands:stone_skin"              -> 2400;
            case "goldswands:earth_wall"              -> 40;
            case "goldswands:solidify"                -> 660;
            case "goldswands:pillar_forest"           -> 100;
            case "goldswands:ring_of_thorns"          -> 200;
            case "goldswands:earth_mouth"             -> 1200;
            case "goldswands:dripstone_collapse"      -> 50;
            case "goldswands:crumble"                 -> 660;
            case "goldswands:root_ascension"          -> 200;
            case "goldswands:earth_shot"              -> 60;
            case "goldswands:spore_garden"            -> 800;  // 40 sec
            case "goldswands:gain_distance"            -> 300;  // 15 sec — short-range evasive blink
            default                                   -> ElementalForeignSpells.cooldownFor(ForeignSpellRegistry.Element.EARTH, key);
        };
    }

    public static int getManaCost(String key) {
        // Mana per native key. castSpell hard-codes the same amounts and does not read this table,
        // so the two must change together. Summon Ore may be charged 40 instead of 20 in
        // castSpell.
        return switch (key) {
            case "goldswands:growth_surge"            -> 3;
            case "goldswands:earth_wall"              -> 12;
            case "goldswands:solidify"                -> 12;
            case "goldswands:crumble"                 -> 12;
            case "goldswands:pillar_forest"           -> 7;
            case "goldswands:ring_of_thorns"          -> 5;
            case "goldswands:earth_mouth"             -> 15;
            case "goldswands:root_ascension"          -> 11;
            case "goldswands:dripstone_collapse"      -> 10;
            case "goldswands:summon_ore"              -> 20;
            case "goldswands:earth_shot"              -> 4;
            case "goldswands:stone_skin"              -> 15;
            case "goldswands:summon_earth_golem"      -> 30;
            case "goldswands:fossilize"               -> 26;
            case "goldswands:spore_garden"            -> 30;
            case "goldswands:gain_distance"            -> 10;
            default                                   -> ElementalForeignSpells.manaCostFor(ForeignSpellRegistry.Element.EARTH, key);
        };
    }

    // ── Spell dispatch ───────────────────────────────────────────────────────
    private static boolean castSpell(Level level, Player player, String key) {
        // Each branch checks the base mana first, runs the spell and spends mana only afterwards.
        // A spell whose cast method reports failure therefore costs nothing. Stone Skin, Growth
        // Surge, Earth Golem and Ring of Thorns return no result and always charge. Unknown keys
        // return false.
        if ("goldswands:stone_skin".equals(key)) {
            if (!ManaEvents.hasMana(player, 15)) return false;
            castStoneSkin(level, player);
            ManaEvents.useMana(player, 15);
            return true;
        }
        if ("goldswands:earth_wall".equals(key)) {
            if (!ManaEvents.hasMana(player, 12)) return false;
            if (!castEarthWall(level, player)) return false;
            ManaEvents.useMana(player, 12);
            return true;
        }
        if ("goldswands:growth_surge".equals(key)) {
            if (!ManaEvents.hasMana(player, 3)) return false;
            castGrowthSurge(level, player);
            ManaEvents.useMana(player, 3);
            return true;
        }
        if ("goldswands:solidify".equals(key)) {
            if (!ManaEvents.hasMana(player, 12)) return false;
            if (!castSolidify(level, player)) return false;
            ManaEvents.useMana(player, 12);
            return true;
        }
        if ("goldswands:crumble".equals(key)) {
            if (!ManaEvents.hasMana(player, 12)) return false;
            if (!castCrumble(level, player)) return false;
            ManaEvents.useMana(player, 12);
            return true;
        }
        if ("goldswands:pillar_forest".equals(key)) {
            if (!ManaEvents.hasMana(player, 7)) return false;
            if (!castStoneCrossing(level, player)) return false;
            ManaEvents.useMana(player, 7);
            return true;
        }
        if ("goldswands:earth_mouth".equals(key)) {
            if (!ManaEvents.hasMana(player, 15)) return false;
            if (!castEarthMouth(level, player)) return false;
            ManaEvents.useMana(player, 15);
            return true;
        }
        if ("goldswands:dripstone_collapse".equals(key)) {
            if (!ManaEvents.hasMana(player, 10)) return false;
            if (!castDripstoneCollapse(level, player)) return false;
            ManaEvents.useMana(player, 10);
            return true;
        }
        if ("goldswands:summon_ore".equals(key)) {
            if (!ManaEvents.hasMana(player, 20)) return false;
            // Clears the flag before casting so a value left by an earlier cast is never charged.
            // castSummonOre sets it only under the Gambler's Tome.
            pendingSummonOreCooldownDouble = false;
            if (!castSummonOre(level, player)) return false;
            // Reads the flag castSummonOre just set: 40 mana when a common ore rolled under the
            // Gambler's Tome, otherwise 20.
            ManaEvents.useMana(player, pendingSummonOreCooldownDouble ? 40 : 20);
            return true;
        }
        if ("goldswands:summon_earth_golem".equals(key)) {
            if (!ManaEvents.hasMana(player, 30)) return false;
            castSummonEarthGolem(level, player);
            ManaEvents.useMana(player, 30);
            return true;
        }
        if ("goldswands:fossilize".equals(key)) {
            if (!ManaEvents.hasMana(player, 26)) return false;
            if (!castFossilize(level, player)) return false;
            ManaEvents.useMana(player, 26);
            return true;
        }
        if ("goldswands:ring_of_thorns".equals(key)) {
            if (!ManaEvents.hasMana(player, 5)) return false;
            castRingOfThorns(level, player);
            ManaEvents.useMana(player, 5);
            return true;
        }
        if ("goldswands:earth_shot".equals(key)) {
            if (!ManaEvents.hasMana(player, 4)) return false;
            if (!castEarthShot(level, player)) return false;
            ManaEvents.useMana(player, 4);
            return true;
        }
        if ("goldswands:root_ascension".equals(key)) {
            if (!ManaEvents.hasMana(player, 11)) return false;
            if (!castRootAscension(level, player)) return false;
            ManaEvents.useMana(player, 11);
            return true;
        }
        if ("goldswands:spore_garden".equals(key)) {
            if (!ManaEvents.hasMana(player, 30)) return false;
            // Spore Garden runs only on a server level. On the client it returns false and charges
            // nothing.
            if (level instanceof ServerLevel serverLevel) {
                // The ray starts at the eyes of the body from MageEntity.bodyOf but points along
                // the player's own look. It reaches 24 blocks, stops at collision shapes and
                // ignores fluids.
                Entity body = MageEntity.bodyOf(player);
                Vec3 eye = body.m_146892_();
                BlockHitResult ground = serverLevel.m_45547_(new ClipContext(
                        eye,
                        eye.m_82549_(player.m_20154_().m_82490_(24.0)),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        body));
                // When nothing is hit within 24 blocks, the garden starts at the body's own
                // position.
                Vec3 at = ground.m_6662_() == HitResult.Type.BLOCK
                        ? ground.m_82450_() : body.m_20182_();
                SporeGardenEvents.start(serverLevel, player, at);
                ManaEvents.useMana(player, 30);
                // Spore Garden is a duration-type spell: extra cooldown scaled by Cursed Steel Armor.
                pendingDurationCooldown = CursedSteelState.scaleDuration(200);
                return true;
            }
            return false;
        }
        if ("goldswands:gain_distance".equals(key)) {
            if (!ManaEvents.hasMana(player, 10)) return false;
            if (!castGainDistance(level, player)) return false;
            ManaEvents.useMana(player, 10);
            return true;
        }
        return false;
    }

    // Transient: set by a duration-type cast, consumed and reset by the
    // cooldown-recording block in tryCast.
    private static int pendingDurationCooldown = 0;

    // Gain Distance: aim range, blink-distance range (inclusive), and the Stone
    // Joints streak key used by Stone Skin.
    private static final double GAIN_DISTANCE_AIM_RANGE = 30.0;
    /**
     * Together with the maximum, this sets the inclusive roll in teleportAway: MIN + nextInt(MAX -
     * MIN + 1) = 5 + 0..5, so 5 to 10 blocks.
     */
    private static final int GAIN_DISTANCE_MIN   = 5;
    private static final int GAIN_DISTANCE_MAX   = 10;
    /**
     * Persistent-data int that counts failed Stone Skin upgrade rolls since the last won one.
     * castStoneSkin uses it as the bonus chance for a double level.
     */
    private static final String TAG_STONE_JOINTS_STREAK = "goldswands_stone_joints_streak";
    /**
     * 600 ticks is 30 seconds of Resistance for a Solidify target.
     */
    private static final int SOLIDIFY_RESISTANCE_DURATION_TICKS = 600;

    private static boolean castGainDistance(Level level, Player player) {
        // Only a server level can teleport. On the client it returns false, so no mana or cooldown
        // is spent.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        // Slide away from the first living thing the eye-ray hits, or backwards
        // from the facing when nothing is in sight; flattened to the horizontal plane.
        LivingEntity target = getFirstBeamTarget(player, serverLevel, player.m_146892_(), player.m_20154_(), GAIN_DISTANCE_AIM_RANGE);
        // Caster position minus target position points from the target to the caster, so sliding
        // along it moves away from the target.
        Vec3 dir = target != null
                ? player.m_20182_().m_82546_(target.m_20182_())
                : player.m_20154_().m_82490_(-1.0);
        // The vertical part is dropped so the blink stays level. teleportAway's height search
        // handles slopes.
        dir = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // A target straight above or below, or standing inside the caster, leaves almost no
        // horizontal part, so the code falls back to the reversed look.
        if (dir.m_82556_() < 1.0e-6) {
            dir = player.m_20154_().m_82490_(-1.0).m_82542_(1.0, 0, 1.0);
        }
        if (dir.m_82556_() < 1.0e-6) return false; // no horizontal direction to slide along
        // Normalized so that teleportAway's distance multiplier counts whole blocks.
        return teleportAway(serverLevel, player, dir.m_82541_());
    }

    /**
     * Facing-away sidestep for any living entity, not aim-guided. Shares
     * {@link #teleportAway} with {@link #castGainDistance}.
     */
    public static boolean gainDistanceFor(ServerLevel level, LivingEntity walker) {
        // Reverses the walker's look and zeroes its vertical part, so the step goes backward from
        // where it faces.
        Vec3 dir = walker.m_20154_().m_82490_(-1.0)
                .m_82542_(1.0, 0, 1.0);
        // Looking straight up or down leaves nothing horizontal. The fallback builds a vector from
        // the walker's rotation alone, with the first angle set to 0.
        if (dir.m_82556_() < 1.0e-6) {
            dir = Vec3.m_82498_(0.0F, walker.m_146908_()).m_82490_(-1.0)
                    .m_82542_(1.0, 0, 1.0);
        }
        // Kept in case the fallback also has no horizontal length. The walker then stays put and
        // the call reports false.
        if (dir.m_82556_() < 1.0e-6) return false;
        return teleportAway(level, walker, dir.m_82541_());
    }

    /**
     * Picks a clear landing spot along {@code away}, plays the leave/arrive
     * sounds and particles, and teleports the entity there.
     */
    private static boolean teleportAway(ServerLevel serverLevel, LivingEntity player, Vec3 away) {
        // For example, nextInt(6) returning 3 gives 5 + 3 = 8 blocks.
        int rolled = GAIN_DISTANCE_MIN + serverLevel.m_213780_().m_188503_(GAIN_DISTANCE_MAX - GAIN_DISTANCE_MIN + 1);

        // Walk back from the rolled distance to the farthest spot where the
        // entity's bounding box fits without collisions.
        Vec3 landing = null;
        // The loop ends at the first clear spot. With a roll of 8 it tries 8, 7 and so on down to
        // 1, and takes nearer distances only when farther ones are blocked at all seven heights.
        for (int d = rolled; d >= 1 && landing == null; d--) {
            Vec3 base = player.m_20182_().m_82549_(away.m_82490_(d));
            // Try the base elevation first, then up to 3 blocks up/down.
            for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                Vec3 spot = base.m_82520_(0, dy, 0);
                // The entity's box is moved by the offset from its current position to the
                // candidate spot and tested against the level for collisions.
                if (serverLevel.m_45756_(player, player.m_20191_().m_82383_(spot.m_82546_(player.m_20182_())))) {
                    landing = spot;
                    break;
                }
            }
        }
        // If none of the candidates fit (at most 10 distances times 7 heights, 70 in all), nothing
        // moves and the false result means no mana or cooldown.
        if (landing == null) return false;

        // Leave particles matching the block underfoot, sampled before the move.
        BlockState leaveBlock = serverLevel.m_8055_(player.m_20183_().m_7495_());
        // When the block underfoot is air, for example during a mid-air blink, the departure burst
        // is skipped and only the sounds play.
        if (!leaveBlock.m_60795_()) {
            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, leaveBlock),
                    player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                    30, 0.4, 0.2, 0.4, 0.15);
        }

        // The departure sound plays at the old position before the move, and the arrival sound
        // plays at the landing spot afterwards.
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144206_, SoundSource.PLAYERS, 1.2F, 0.8F);
        player.m_6021_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        // Reset fall distance so an in-flight fall doesn't hurt at the new spot.
        player.m_183634_();
        serverLevel.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.6F);
        return true;
    }

    // ── Stone Skin (also applies Stone Joints on a failed upgrade attempt — see below) ─
    private static void castStoneSkin(Level level, Player player) {
        // The Stone Skin amplifier is the level minus one. It is applied with Integer.MAX_VALUE
        // duration, so it never runs out and each cast can only raise it.
        MobEffectInstance existing = player.m_21124_(ModEffects.STONE_SKIN.get());
        // Cursed Steel Armor's High Focus — two levels per step instead of one.
        int step = CursedSteelState.isActiveFor(player) ? 2 : 1;
        // On the first cast the amplifier is step - 1: 0 normally, or 1 under Cursed Steel.
        if (existing == null) {
            player.m_7292_(new MobEffectInstance(ModEffects.STONE_SKIN.get(),
                    Integer.MAX_VALUE, step - 1, false, true, true));
        } else {
            int currentAmplifier = existing.m_19564_();
            // The Gambler's Tome — 75% to succeed instead of a coin flip.
            boolean gambling = GamblerTomeCastState.isActive(player);
            // The roll is drawn, and reported under the Gambler's Tome, even when the upgrade
            // below turns out to be automatic and ignores it.
            boolean wonStoneSkin = gambling ? level.f_46441_.m_188500_() < 0.75 : level.f_46441_.m_188499_();
            if (gambling) {
                GamblersFallacyState.reportGamble(player, wonStoneSkin);
            }
            // Amplifier 0 always upgrades without a roll: to 1, or to 2 under Cursed Steel. The
            // Joints streak is left as it is.
            if (currentAmplifier < 1) {
                player.m_7292_(new MobEffectInstance(ModEffects.STONE_SKIN.get(),
                        Integer.MAX_VALUE, currentAmplifier + step, false, true, true));
            } else if (wonStoneSkin) {
                // Each failed attempt since the last success adds 5% chance to gain two levels.
                int jointsStreak = player.getPersistentData().m_128451_(TAG_STONE_JOINTS_STREAK);
                int levelsGained = 1;
                // For example, a streak of 4 gives a 0.2 chance of two levels, and a streak of 20
                // or more makes it certain. With Cursed Steel's step of 2, two levels add 4 to the
                // amplifier.
                if (jointsStreak > 0 && level.f_46441_.m_188500_() < Math.min(1.0, jointsStreak * 0.05)) {
                    levelsGained = 2;
                }
                // The streak is cleared only on a won roll. Neither the automatic upgrade nor a
                // loss resets it.
                player.getPersistentData().m_128405_(TAG_STONE_JOINTS_STREAK, 0);
                player.m_7292_(new MobEffectInstance(ModEffects.STONE_SKIN.get(),
                        Integer.MAX_VALUE, currentAmplifier + levelsGained * step, false, true, true));
            } else {
                // Failed upgrade: gain Stone Joints instead (twice as much under the Gambler's Tome).
                MobEffectInstance joints = player.m_21124_(ModEffects.STONE_JOINTS.get());
                int inc = (gambling ? 2 : 1) * step;
                // With no Joints yet the base is -1. A normal loss therefore gives amplifier 0,
                // and a Gambler's loss under Cursed Steel gives -1 + 2*2 = 3.
                int jointsAmplifier = (joints == null ? -1 : joints.m_19564_()) + inc;
                player.m_7292_(new MobEffectInstance(ModEffects.STONE_JOINTS.get(),
                        Integer.MAX_VALUE, jointsAmplifier, false, true, true));
                // Each lost roll adds one to the streak, which raises the next won roll's chance
                // of a double level by 5%.
                player.getPersistentData().m_128405_(TAG_STONE_JOINTS_STREAK,
                        player.getPersistentData().m_128451_(TAG_STONE_JOINTS_STREAK) + 1);
            }
        }
        // The sound plays for every outcome: first cast, upgrade or Joints.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12447_, SoundSource.PLAYERS, 1.5F, 0.5F);
    }

    private static final Vector3f SOLIDIFY_BEAM_COLOR = new Vector3f(0.75F, 0.75F, 0.75F);
    /**
     * Shared by Solidify and Crumble, so changing it changes both beam ranges.
     */
    private static final double CRUMBLE_RANGE = 10.0;
    private static final int CRUMBLE_VULNERABILITY_DURATION_TICKS = 600;

    private static boolean castSolidify(Level level, Player player) {
        // Only a server level can hold the beam and effects. On the client it returns false and
        // charges nothing.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity target = getFirstBeamTarget(player, serverLevel, start, look, CRUMBLE_RANGE);
        // The beam length is measured to the target's feet position, not to where the ray entered
        // its box. A miss draws the full 10 blocks.
        double length = target != null ? start.m_82554_(target.m_20182_()) : CRUMBLE_RANGE;

        // Filled beam up to the target (or full range); same shape as Crumble.
        DustParticleOptions particle = new DustParticleOptions(SOLIDIFY_BEAM_COLOR, 1.0F);
        ParticleBatch batch = new ParticleBatch(serverLevel);
        // One particle every half block. A target 6 blocks away gets 12 particles, sent together
        // when the batch is flushed.
        for (double d = 0; d < length; d += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(d));
            batch.add(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        batch.send();

        if (target != null) {
            // Repair half of the current damage on each damageable armor piece.
            for (ItemStack stack : target.m_6168_()) {
                // Items that cannot be damaged are skipped, as are undamaged ones on the next
                // check.
                if (!stack.m_41763_()) continue;
                int damage = stack.m_41773_();
                if (damage <= 0) continue;
                // Stores damage - damage / 2, which repairs the rounded-down half. Damage 7
                // becomes 4, and damage 1 stays 1.
                stack.m_41721_(damage - damage / 2);
            }
            // The grant goes through ModEffectStacking under a named source key while the
            // begin/end bracket opened by tryCast is still active.
            ModEffectStacking.grant(target, "earth_tome_solidify_resistance",
                    new MobEffectInstance(MobEffects.f_19606_, SOLIDIFY_RESISTANCE_DURATION_TICKS, 0, false, true, true));
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12447_, SoundSource.PLAYERS, 1.5F, 1.2F);
        } else {
            // A miss still returns true, so the caster pays mana and starts the cooldown just for
            // the beam.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12447_, player.m_5720_(), 1.0F, 1.2F);
        }
        return true;
    }

    private static final Vector3f CRUMBLE_BEAM_COLOR = new Vector3f(0.3F, 0.3F, 0.3F);

    // ── Crumble (Vulnerability) ──────────────────────────────────────────────
    private static boolean castCrumble(Level level, Player player) {
        // Only a server level can draw the beam and apply effects. The client gets false and pays
        // nothing.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity target = getFirstBeamTarget(player, serverLevel, start, look, CRUMBLE_RANGE);
        double length = target != null ? start.m_82554_(target.m_20182_()) : CRUMBLE_RANGE;

        DustParticleOptions particle = new DustParticleOptions(CRUMBLE_BEAM_COLOR, 1.0F);
        ParticleBatch batch = new ParticleBatch(serverLevel);
        for (double d = 0; d < length; d += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(d));
            batch.add(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        batch.send();

        if (target != null) {
            // Mirror of Solidify: takes away half of the remaining durability.
            for (ItemStack stack : target.m_6168_()) {
                if (!stack.m_41763_()) continue;
                // For example, max 100 with damage 40 leaves 60, and damage becomes 40 + 30 = 70.
                // With 1 remaining the half rounds to 0, so the last point is never removed.
                int remaining = stack.m_41776_() - stack.m_41773_();
                if (remaining <= 0) continue;
                stack.m_41721_(stack.m_41773_() + remaining / 2);
            }
            // Vulnerability uses its own source key, so it stacks separately from Solidify's
            // Resistance.
            ModEffectStacking.grant(target, "earth_tome_crumble_vulnerability",
                    new MobEffectInstance(ModEffects.VULNERABILITY.get(), CRUMBLE_VULNERABILITY_DURATION_TICKS, 0, false, true, true));
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11993_, SoundSource.PLAYERS, 1.5F, 0.7F);
        } else {
            // As with Solidify, a miss still counts as a cast and is charged.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11993_, player.m_5720_(), 1.0F, 0.7F);
        }
        return true;
    }

    /**
     * Returns the living entity nearest to {@code start} whose slightly inflated
     * bounding box the ray of length {@code range} passes through, or the Perfect
     * Lie fallback target when nothing is hit.
     */
    private static LivingEntity getFirstBeamTarget(Player player, ServerLevel level,
                                                     Vec3 start,
                                                     Vec3 look,
                                                     double range) {
        // The segment runs from start along look for range blocks. This assumes look has unit
        // length, as the entity look vectors passed in do.
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // False God widens the search box around the ray.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity target = null;
        double closestDistSq = Double.MAX_VALUE;
        // The box only gathers candidates. Each candidate must still have its own box, grown by
        // 0.3, crossed by the start-to-end segment.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player || entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            // Candidates are ranked by squared distance from the ray start to the entity's
            // position. Because the comparison is strict, ties keep the one listed first.
            double distSq = entity.m_20275_(start.f_82479_, start.f_82480_, start.f_82481_);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                target = entity;
            }
        }
        // The Perfect Lie fallback is asked for only when no real entity was hit, so a real hit
        // always wins.
        if (target == null && PerfectLieState.isGuaranteedThisCast()) {
            target = PerfectLieState.fallbackTarget(player, level, range);
        }
        return target;
    }

    // ── Pillar Forest (Stone Crossing) ───────────────────────────────────────
    /** Materials the bridge may copy — the nearest one around the player is used,
     * otherwise the dimension's own base material (Nether → Netherrack, End →
     * End Stone). */
    private static final Set<Block> STONE_CROSSING_MATERIALS = Set.of(
            Blocks.f_50069_, Blocks.f_152550_, Blocks.f_50652_, Blocks.f_50334_,
            Blocks.f_50228_, Blocks.f_50122_, Blocks.f_152496_, Blocks.f_152497_,
            Blocks.f_50730_, Blocks.f_50137_, Blocks.f_50134_, Blocks.f_50259_);

    private static boolean castStoneCrossing(Level level, Player player) {
        // The bridge is built only on a server level. The client gets false with no mana spent.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        RandomSource rand = serverLevel.f_46441_;
        BlockPos origin = player.m_20183_();
        // The material is chosen once per cast from the blocks around the player's own block, and
        // the whole bridge uses it.
        BlockState bridge = findStoneCrossingMaterial(serverLevel, origin).m_49966_();

        Vec3 look = player.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down gives no usable horizontal direction, so the bridge
        // defaults to +Z.
        if (dir.m_82556_() < 1e-4) dir = new Vec3(0, 0, 1);
        dir = dir.m_82541_();
        // dir turned 90 degrees in the horizontal plane. Width offsets are multiples of it.
        Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);

        // Starts at the block's center so that flooring the offset points lands on the intended
        // block columns.
        double cx = origin.m_123341_() + 0.5;
        double cz = origin.m_123343_() + 0.5;
        int baseY = origin.m_123342_();

        boolean builtAny = false;
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        // One block per step, 50 normally or 100 under Cursed Steel.
        int length = cursedSteel ? 100 : 50;
        // Width offsets perpendicular to the cast direction; wider under Cursed Steel Armor.
        int minW = cursedSteel ? -2 : -1;
        // -1..1 gives a 3-block path. Under Cursed Steel, -2..3 gives 6 blocks, one more on the
        // positive side of perp.
        int maxW = cursedSteel ? 3 : 1;
        for (int d = 0; d < length; d++) {
            double sx = cx + dir.f_82479_ * d;
            double sz = cz + dir.f_82481_ * d;
            // One step in three shifts the whole row up or down by one block, which makes the path
            // bumpy.
            int surfaceY = baseY + (rand.m_188503_(3) == 0 ? (rand.m_188499_() ? 1 : -1) : 0);
            for (int w = minW; w <= maxW; w++) {
                boolean fringe = (w == minW || w == maxW);
                if (fringe && rand.m_188500_() < 0.3) continue; // 30% of edge blocks are skipped
                double wx = sx + perp.f_82479_ * w;
                double wz = sz + perp.f_82481_ * w;
                BlockPos surfacePos = new BlockPos(Mth.m_14107_(wx), surfaceY, Mth.m_14107_(wz));
                // Clear two blocks of headroom above the bridge.
                for (int h = 1; h <= 2; h++) {
                    BlockPos clear = surfacePos.m_6630_(h);
                    BlockState clearState = level.m_8055_(clear);
                    // A negative destroy-speed value marks an unbreakable block, which is left in
                    // place.
                    if (clearState.m_60800_(level, clear) < 0) continue;
                    // Cells that SpellGriefing refuses are skipped one by one, so a protected area
                    // leaves gaps rather than stopping the cast.
                    if (!SpellGriefing.mayAlter(level, player, clear)) continue;
                    if (!clearState.m_60795_()) {
                        // Only cells that are not already air are replaced, which avoids needless
                        // block updates.
                        level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
                BlockState existing = level.m_8055_(surfacePos);
                if (existing.m_60800_(level, surfacePos) < 0) continue;
                if (!SpellGriefing.mayAlter(level, player, surfacePos)) continue;
                level.m_7731_(surfacePos, bridge, 3);
                builtAny = true;
            }
        }
        // When no surface block could be placed anywhere, the spell fails and costs nothing.
        // Cleared headroom alone does not count.
        if (!builtAny) return false;
        level.m_5594_(null, origin, SoundEvents.f_12447_, SoundSource.BLOCKS, 2.0F, 0.5F);
        level.m_5594_(null, origin, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.5F, 1.6F);
        return true;
    }

    private static Block findStoneCrossingMaterial(ServerLevel level, BlockPos center) {
        // Scans 21 by 11 by 21 = 4851 blocks, from 6 below to 4 above, and keeps the nearest
        // listed material by squared distance. Ties keep the first found in ascending dx, dy, dz
        // order.
        Block best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -10; dx <= 10; dx++) {
            for (int dy = -6; dy <= 4; dy++) {
                for (int dz = -10; dz <= 10; dz++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    Block b = level.m_8055_(p).m_60734_();
                    if (STONE_CROSSING_MATERIALS.contains(b)) {
                        double dist = dx * dx + dy * dy + dz * dz;
                        if (dist < bestDist) { bestDist = dist; best = b; }
                    }
                }
            }
        }
        // With nothing listed in range, the choice falls back by dimension, and plain Stone is
        // used anywhere else.
        if (best != null) return best;
        if (level.m_46472_() == Level.f_46429_) return Blocks.f_50134_;  // Netherrack
        if (level.m_46472_() == Level.f_46430_) return Blocks.f_50259_;  // End Stone
        return Blocks.f_50069_;                                          // Stone
    }

    // ── Earth Mouth ──────────────────────────────────────────────────────────
    private static boolean castEarthMouth(Level level, Player player) {
        // Digging happens only on a server level. The client gets false and pays nothing.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        BlockPos hitPos = null;
        // Marches the eye ray in half-block steps from 1 to 30 blocks. The first non-air block
        // without fluid counts as the hit, vegetation included, unlike Earth Wall.
        for (double d = 1.0; d <= 30.0; d += 0.5) {
            BlockPos bp = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(d)));
            BlockState bs = level.m_8055_(bp);
            if (!bs.m_60795_() && bs.m_60819_().m_76178_()) {
                hitPos = bp;
                break;
            }
        }
        // No solid block within 30 blocks means no quake, and nothing is charged.
        if (hitPos == null) return false;

        // Trail of particles from the eyes to the struck block.
        Vec3 hitCenter = Vec3.m_82512_(hitPos);
        Vec3 trailDir = hitCenter.m_82546_(eye).m_82541_();
        double trailDist = eye.m_82554_(hitCenter);
        ParticleBatch batch = new ParticleBatch(serverLevel);
        // Trail particles every 0.4 blocks, starting half a block from the eyes.
        for (double d = 0.5; d < trailDist; d += 0.4) {
            Vec3 p = eye.m_82549_(trailDir.m_82490_(d));
            batch.add(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
        }
        batch.send();

        RandomSource rand = serverLevel.f_46441_;
        int length;
        if (GamblerTomeCastState.isActive(player)) {
            // The Gambler's Tome — 80% to take the better of two length rolls, else the worse.
            int rollA = rand.m_188503_(9);
            int rollB = rand.m_188503_(9);
            // The win roll is independent of the two length rolls. A loss takes the smaller roll,
            // so gambling can also make the quake shorter.
            boolean wonLongQuake = rand.m_188500_() < 0.8;
            GamblersFallacyState.reportGamble(player, wonLongQuake);
            length = 4 + (wonLongQuake ? Math.max(rollA, rollB) : Math.min(rollA, rollB));
        } else {
            // nextInt(9) gives 0..8, so the length is 4 to 12 steps.
            length = 4 + rand.m_188503_(9);
        }
        // Depth is roughly length times 5/3, plus a jitter of -2 to 2, clamped to 1..20. Length 9
        // gives 15 give or take 2, so 13 to 17. Length 12 gives 18 to 22, clamped to 18 to 20.
        int depth = Math.min(20, Math.max(1, (int) (length * 20.0 / 12.0) + rand.m_188503_(5) - 2));
        // Cursed Steel doubles both: the length becomes 8 to 24 and the depth is capped at 40.
        if (CursedSteelState.isActiveFor(player)) {
            length *= 2;
            depth = Math.min(40, depth * 2);
        }

        // The direction is taken from the look with its vertical part removed, so the trench runs
        // level from the hit column.
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        double cx = hitPos.m_123341_() + 0.5;
        double cz = hitPos.m_123343_() + 0.5;
        int cy = hitPos.m_123342_();
        level.m_5594_(null, hitPos, SoundEvents.f_11913_, SoundSource.BLOCKS, 5.0F, 0.4F);
        level.m_5594_(null, hitPos, SoundEvents.f_12442_, SoundSource.BLOCKS, 5.0F, 0.3F);
        for (int step = 0; step < length; step++) {
            double sx = cx + dir.f_82479_ * step;
            double sz = cz + dir.f_82481_ * step;
            // Half-width is rolled again every step, so each slice is 3 or 5 columns wide and the
            // edges come out ragged.
            int hw = rand.m_188499_() ? 1 : 2;
            for (int w = -hw; w <= hw; w++) {
                double wx = sx + perp.f_82479_ * w;
                double wz = sz + perp.f_82481_ * w;
                // Each column starts at the hit block's height. d = 0 clears that level itself,
                // then depth - 1 blocks below it.
                BlockPos col = new BlockPos((int) Math.floor(wx), cy, (int) Math.floor(wz));
                // Dig the column out, leaving unbreakable blocks and ores in place.
                for (int d = 0; d < depth; d++) {
                    BlockPos target = col.m_6625_(d);
                    BlockState ts = level.m_8055_(target);
                    // Unbreakable blocks, blocks in the ores tag and cells refused by
                    // SpellGriefing all stay put, so ores are left standing in the trench.
                    if (ts.m_60800_(level, target) < 0) continue;
                    if (ts.m_204336_(Tags.Blocks.ORES)) continue;
                    if (!SpellGriefing.mayAlter(level, player, target)) continue;
                    level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            // One pair of sounds per step along the trench's center line, with randomized pitch.
            BlockPos spos = new BlockPos((int) Math.floor(sx), cy, (int) Math.floor(sz));
            level.m_5594_(null, spos, SoundEvents.f_12442_, SoundSource.BLOCKS, 4.0F,
                    0.25F + rand.m_188501_() * 0.2F);
            level.m_5594_(null, spos, SoundEvents.f_144108_, SoundSource.BLOCKS, 3.0F,
                    0.3F + rand.m_188501_() * 0.2F);
        }
        return true;
    }

    // ── Growth Surge ─────────────────────────────────────────────────────────
    private static void castGrowthSurge(Level level, Player player) {
        // Growth happens only on a server level. Because the method returns nothing, castSpell
        // still treats a client call as a cast.
        if (!(level instanceof ServerLevel serverLevel)) return;
        BlockPos center = player.m_20183_();
        // Radius 7 normally, or 14 under Cursed Steel.
        int radius = CursedSteelState.isActiveFor(player) ? 14 : 7;

        ParticleBatch batch = new ParticleBatch(serverLevel);
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // The test keeps a sphere. Radius 7 scans 15 cubed = 3375 positions and radius
                    // 14 scans 29 cubed = 24389.
                    if (x * x + y * y + z * z > radius * radius) continue;
                    BlockPos pos = center.m_7918_(x, y, z);
                    // Up to five bonemeal growth steps per block.
                    boolean affected = false;
                    // The state is read again on each pass, because a growth step may change or
                    // replace the block.
                    for (int tick = 0; tick < 5; tick++) {
                        BlockState s = level.m_8055_(pos);
                        if (!(s.m_60734_() instanceof BonemealableBlock bm)) break;
                        // Stops as soon as the block's own check refuses more growth, so fully
                        // grown plants take no extra steps.
                        if (!bm.m_7370_(level, pos, s, false)) break;
                        bm.m_214148_(serverLevel, serverLevel.f_46441_, pos, s);
                        affected = true;
                    }
                    // Particles are added only for blocks that grew at least once, one burst per
                    // block, all sent at the end.
                    if (affected) {
                        batch.add(ParticleTypes.f_123748_,
                                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                                6, 0.5, 0.5, 0.5, 0.1);
                    }
                }
            }
        }
        batch.send();
        level.m_5594_(null, center, SoundEvents.f_144074_, SoundSource.PLAYERS, 1.5F, 1.0F);
    }

    // ── Earth Wall ───────────────────────────────────────────────────────────
    private static boolean castEarthWall(Level level, Player player) {
        // Find the first solid, non-vegetation block along the aim within 30 blocks,
        // then raise a wall across the facing direction by pulling each column's
        // ground up above itself.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        BlockPos hitPos = null;
        for (double d = 1.0; d <= 30.0; d += 0.5) {
            BlockPos bp = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(d)));
            BlockState bs = level.m_8055_(bp);
            // Air, vegetation and cells holding fluid are passed through, so grass or a bush in
            // front does not stop the aim.
            if (!bs.m_60795_() && bs.m_60819_().m_76178_() && !isVegetation(bs)) {
                hitPos = bp;
                break;
            }
        }
        // Nothing solid within 30 blocks means no wall, and nothing is charged.
        if (hitPos == null) return false;

        // North and south facing give a wall running east-west. Any other facing gives a wall
        // running north-south.
        Direction facing = player.m_6350_();
        // The wall runs perpendicular to the facing direction.
        Direction wallAxis = (facing == Direction.NORTH || facing == Direction.SOUTH)
                ? Direction.EAST : Direction.NORTH;

        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        // 7 columns by 5 high normally, or 15 by 10 under Cursed Steel.
        int halfWidth = cursedSteel ? 7 : 3;
        int wallHeight = cursedSteel ? 10 : 5;
        for (int w = -halfWidth; w <= halfWidth; w++) {
            BlockPos colXZ = hitPos.m_5484_(wallAxis, w);
            // Searches downward from 10 above each column, so the wall follows the terrain height
            // column by column. A column with nothing below is skipped.
            BlockPos col = findGroundBelow(level, colXZ.m_6630_(10));
            if (col == null) continue;
            // Break any vegetation in the space the wall will occupy.
            for (int h = 0; h < wallHeight + 1; h++) {
                // Vegetation is cleared in wallHeight + 1 layers from ground level up, one layer
                // more than the wall itself fills.
                BlockState existing = level.m_8055_(col.m_6630_(h));
                if (isVegetation(existing) && SpellGriefing.mayAlter(level, player, col.m_6630_(h))) {
                    level.m_7471_(col.m_6630_(h), false);
                }
            }
            BlockState[] pulled = new BlockState[wallHeight];
            for (int i = 0; i < wallHeight; i++) {
                // pulled[i] is taken from wallHeight - 1 - i below the ground block. With height 5
                // it holds the blocks from 4 below up to the ground block itself, in upward order.
                pulled[i] = level.m_8055_(col.m_6625_(wallHeight - 1 - i));
            }
            for (int h = 0; h < wallHeight; h++) {
                // The copied blocks are written from the ground level up, so the column's top
                // blocks reappear higher up in the same order. The source blocks below are copied,
                // not cleared, so no pit is dug. The ground block itself is replaced by the
                // deepest copied block.
                if (!SpellGriefing.mayAlter(level, player, col.m_6630_(h))) continue;
                level.m_7731_(col.m_6630_(h), pulled[h], 3);
            }
        }
        level.m_5594_(null, hitPos, SoundEvents.f_12447_, SoundSource.PLAYERS, 2.0F, 0.6F);
        return true;
    }

    private static boolean isVegetation(BlockState state) {
        // Air never counts as vegetation. Otherwise a state matches any of three block tags or the
        // bush and double-plant block classes. Earth Wall and Root Ascension both rely on this
        // test.
        if (state.m_60795_()) return false;
        return state.m_204336_(BlockTags.f_13041_)
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13104_)
                || state.m_60734_() instanceof BushBlock
                || state.m_60734_() instanceof DoublePlantBlock;
    }

    // ── Summon Earth Golem ───────────────────────────────────────────────────
    private static void castSummonEarthGolem(Level level, Player player) {
        // Summoning needs a server level. With no result returned, castSpell still charges mana on
        // the client.
        if (!(level instanceof ServerLevel serverLevel)) return;
        EarthGolem golem = ModEntities.EARTH_GOLEM.get().m_20615_(serverLevel);
        // If entity creation yields nothing, the method returns quietly without spawning.
        if (golem == null) return;
        golem.setOwner(player);
        // The golem spawns at the caster's position and facing, with zero pitch.
        golem.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        // 300 HP under Cursed Steel Armor's High Focus, 150 otherwise.
        float golemHealth = CursedSteelState.isActiveFor(player) ? 300.0F : 150.0F;
        // The max-health attribute is set before current health, because current health is capped
        // at the maximum.
        golem.m_21051_(Attributes.f_22276_).m_22100_(golemHealth);
        golem.m_21153_(golemHealth);
        serverLevel.m_7967_(golem);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11669_, SoundSource.PLAYERS, 1.5F, 1.0F);
    }

    // ── Fossilize (proxy: Encase in Stone) ───────────────────────────────────
    private static boolean castFossilize(Level level, Player player) {
        // Fossilize is carried out by the shared SpellCaster with WildSpell.ENCASE_STONE. Its
        // boolean decides whether mana and the cooldown are charged.
        boolean cast = SpellCaster.castSpell(WildSpell.ENCASE_STONE, player, level);
        if (cast) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215781_, SoundSource.PLAYERS, 1.5F, 1.0F);
        }
        return cast;
    }

    // ── Ring of Thorns ───────────────────────────────────────────────────────
    private static void castRingOfThorns(Level level, Player player) {
        BlockPos center = player.m_20183_();
        // A sweet berry bush state with its f_57244_ property set to 3. Every ring point receives
        // the same state.
        BlockState bush = Blocks.f_50685_.m_49966_().m_61124_(SweetBerryBushBlock.f_57244_, 3);

        // Midpoint circle of radius r; the seen-set drops points produced twice.
        // Each point is placed on the first solid ground from y+2 down to y-5.
        Set<Long> seen = new HashSet<>();
        List<int[]> ring = new ArrayList<>();
        int r = CursedSteelState.isActiveFor(player) ? 8 : 4;
        // Midpoint-circle setup: by starts at r and the decision value at 3 - 2r. For r = 4 the
        // octant points come out as (0,4), (1,4), (2,3), (3,3), after which bx passes by and the
        // loop stops.
        int by = r, bd = 3 - 2 * r;
        for (int bx = 0; bx <= by; bx++) {
            for (int[] p : new int[][] {{bx, by}, {-bx, by}, {bx, -by}, {-bx, -by},
                                        {by, bx}, {-by, bx}, {by, -bx}, {-by, -bx}}) {
                // Packs the two offsets, each shifted by 64, into separate 8-bit fields. With r at
                // most 8 the shifted values stay between 56 and 72, so distinct points never share
                // a key.
                long key = ((long) (p[0] + 64) << 8) | (p[1] + 64);
                // Mirroring produces repeats, such as (0,4) twice when bx is 0 and (3,3) twice on
                // the diagonal. The set keeps each point only once.
                if (seen.add(key)) ring.add(p);
            }
            if (bd < 0) bd += 4 * bx + 6;
            else { bd += 4 * (bx - by) + 10; by--; }
        }
        for (int[] off : ring) {
            // Scans from 2 above down to 5 below. A point with no suitable ground in that range
            // gets no bush, so the ring can have gaps.
            for (int dy = 2; dy >= -5; dy--) {
                BlockPos ground = center.m_7918_(off[0], dy, off[1]);
                BlockPos target = ground.m_7494_();
                // A bush is placed only where the lower cell passes the ground check and the cell
                // above it passes the replaceability check.
                if (level.m_8055_(ground).m_280296_() && level.m_8055_(target).m_247087_()) {
                    level.m_7731_(target, bush, 2);
                    break;
                }
            }
        }
        level.m_5594_(null, center, SoundEvents.f_12456_, SoundSource.PLAYERS, 1.5F, 0.8F);
    }

    // ── Summon Ore ───────────────────────────────────────────────────────────
    // Transient per-cast flag — set by Summon Ore, read in tryCast's cooldown block.
    private static boolean pendingSummonOreCooldownDouble = false;
    // ── Dripstone Collapse ───────────────────────────────────────────────────
    private static final double DRIPSTONE_COLLAPSE_RANGE = 30.0;

    private static boolean castSummonOre(Level level, Player player) {
        // Changing blocks needs a server level. On the client it returns false with no mana spent.
        if (!(level instanceof ServerLevel serverLevel)) return false;

        // Raycast to find the hit position and which stone type was struck.
        Vec3 eye  = player.m_146892_();
        Vec3 look = player.m_20154_();
        BlockPos hitPos = null;
        boolean deepslate = false;
        boolean netherrack = false;
        // Steps of a quarter block. Only the listed stone kinds stop the march, and any other
        // block is passed through, so the ray can reach stone behind dirt or glass.
        for (double d = 1.0; d <= 30.0; d += 0.25) {
            BlockPos bp = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(d)));
            Block b = level.m_8055_(bp).m_60734_();
            if (b == Blocks.f_50069_ || b == Blocks.f_50122_
                    || b == Blocks.f_50228_ || b == Blocks.f_50334_
                    || b == Blocks.f_152496_) {
                hitPos = bp; break;
            }
            // Marks the deepslate family, which picks the deepslate ore table and neighbour rule
            // below.
            if (b == Blocks.f_152550_ || b == Blocks.f_152551_) {
                hitPos = bp; deepslate = true; break;
            }
            // Marks netherrack, which picks the nether ore table and neighbour rule below.
            if (b == Blocks.f_50134_) {
                hitPos = bp; netherrack = true; break;
            }
        }
        if (hitPos == null) return false;

        Vec3 hitCenter = Vec3.m_82512_(hitPos);
        Vec3 dir = hitCenter.m_82546_(eye).m_82541_();
        double dist = eye.m_82554_(hitCenter);

        // Projectile particles from eyes to hit point.
        ParticleBatch itb = new ParticleBatch(serverLevel);
        // Particles every 0.3 blocks. About every third sample also adds a second particle type.
        for (double d = 0.5; d < dist; d += 0.3) {
            Vec3 p = eye.m_82549_(dir.m_82490_(d));
            itb.add(ParticleTypes.f_123809_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.08, 0.08, 0.08, 0.04);
            if ((int)(d / 0.3) % 3 == 0) {
                itb.add(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
            }
        }
        itb.send();

        // The Gambler's Tome — 70% chance to force a rare ore.
        boolean forcedRare = GamblerTomeCastState.isActive(player) && serverLevel.f_46441_.m_188500_() < 0.70;
        Block ore;
        // A forced rare ore matches the struck family, so nether hits get the nether rare ore and
        // deepslate hits get a deepslate rare ore.
        if (forcedRare && netherrack) {
            ore = Blocks.f_50722_;
        } else if (forcedRare && deepslate) {
            ore = serverLevel.f_46441_.m_188499_() ? Blocks.f_152474_ : Blocks.f_152479_;
        } else if (forcedRare) {
            ore = serverLevel.f_46441_.m_188499_() ? Blocks.f_50089_ : Blocks.f_50264_;
        } else if (netherrack) {
            // Nether roll: 49% / 49% / 2%.
            int roll = serverLevel.f_46441_.m_188503_(10000);
            if (roll < 4900) ore = Blocks.f_49998_;
            else if (roll < 9800) ore = Blocks.f_50331_;
            else ore = Blocks.f_50722_;
        } else if (deepslate) {
            // Weighted deepslate roll out of 14300.
            int roll = serverLevel.f_46441_.m_188503_(14300);
            if      (roll < 3000) ore = Blocks.f_152469_;
            else if (roll < 5000) ore = Blocks.f_152468_;
            else if (roll < 6500) ore = Blocks.f_152467_;
            else if (roll < 7500) ore = Blocks.f_152473_;
            else if (roll < 8300) ore = Blocks.f_152472_;
            else if (roll < 9800) ore = Blocks.f_152506_;
            else if (roll < 9900) ore = Blocks.f_152474_;
            else if (roll < 10000) ore = Blocks.f_152479_;
            else if (roll < 12500) ore = ModBlocks.FOSSIL_BLOCK.get();
            else                    ore = ModBlocks.DEEPSLATE_MANAITE_ORE.get();
        } else {
            // Weighted stone roll out of 15000.
            int roll = serverLevel.f_46441_.m_188503_(15000);
            if      (roll < 3000) ore = Blocks.f_49997_;
            else if (roll < 5000) ore = Blocks.f_49996_;
            else if (roll < 6500) ore = Blocks.f_49995_;
            else if (roll < 7500) ore = Blocks.f_50173_;
            else if (roll < 8300) ore = Blocks.f_50059_;
            else if (roll < 9800) ore = Blocks.f_152505_;
            else if (roll < 9900) ore = Blocks.f_50089_;
            else if (roll < 10000) ore = Blocks.f_50264_;
            else if (roll < 12500) ore = ModBlocks.FOSSIL_BLOCK.get();
            else if (roll < 14300)  ore = ModBlocks.MANAITE_ORE.get();
            else                    ore = ModBlocks.DRACOSITE_ORE.get();
        }
        // Under the Gambler's Tome a common ore doubles the cooldown and mana cost.
        if (GamblerTomeCastState.isActive(player)) {
            // The flag is set whenever the result is not rare, and the gamble is reported as won
            // exactly when it is rare. A forced rare roll therefore always wins and never doubles
            // the cost.
            pendingSummonOreCooldownDouble = !isRareOre(ore);
            GamblersFallacyState.reportGamble(player, isRareOre(ore));
        }

        // The struck block itself becomes the ore.
        level.m_7731_(hitPos, ore.m_49966_(), 3);

        // Cursed Steel Armor's High Focus — also place the ore in the first
        // adjacent block of the same stone family.
        if (CursedSteelState.isActiveFor(player)) {
            // Neighbours are checked in the enum's order, and only the first matching one
            // converts. At most two blocks change per cast.
            for (Direction face : Direction.values()) {
                BlockPos side = hitPos.m_121945_(face);
                Block s = level.m_8055_(side).m_60734_();
                boolean stoneNeighbour = netherrack
                        ? (s == Blocks.f_50134_)
                        : deepslate
                                ? (s == Blocks.f_152550_ || s == Blocks.f_152551_)
                                : (s == Blocks.f_50069_ || s == Blocks.f_50122_ || s == Blocks.f_50228_
                                        || s == Blocks.f_50334_ || s == Blocks.f_152496_);
                if (stoneNeighbour) {
                    level.m_7731_(side, ore.m_49966_(), 3);
                    break;
                }
            }
        }

        serverLevel.m_8767_(ParticleTypes.f_123810_,
                hitCenter.f_82479_, hitCenter.f_82480_, hitCenter.f_82481_, 25,
                0.4, 0.4, 0.4, 0.12);
        serverLevel.m_8767_(ParticleTypes.f_123809_,
                hitCenter.f_82479_, hitCenter.f_82480_, hitCenter.f_82481_, 20,
                0.5, 0.5, 0.5, 0.25);
        serverLevel.m_8767_(ParticleTypes.f_123771_,
                hitCenter.f_82479_, hitCenter.f_82480_, hitCenter.f_82481_, 8,
                0.3, 0.3, 0.3, 0.1);
        level.m_5594_(null, hitPos, SoundEvents.f_11887_, SoundSource.PLAYERS, 1.5F, 1.2F);
        level.m_5594_(null, hitPos, SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 0.75F);
        // The extra sound uses the same rare set that the Gambler's report and cost doubling use.
        if (isRareOre(ore)) {
            level.m_5594_(null, hitPos, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        return true;
    }

    private static boolean isRareOre(Block ore) {
        // The rare set is exactly the blocks that a forced rare roll can choose.
        return ore == Blocks.f_50722_
                || ore == Blocks.f_50264_ || ore == Blocks.f_152479_
                || ore == Blocks.f_50089_ || ore == Blocks.f_152474_;
    }

    private static boolean castEarthShot(Level level, Player player) {
        // Spawning needs a server level. The client gets false and pays nothing.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        // Picks along the look up to 7 blocks, ignoring fluids. Anything other than a block hit
        // refuses the cast.
        HitResult hit = player.m_19907_(7.0, 1.0f, false);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
        BlockHitResult blockHit = (BlockHitResult) hit;
        BlockPos targetPos = blockHit.m_82425_();
        BlockState targetState = level.m_8055_(targetPos);
        if (targetState.m_60795_()) return false;
        // Unbreakable blocks can't be thrown.
        if (targetState.m_60800_(level, targetPos) < 0) return false;
        // Blocks with block entities are refused so their contents aren't lost.
        if (level.m_7702_(targetPos) != null) return false;
        if (!SpellGriefing.mayAlter(level, player, targetPos)) return false;

        // The source block is removed before the projectile is created. The projectile carries the
        // state captured above, not whatever stands there now.
        level.m_7471_(targetPos, false);

        EarthShotEntity entity = ModEntities.EARTH_SHOT.get().m_20615_(serverLevel);
        if (entity == null) return false;
        // The entity starts from the original block position with its captured state, at the
        // caster's eye height minus half a block.
        entity.init(targetPos, targetState, player.m_20188_() - 0.5);
        // Damage multiplier, False God and Perfect Lie are snapshotted at release.
        entity.setFalseGodSnapshot(
                ModDamageSources.damageMultiplier() *
                CursedSteelState.damageFactorFor(player),
                FalseGodState.isActive(player));
        // Snapshotted so that a Perfect Lie guarantee active now still applies when the projectile
        // lands.
        entity.setPerfectLieSnapshot(PerfectLieState.isGuaranteedThisCast());
        // The caster's UUID lets the projectile credit the thrower after the cast has ended.
        entity.setCasterId(player.m_20148_());
        serverLevel.m_7967_(entity);
        level.m_5594_(null, targetPos, SoundEvents.f_12442_, SoundSource.BLOCKS, 1.5F, 0.6F);
        return true;
    }

    // ── Root Ascension ───────────────────────────────────────────────────────
    private static boolean castRootAscension(Level level, Player player) {
        // The trunk follows the body from MageEntity.bodyOf, which may differ from the player, so
        // position and grounding are read from it.
        LivingEntity body = MageEntity.bodyOf(player);
        if (!(level instanceof ServerLevel serverLevel)) return false;
        RandomSource rand = serverLevel.f_46441_;

        // A grounded caster grows the trunk from their feet; an airborne caster grows
        // it from the ground below, no higher than their own position.
        boolean grounded = body.m_20096_();
        BlockPos origin;
        if (grounded) {
            origin = body.m_20183_();
        } else {
            BlockPos groundPos = findGroundBelow(level, body.m_20183_());
            if (groundPos == null) return false;
            // The trunk starts in the cell just above the first solid ground beneath the airborne
            // body.
            origin = groundPos.m_7494_();
        }
        // The log type comes from the biome at the trunk's base, not at the caster.
        BlockState logState = getBiomeLog(serverLevel, origin).m_49966_();

        double cx = origin.m_123341_() + 0.5;
        double cz = origin.m_123343_() + 0.5;
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        // 13 to 17 layers normally, or 26 to 34 under Cursed Steel.
        int height = cursedSteel ? 26 + rand.m_188503_(9) : 13 + rand.m_188503_(5);
        double baseRadius = cursedSteel ? 2.0 : 1.0;
        if (!grounded) {
            // For example, a body at y 70 over ground at 64 gives origin 65 and reach 6, so the
            // trunk is at most 6 high and ends at y 70.
            int reach = body.m_20183_().m_123342_() - origin.m_123342_() + 1;
            height = Math.max(1, Math.min(height, reach));
        }

        // Trunk layers taper from baseRadius to zero while the center drifts in a
        // small random walk; occasional single-block knobs stick out to the side.
        double driftX = 0.0, driftZ = 0.0;
        double angle = rand.m_188500_() * Math.PI * 2.0;
        BlockPos top = null;
        for (int h = 0; h < height; h++) {
            // t runs from 0 at the base to 1 at the top. The max guard avoids dividing by zero
            // when the height is clamped to 1.
            double t = h / (double) Math.max(1, height - 1);
            // The radius shrinks linearly. With base 1 and height 13, it is 1.0 at the base, 0.5
            // halfway up and 0 at the top, where only the center block is placed.
            double radius = baseRadius * (1.0 - t);
            BlockPos center = new BlockPos(Mth.m_14107_(cx + driftX), origin.m_123342_() + h,
                    Mth.m_14107_(cz + driftZ));
            BlockState centerState = level.m_8055_(center);
            if (isVegetation(centerState)) {
                level.m_7471_(center, false);
                centerState = level.m_8055_(center);
            }
            // Stop growing once the trunk runs into a solid block.
            if (h > 0 && !centerState.m_60795_() && centerState.m_60819_().m_76178_()) break;

            // Radius 1 scans a 3 by 3 square. Even the diagonals, at about 1.41, pass the radius +
            // 0.5 test, so a full square base is possible before the rim thinning.
            int ir = (int) Math.ceil(radius);
            for (int dx = -ir; dx <= ir; dx++) {
                for (int dz = -ir; dz <= ir; dz++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > radius + 0.5) continue;
                    if (dist > 0.6 && rand.m_188500_() < 0.3) continue; // thin out the rim
                    BlockPos pos = center.m_7918_(dx, 0, dz);
                    BlockState existing = level.m_8055_(pos);
                    if (isVegetation(existing)) {
                        level.m_7471_(pos, false);
                        existing = level.m_8055_(pos);
                    }
                    // Solid blocks already there are not overwritten. Only air and cleared
                    // vegetation become log.
                    if (!existing.m_60795_() && existing.m_60819_().m_76178_()) continue;
                    level.m_7731_(pos, logState, 3);
                }
            }

            // From the third layer on, each layer has a one-in-four chance of a single knob in a
            // random horizontal direction, placed only into air.
            if (h > 1 && rand.m_188503_(4) == 0) {
                Direction dir = Direction.Plane.HORIZONTAL.m_235690_(rand);
                BlockPos knob = center.m_121945_(dir);
                if (level.m_8055_(knob).m_60795_()) {
                    level.m_7731_(knob, logState, 3);
                }
            }

            // The last layer that was actually processed. The lift and the particle count depend
            // on it.
            top = center;
            // The heading wanders by up to 0.8 radians per layer. The drift step falls from 0.4 at
            // the base to 0.2 at the top, and the offset is capped at 2.5 blocks each way.
            angle += (rand.m_188500_() - 0.5) * 1.6;
            double stepDrift = 0.4 * (1.0 - t * 0.5);
            driftX = Mth.m_14008_(driftX + Math.cos(angle) * stepDrift, -2.5, 2.5);
            driftZ = Mth.m_14008_(driftZ + Math.sin(angle) * stepDrift, -2.5, 2.5);
        }
        if (top == null) return false;

        // Only a grounded caster is lifted onto the top layer. An airborne caster stays where they
        // are.
        if (grounded) {
            body.m_6021_(top.m_123341_() + 0.5, top.m_123342_() + 1, top.m_123343_() + 0.5);
            body.m_183634_(); // reset fall distance at the new surface
        }
        // Sprout particles up the grown trunk.
        int grown = top.m_123342_() - origin.m_123342_() + 1;
        ParticleBatch ract = new ParticleBatch(serverLevel);
        for (int i = 0; i < grown; i++) {
            ract.add(ParticleTypes.f_175833_, origin.m_123341_() + 0.5, origin.m_123342_() + i, origin.m_123343_() + 0.5,
                    6, 0.3, 0.2, 0.3, 0.02);
        }
        ract.send();
        level.m_5594_(null, origin, SoundEvents.f_144176_, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.m_5594_(null, top, SoundEvents.f_12635_, SoundSource.PLAYERS, 1.5F, 0.9F);
        return true;
    }

    /**
     * First non-air block without fluid strictly below {@code start}, or null
     * when none is found above the world's minimum height.
     */
    @Nullable
    private static BlockPos findGroundBelow(Level level, BlockPos start) {
        // Works on a mutable copy and moves down before each check, so the start block itself is
        // never tested.
        BlockPos.MutableBlockPos pos = start.m_122032_();
        int minY = level.m_141937_();
        // The loop stops once the cursor reaches the minimum height, so that height is the lowest
        // block checked.
        while (pos.m_123342_() > minY) {
            pos.m_122173_(Direction.DOWN);
            BlockState s = level.m_8055_(pos);
            if (!s.m_60795_() && s.m_60819_().m_76178_()) {
                // Returns a copy separate from the moving cursor, so the caller's position cannot
                // change afterwards.
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Picks the trunk block for Root Ascension from the biome at {@code pos},
     * falling back to the default log.
     */
    private static Block getBiomeLog(ServerLevel level, BlockPos pos) {
        // A biome without a key falls back to the default log.
        var key = level.m_204166_(pos).m_203543_().orElse(null);
        if (key == null) return Blocks.f_49999_;
        // Biome keys are compared by identity against fixed groups. Any biome not listed gets the
        // default log at the end.
        if (key == Biomes.f_48203_) {
            return Blocks.f_220833_;
        }
        if (key == Biomes.f_48149_
                || key == Biomes.f_186762_) {
            return Blocks.f_50001_;
        }
        if (key == Biomes.f_48206_
                || key == Biomes.f_48152_
                || key == Biomes.f_186763_
                || key == Biomes.f_186764_
                || key == Biomes.f_186755_
                || key == Biomes.f_186756_
                || key == Biomes.f_186767_
                || key == Biomes.f_186766_) {
            return Blocks.f_50000_;
        }
        if (key == Biomes.f_48222_
                || key == Biomes.f_48197_
                || key == Biomes.f_186769_) {
            return Blocks.f_50002_;
        }
        if (key == Biomes.f_48157_
                || key == Biomes.f_48158_
                || key == Biomes.f_186768_) {
            return Blocks.f_50003_;
        }
        if (key == Biomes.f_48151_) {
            return Blocks.f_50004_;
        }
        if (key == Biomes.f_220595_) {
            return Blocks.f_220832_;
        }
        if (key == Biomes.f_271432_) {
            return Blocks.f_271170_;
        }
        if (key == Biomes.f_48200_) {
            return Blocks.f_50695_;
        }
        if (key == Biomes.f_48201_) {
            return Blocks.f_50686_;
        }
        if (key == Biomes.f_48209_) {
            return Blocks.f_50182_;
        }
        if (key == Biomes.f_48199_) {
            return Blocks.f_50451_;
        }
        if (key == Biomes.f_48175_) {
            return Blocks.f_50692_;
        }
        if (key == Biomes.f_48210_
                || key == Biomes.f_48164_
                || key == Biomes.f_48163_
                || key == Biomes.f_48165_
                || key == Biomes.f_48162_) {
            return Blocks.f_50490_;
        }
        return Blocks.f_49999_;
    }

    // ── Dripstone Collapse ───────────────────────────────────────────────────
    private static boolean castDripstoneCollapse(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return false;
        // Aims with the same beam test as Solidify and Crumble but reaches 30 blocks.
        LivingEntity target = getFirstBeamTarget(player, serverLevel, player.m_146892_(), player.m_20154_(), DRIPSTONE_COLLAPSE_RANGE);
        // Unlike Solidify and Crumble, a miss refuses the cast, so no mana or cooldown is spent.
        if (target == null) return false;

        // The grid centers on the block at the target's feet at the moment of casting. Nothing
        // tracks the target afterwards.
        BlockPos center = target.m_20183_();
        // 8x8 grid of falling pointed dripstone, 10 blocks above the target, that hurts entities it lands on.
        BlockState dripstone = Blocks.f_152588_.m_49966_()
                .m_61124_(PointedDripstoneBlock.f_154009_, Direction.DOWN)
                .m_61124_(PointedDripstoneBlock.f_154010_, DripstoneThickness.TIP);

        // dx and dz each run from -3 to 4, so 8 by 8 = 64 falling blocks, reaching one block
        // further on the positive sides.
        for (int dx = -3; dx <= 4; dx++) {
            for (int dz = -3; dz <= 4; dz++) {
                // Each falling block starts 10 blocks above its grid cell.
                BlockPos spawnPos = center.m_7918_(dx, 10, dz);
                BlockState spawnState = level.m_8055_(spawnPos);
                if (spawnState.m_60800_(level, spawnPos) < 0) continue;
                if (!spawnState.m_60795_() && !SpellGriefing.mayAlter(level, player, spawnPos)) continue;
                FallingBlockEntity fbe =
                        FallingBlockEntity.m_201971_(
                                level, spawnPos, dripstone);
                fbe.m_149656_(1.0F, 10);
                fbe.m_272001_();
            }
        }

        level.m_5594_(null, center, SoundEvents.f_144135_, SoundSource.PLAYERS, 1.5F, 0.8F);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The element-restriction line always comes first, before either the empty notice or the
        // spell list.
        tooltip.add(Component.m_237115_("item.goldswands.earth_tome.element_restriction").m_130940_(ChatFormatting.DARK_GREEN));
        List<String> spells = getLearnedSpells(stack);
        if (spells.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.earth_tome.empty").m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            // The stored index is used only for highlighting. A stale index past the end leaves
            // every row gray.
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237115_("item.goldswands.earth_tome.spells_header").m_130940_(ChatFormatting.DARK_GREEN));
            for (int i = 0; i < spells.size(); i++) {
                // A blank-spell name is preferred. Otherwise the key is parsed as an item id, and
                // a key that does not parse or names no item is shown as its raw string.
                Component blank = BlankSpellUtil.resolveName(spells.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    ResourceLocation bookRl = ResourceLocation.m_135820_(spells.get(i));
                    Item item = bookRl != null && ForgeRegistries.ITEMS.containsKey(bookRl) ? ForgeRegistries.ITEMS.getValue(bookRl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(spells.get(i));
                }
                // The selected row gets a "» " prefix in yellow. Other rows get two spaces and
                // gray, so the names line up.
                ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
                tooltip.add((i == selected
                        ? Component.m_237113_("» ").m_7220_(name)
                        : Component.m_237113_("  ").m_7220_(name))
                        .m_130940_(fmt));
            }
        }
    }
}
