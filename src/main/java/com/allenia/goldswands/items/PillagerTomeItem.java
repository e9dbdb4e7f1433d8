/*
 * Implements a single-item spell book that stores its learned spell keys, the selected index and a
 * last-cast game time per spell in the stack's tag data. withSpellAdded and canLearnMore handle
 * learning. tryCast and tryCastAsForeignDelegate resolve the selected key and either dispatch to
 * one of seven native casters or pass any other key to ForeignSpellRegistry. Most native casters
 * run in the same order: server-level guard, cooldown check against the stored cast time, mana
 * check, mana spend, recording the cast time, then the effect. Summon Vexes takes its cooldown
 * from VexEvents instead, and Evoker Fangs needs a target before it pays anything. The tooltip
 * lists the learned spells and marks the selected one.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MirrorCloneEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.PillagerShotEntity;
import com.allenia.goldswands.entity.VexEvents;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Spell book for the Pillager. Holds up to 15 learned spells.
 *
 * Native spells
 * -------------
 *   Pillage Shot   (goldswands:pillage_shot)   — fires a shot at a target
 *                                                within 30 blocks.
 *   Summon Axe     (goldswands:summon_axe)     — puts an axe in the player's
 *                                                inventory (dropped if full).
 *   Ravage Nature  (goldswands:ravage_nature)  — breaks nearby leaf blocks.
 *   Summon Vexes   (goldswands:summon_vexes)   — summons vexes only when no
 *                                                living vexes remain.
 *   Evoker Fangs   (goldswands:evoker_fangs)   — summons evoker fangs toward
 *                                                the Pillage Shot target.
 *   Illusion       (goldswands:illusion)       — invisibility plus three decoy
 *                                                mirror clones.
 *   Visions of Evil (goldswands:visions_of_evil) - grants Bad Omen.
 *
 * Any other learned key is cast through ForeignSpellRegistry.
 */
public class PillagerTomeItem extends Item {

    /**
     * A list of spell key strings in learned order; positions in this list are what TAG_SELECTED
     * indexes.
     */
    private static final String TAG_SPELLS    = "LearnedSpells";
    private static final String TAG_SELECTED  = "SelectedSpell";
    /**
     * A compound keyed by spell key, each entry holding the game time of that spell's last cast
     * from this stack; an absent entry reads as 0.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";
    /**
     * Enforced only through canLearnMore; withSpellAdded itself appends past this limit.
     */
    public  static final int    MAX_SPELLS     = 15;

    public static final String PILLAGE_SHOT_KEY =
            "goldswands:pillage_shot";
    public static final String SUMMON_AXE_KEY =
            "goldswands:summon_axe";
    public static final String RAVAGE_NATURE_KEY =
            "goldswands:ravage_nature";
    public static final String SUMMON_VEXES_KEY =
            "goldswands:summon_vexes";
    public static final String EVOKER_FANGS_KEY =
            "goldswands:evoker_fangs";
    public static final String ILLUSION_KEY =
            "goldswands:illusion";
    public static final String VISIONS_OF_EVIL_KEY =
            "goldswands:visions_of_evil";

    /**
     * Base costs and cooldowns in ticks. A native cast through tryCast pays half the cost, rounded
     * up, so 15 becomes 8 and 2 becomes 1.
     */
    private static final int    PILLAGE_SHOT_MANA_COST        = 2;
    private static final int    PILLAGE_SHOT_COOLDOWN_TICKS   = 25;
    private static final double PILLAGE_SHOT_RANGE            = 30.0;
    private static final int    SUMMON_AXE_MANA_COST          = 10;
    private static final int    SUMMON_AXE_COOLDOWN_TICKS     = 600;
    private static final int    RAVAGE_NATURE_MANA_COST       = 3;
    private static final int    RAVAGE_NATURE_COOLDOWN_TICKS  = 60;
    /**
     * Radius in blocks around the player's block position, doubled to 30 while CursedSteelState is
     * active for the player.
     */
    private static final double RAVAGE_NATURE_RADIUS          = 15.0D;
    private static final int    SUMMON_VEXES_MANA_COST        = 20;
    private static final int    SUMMON_VEXES_COOLDOWN_TICKS   = 1200;
    private static final int    EVOKER_FANGS_MANA_COST        = 15;
    private static final int    EVOKER_FANGS_COOLDOWN_TICKS   = 300;
    private static final int    ILLUSION_MANA_COST            = 30;
    private static final int    ILLUSION_COOLDOWN_TICKS       = 900;
    private static final int    ILLUSION_DURATION_TICKS       = 200;
    private static final int    ILLUSION_DECOY_COUNT          = 3;
    private static final int    VISIONS_OF_EVIL_MANA_COST     = 10;
    private static final int    VISIONS_OF_EVIL_COOLDOWN_TICKS = 1200;
    /**
     * Evaluates to 120,000 ticks.
     */
    private static final int    BAD_OMEN_DURATION_TICKS       = 2 * 60 * 1_000;
    /**
     * Caps the Bad Omen amplifier reached by repeated casts; the amplifier runs from 0 to 4, so at
     * most five levels.
     */
    private static final int    BAD_OMEN_MAX_AMPLIFIER        = 4;

    public PillagerTomeItem() {
        // Limits the tome to a stack size of 1, so tag data such as cooldowns belongs to exactly
        // one book.
        super(new Item.Properties().m_41487_(1));
    }

    // ── Spell list ─────────────────────────────────────────────────────────────

    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        // A stack without tag data has learned nothing, so an empty mutable list is returned
        // rather than null.
        if (!stack.m_41782_()) return result;
        // 8 = string tag type
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        // Copies the stored strings into a fresh list, so callers can read or change it without
        // touching the stack's tag.
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Learned spells are compared by the spell item's registry key string, the same form
        // withSpellAdded stores.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        // With no tag, and with no stored value, the index is 0, so the first learned spell is
        // selected by default.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // Works on a copy and returns it, leaving the passed tome unchanged; the caller must put
        // the returned stack in place.
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        // Uses the create-if-missing tag accessor, so a tome that has never held data gets a tag
        // here.
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        // Appends without checking for an existing copy of the key or for MAX_SPELLS, so
        // duplicates and a sixteenth entry are both possible through this method.
        list.add(StringTag.m_129297_(key));
        // The list is written back under the same key so the new entry is stored even when the
        // list was freshly created for a missing tag.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    public static boolean isNativeKey(String key) {
        // Exactly the seven keys handled by castSelected's own branches; anything else is treated
        // as foreign by cooldown lookup and casting.
        return PILLAGE_SHOT_KEY.equals(key)
                || SUMMON_AXE_KEY.equals(key)
                || RAVAGE_NATURE_KEY.equals(key)
                || SUMMON_VEXES_KEY.equals(key)
                || EVOKER_FANGS_KEY.equals(key)
                || ILLUSION_KEY.equals(key)
                || VISIONS_OF_EVIL_KEY.equals(key);
    }

    // ── Mana costs ─────────────────────────────────────────────────────────────

    public static int getManaCost(String spellKey) {
        // Base cost before any halving; keys outside the seven native ones fall through to
        // ForeignSpellRegistry.
        return switch (spellKey) {
            case PILLAGE_SHOT_KEY    -> PILLAGE_SHOT_MANA_COST;
            case SUMMON_AXE_KEY      -> SUMMON_AXE_MANA_COST;
            case RAVAGE_NATURE_KEY   -> RAVAGE_NATURE_MANA_COST;
            case SUMMON_VEXES_KEY    -> SUMMON_VEXES_MANA_COST;
            case EVOKER_FANGS_KEY    -> EVOKER_FANGS_MANA_COST;
            case ILLUSION_KEY        -> ILLUSION_MANA_COST;
            case VISIONS_OF_EVIL_KEY -> VISIONS_OF_EVIL_MANA_COST;
            // The whole key string decides the case, so a native key with different spelling or
            // case is priced as foreign.
            default                  -> ForeignSpellRegistry.getManaCost(spellKey);
        };
    }

    public static int getSpellCooldown(String spellKey) {
        return switch (spellKey) {
            case PILLAGE_SHOT_KEY    -> PILLAGE_SHOT_COOLDOWN_TICKS;
            case SUMMON_AXE_KEY      -> SUMMON_AXE_COOLDOWN_TICKS;
            case RAVAGE_NATURE_KEY   -> RAVAGE_NATURE_COOLDOWN_TICKS;
            case SUMMON_VEXES_KEY    -> SUMMON_VEXES_COOLDOWN_TICKS;
            case EVOKER_FANGS_KEY    -> EVOKER_FANGS_COOLDOWN_TICKS;
            case ILLUSION_KEY        -> ILLUSION_COOLDOWN_TICKS;
            case VISIONS_OF_EVIL_KEY -> VISIONS_OF_EVIL_COOLDOWN_TICKS;
            default -> ForeignSpellRegistry.getSpellCooldown(spellKey);
        };
    }

    /**
     * Returns 0 when the stack has no tag, which the tooltip or UI can treat as ready.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (!stack.m_41782_()) return 0L;
        // Foreign spells read their own cooldown data from the same tag through
        // ForeignSpellRegistry, not from TAG_COOLDOWNS.
        if (!isNativeKey(spellKey)) {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
        }
        // Summon Vexes keeps no entry in TAG_COOLDOWNS, so this lookup always reports it as ready;
        // its real gate is VexEvents' cooldown end.
        if (SUMMON_VEXES_KEY.equals(spellKey)) return 0L;
        int max = getSpellCooldown(spellKey);
        if (max <= 0) return 0L;
        // A spell never cast reads as last cast at tick 0, so for any game time well past its
        // cooldown it counts as ready.
        long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        // The remaining time is left to CooldownSpeed, which gets the raw cooldown length and cast
        // time.
        return CooldownSpeed.remainingTicks(now, lastCast, max);
    }

    public static void resetCooldowns(ItemStack stack) {
        // Removes the whole cooldown compound, making every native spell ready; foreign cooldown
        // data and the Summon Vexes end time are not touched here.
        if (!stack.m_41782_()) return;
        if (stack.m_41783_().m_128441_(TAG_COOLDOWNS)) {
            stack.m_41783_().m_128473_(TAG_COOLDOWNS);
        }
    }

    // ── Right-click ────────────────────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returns the held stack with no spell cast; casting happens only through tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    // ── Spell casting ──────────────────────────────────────────────────────────

    @Nullable
    private static String getSelectedSpellKey(ItemStack stack) {
        // The stored index is not clamped when spells are added, so it is checked against the
        // current list here.
        List<String> learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        // An empty list or an out-of-range index, such as 3 with only two spells learned, yields
        // null and castSelected does nothing.
        if (learned.isEmpty() || idx < 0 || idx >= learned.size()) return null;
        return learned.get(idx);
    }

    /** Server-side: cast the currently selected spell if it is off cooldown. */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // The begin and end calls bracket the cast, and the finally block ensures endSpellCast
        // runs even if the cast throws.
        ModEffectStacking.beginSpellCast();
        try {
            // Passing true enables the half-mana bonus for native spells.
            castSelected(level, player, stack, true);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    /**
     * Casts from a stack built by the caller without the half-mana bonus and without the
     * ModEffectStacking begin and end calls that tryCast adds.
     */
    public static void tryCastAsForeignDelegate(Level level, Player player, ItemStack syntheticStack) {
        castSelected(level, player, syntheticStack, false);
    }

    private static void castSelected(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        // Nothing is started when no spell is selected, so SpellDamageState.beginCast runs only
        // for a real cast attempt.
        String spellKey = getSelectedSpellKey(stack);
        if (spellKey == null) return;
        // Called before dispatch, even if the chosen caster later returns early on cooldown or
        // mana.
        SpellDamageState.beginCast(player);

        if (PILLAGE_SHOT_KEY.equals(spellKey)) {
            tryCastPillageShot(level, player, stack, allowNativeBonus);
        } else if (SUMMON_AXE_KEY.equals(spellKey)) {
            tryCastSummonAxe(level, player, stack, allowNativeBonus);
        } else if (RAVAGE_NATURE_KEY.equals(spellKey)) {
            tryCastRavageNature(level, player, stack, allowNativeBonus);
        } else if (SUMMON_VEXES_KEY.equals(spellKey)) {
            tryCastSummonVexes(level, player, allowNativeBonus);
        } else if (EVOKER_FANGS_KEY.equals(spellKey)) {
            tryCastEvokerFangs(level, player, stack, allowNativeBonus);
        } else if (ILLUSION_KEY.equals(spellKey)) {
            tryCastIllusion(level, player, stack, allowNativeBonus);
        } else if (VISIONS_OF_EVIL_KEY.equals(spellKey)) {
            tryCastVisionsOfEvil(level, player, stack, allowNativeBonus);
        } else {
            // Foreign spells get the stack's tag, created if missing, and never receive
            // allowNativeBonus, so they are not halved here.
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        }
    }

    // Native casts from the tome cost half (rounded up)
    private static int nativeManaCost(String spellKey) {
        // Adding 1 before integer division rounds odd costs up: 3 gives (3+1)/2 = 2, 30 gives 15.
        return (getManaCost(spellKey) + 1) / 2;
    }

    private static int spellManaCost(String spellKey, boolean allowNativeBonus) {
        // The bonus flag chooses between the halved and full cost for every native caster.
        return allowNativeBonus ? nativeManaCost(spellKey) : getManaCost(spellKey);
    }

    // ── Pillage Shot ───────────────────────────────────────────────────────────

    private static void tryCastPillageShot(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        // Client-side calls exit before any cooldown, mana or tag change.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The level's game time is both the cooldown clock and the value written as the last cast.
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(PILLAGE_SHOT_KEY), PILLAGE_SHOT_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(PILLAGE_SHOT_KEY, allowNativeBonus);
        // If mana is short nothing changes: no cost, no cooldown, no shot.
        if (!ManaEvents.hasMana(player, cost)) return;

        // Mana is spent and the cast time stored before the shot exists, so a cast is charged even
        // if the target search finds nobody.
        ManaEvents.useMana(player, cost);
        cooldowns.m_128356_(PILLAGE_SHOT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        // Target may be null when nothing is in range
        LivingEntity target = findPillageShotTarget(player, serverLevel);

        // The shot is given the target, possibly null, alongside the launch direction set on the
        // next line.
        PillagerShotEntity shot = new PillagerShotEntity(level, player, target);
        // Launches from the player's facing with speed 3.0 and zero inaccuracy.
        shot.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 3.0F, 0.0F);
        serverLevel.m_7967_(shot);

        serverLevel.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Nearest entity along the look ray, otherwise the nearest living entity within range. */
    @Nullable
    private static LivingEntity findPillageShotTarget(Player player, ServerLevel level) {
        // The ray runs from the player's eye 30 blocks along the look vector.
        Vec3 start = player.m_146892_();
        Vec3 end   = start.m_82549_(player.m_20154_().m_82490_(PILLAGE_SHOT_RANGE));
        // Entities hit by the ray come first; among them the one with the smallest squared
        // distance from the eye wins.
        List<LivingEntity> beamTargets = FireTomeItem.getBeamTargets(player, level, start, end);
        if (!beamTargets.isEmpty()) {
            return beamTargets.stream()
                    .min(Comparator.comparingDouble(entity -> entity.m_20238_(start)))
                    .orElse(null);
        }
        // Fallback search area is the player's bounding box grown by 30 on each side, a box rather
        // than a sphere, excluding the caster and entities that are not alive; the nearest by
        // m_20280_ wins.
        return level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(PILLAGE_SHOT_RANGE)).stream()
                .filter(e -> e != player && e.m_6084_())
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElse(null);
    }

    // ── Summon Axe ─────────────────────────────────────────────────────────────

    private static void tryCastSummonAxe(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        // Follows the same guard, cooldown, mana and cast-time order as Pillage Shot.
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SUMMON_AXE_KEY), SUMMON_AXE_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(SUMMON_AXE_KEY, allowNativeBonus);
        if (!ManaEvents.hasMana(player, cost)) return;

        ManaEvents.useMana(player, cost);
        cooldowns.m_128356_(SUMMON_AXE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        // The axe type depends on whether CursedSteelState is active for the player when cast.
        ItemStack axe = new ItemStack(
            CursedSteelState.isActiveFor(player) ? Items.f_42391_ : Items.f_42386_);
        // If the inventory cannot take the axe, it is dropped instead so the cast never loses it.
        if (!player.m_150109_().m_36054_(axe)) {
            player.m_36176_(axe, false);
        }

        serverLevel.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // ── Ravage Nature ──────────────────────────────────────────────────────────

    private static void tryCastRavageNature(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(RAVAGE_NATURE_KEY), RAVAGE_NATURE_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(RAVAGE_NATURE_KEY, allowNativeBonus);
        if (!ManaEvents.hasMana(player, cost)) return;

        ManaEvents.useMana(player, cost);
        cooldowns.m_128356_(RAVAGE_NATURE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        // The effect runs only after mana and cooldown are settled.
        castRavageNature(serverLevel, player);
    }

    private static void castRavageNature(ServerLevel level, Player player) {
        var center = player.m_20183_();
        // Example: normal radius 15 gives a squared limit of 225; with cursed steel the radius is
        // 30 and the limit 900.
        double ravageRadius = CursedSteelState.isActiveFor(player) ? RAVAGE_NATURE_RADIUS * 2.0D
                : RAVAGE_NATURE_RADIUS;
        // Truncated to whole blocks to bound a cube search; the squared check below trims it to a
        // sphere.
        int radius = (int) ravageRadius;
        double radiusSqr = ravageRadius * ravageRadius;

        // Scans every block in the cube, 31 per side at radius 15 (29,791 positions) or 61 per
        // side at 30.
        for (var pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -radius, -radius),
                center.m_7918_(radius, radius, radius))) {
            // Squared distance against the squared radius avoids a square root per block; corner
            // blocks of the cube are skipped here.
            if (center.m_123331_(pos) > radiusSqr) continue;
            var state = level.m_8055_(pos);
            if (state.m_60734_() instanceof LeavesBlock) {
                // Only leaves blocks are destroyed, with drops, credited to the player; a separate
                // copy of the position is passed to the destroy call.
                level.m_46953_(pos.m_7949_(), true, player);
            }
        }

        level.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12363_, SoundSource.PLAYERS, 1.5f, 1.0f);
    }

    // ── Summon Vexes ───────────────────────────────────────────────────────────

    private static void tryCastSummonVexes(Level level, Player player, boolean allowNativeBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Refuses to cast while any of this player's vexes are still alive, before checking
        // cooldown or mana.
        if (VexEvents.hasLivingVexes(serverLevel, player)) return;
        // The cooldown is read as an end time from VexEvents, not from the stack, so it follows
        // the player across tomes.
        if (!CooldownSpeed.isReadyByEnd(level.m_46467_(), VexEvents.getCooldownEnd(player), SUMMON_VEXES_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(SUMMON_VEXES_KEY, allowNativeBonus);
        if (!ManaEvents.hasMana(player, cost)) return;

        ManaEvents.useMana(player, cost);
        // No cooldown is written to the stack here; only mana is spent before summoning.
        VexEvents.summon(serverLevel, player);
    }

    // ── Evoker Fangs ───────────────────────────────────────────────────────────

    private static void tryCastEvokerFangs(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(EVOKER_FANGS_KEY), EVOKER_FANGS_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(EVOKER_FANGS_KEY, allowNativeBonus);
        if (!ManaEvents.hasMana(player, cost)) return;

        // A null target aborts after the mana check but before spending, so a cast with nobody in
        // range costs nothing and starts no cooldown.
        LivingEntity target = findPillageShotTarget(player, serverLevel);
        if (target == null) return;

        // Mana and cast time are committed only once a target is known.
        ManaEvents.useMana(player, cost);
        cooldowns.m_128356_(EVOKER_FANGS_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        castEvokerFangs(serverLevel, player, target);
    }

    private static void castEvokerFangs(ServerLevel level, Player player, LivingEntity target) {
        // Ground search spans from the lower feet height to one block above the higher, so fangs
        // can land on slopes between caster and target.
        double minY = Math.min(target.m_20186_(), player.m_20186_());
        // The extra 1.0 lets the downward search start a block above the higher entity.
        double maxY = Math.max(target.m_20186_(), player.m_20186_()) + 1.0D;
        // Yaw is the horizontal angle from player to target and steers both ring start and line
        // direction.
        float yaw   = (float) Mth.m_14136_(
                target.m_20189_() - player.m_20189_(),
                target.m_20185_() - player.m_20185_());

        // Close target: two rings around the player; otherwise a line toward the target
        if (player.m_20280_(target) < 9.0D) {
            // Five fangs at radius 1.5, each 0.4π apart, which covers a full turn, all with no
            // warmup.
            for (int i = 0; i < 5; i++) {
                float angle = yaw + i * (float) Math.PI * 0.4F;
                spawnFangs(level, player,
                        player.m_20185_() + Mth.m_14089_(angle) * 1.5D,
                        player.m_20189_() + Mth.m_14031_(angle) * 1.5D,
                        minY, maxY, angle, 0);
            }

            // Eight fangs at radius 2.5, π/4 apart and offset from the inner ring, with warmup 3
            // so they follow the first ring.
            for (int k = 0; k < 8; k++) {
                float angle = yaw + k * (float) Math.PI * 2.0F / 8.0F + 1.25663706144F;
                spawnFangs(level, player,
                        player.m_20185_() + Mth.m_14089_(angle) * 2.5D,
                        player.m_20189_() + Mth.m_14031_(angle) * 2.5D,
                        minY, maxY, angle, 3);
            }
        } else {
            // Sixteen fangs in a straight line toward the target; warmup equals the step index, so
            // they fire in sequence outward.
            for (int l = 0; l < 16; l++) {
                // Distances run from 1.25 for the first fang to 20.0 for the sixteenth.
                double dist = 1.25D * (l + 1);
                spawnFangs(level, player,
                        player.m_20185_() + Mth.m_14089_(yaw) * dist,
                        player.m_20189_() + Mth.m_14031_(yaw) * dist,
                        minY, maxY, yaw, l);
            }
        }
    }

    private static void spawnFangs(ServerLevel level, Player player, double x, double z,
                                   double minY, double maxY, float yaw, int warmup) {
        // The search starts at the block containing maxY and moves down one block per step.
        BlockPos pos = BlockPos.m_274561_(x, maxY, z);
        boolean foundGround = false;
        double surfaceOffset = 0.0D;

        // Walk down from maxY to find a solid surface to place the fangs on
        do {
            BlockPos below = pos.m_7495_();
            var state = level.m_8055_(below);
            // Ground is a block whose top face is sturdy; the fang sits in the space above it.
            if (state.m_60783_(level, below, Direction.UP)) {
                // If that space holds a partial block, the fang is lifted to the top of its
                // collision shape instead of the block floor.
                if (!level.m_46859_(pos)) {
                    VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
                    if (!shape.m_83281_()) {
                        surfaceOffset = shape.m_83297_(Direction.Axis.Y);
                    }
                }
                foundGround = true;
                break;
            }
            // Example: minY 64.0 and maxY 66.0 test the block below y 66, 65, 64 and 63, then stop
            // when y reaches 62.
            pos = pos.m_7495_();
        } while (pos.m_123342_() >= Mth.m_14107_(minY) - 1);

        // If no ground turns up in that span, for instance over a drop, this position gets no
        // fang.
        if (foundGround) {
            level.m_7967_(new EvokerFangs(level, x, pos.m_123342_() + surfaceOffset, z, yaw, warmup, player));
        }
    }

    private static void tryCastIllusion(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ILLUSION_KEY), ILLUSION_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(ILLUSION_KEY, allowNativeBonus);
        if (!ManaEvents.hasMana(player, cost)) return;

        ManaEvents.useMana(player, cost);
        cooldowns.m_128356_(ILLUSION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        // Invisibility goes through ModEffectStacking under its own key, lasting 200 ticks with
        // its visual flags off.
        ModEffectStacking.grant(player, "pillager_tome_illusion_invisibility",
                new MobEffectInstance(MobEffects.f_19609_, ILLUSION_DURATION_TICKS, 0, false, false, false));

        // Each decoy is built, copied from the player, placed and limited to 200 ticks before
        // being added to the level.
        for (int i = 0; i < ILLUSION_DECOY_COUNT; i++) {
            MirrorCloneEntity decoy = ModEntities.MIRROR_CLONE.get().m_20615_(serverLevel);
            // A failed entity creation just skips that decoy, so fewer than three can appear.
            if (decoy == null) continue;

            // Random offsets fall in [-2, 2) blocks on each horizontal axis; a roll of 0.9 gives
            // (0.9 - 0.5) * 4 = 1.6.
            double offsetX = (player.m_217043_().m_188500_() - 0.5D) * 4.0D;
            double offsetZ = (player.m_217043_().m_188500_() - 0.5D) * 4.0D;
            // Copies the player's look before the position is set, so the placement below decides
            // where the decoy stands.
            decoy.copyFrom(player);
            decoy.m_7678_(player.m_20185_() + offsetX, player.m_20186_(), player.m_20189_() + offsetZ,
                    player.m_146908_(), 0.0F);
            decoy.makeDecoyOnly(ILLUSION_DURATION_TICKS);
            serverLevel.m_7967_(decoy);
        }

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12054_, SoundSource.PLAYERS, 1.0f, 1.0f);
        serverLevel.m_8767_(ParticleTypes.f_123762_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                20, 0.3D, 0.6D, 0.3D, 0.02D);
    }

    private static void tryCastVisionsOfEvil(Level level, Player player, ItemStack stack, boolean allowNativeBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(VISIONS_OF_EVIL_KEY),
                VISIONS_OF_EVIL_COOLDOWN_TICKS)) {
            return;
        }

        int cost = spellManaCost(VISIONS_OF_EVIL_KEY, allowNativeBonus);
        if (!ManaEvents.hasMana(player, cost)) return;

        ManaEvents.useMana(player, cost);
        cooldowns.m_128356_(VISIONS_OF_EVIL_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        // Each cast raises Bad Omen by one level: no effect gives 0, an existing amplifier of 2
        // gives 3.
        int amplifier = 0;
        MobEffectInstance existing = player.m_21124_(MobEffects.f_19594_);
        if (existing != null) {
            amplifier = existing.m_19564_() + 1;
        }
        // Clamping keeps repeated casts at 4; an existing amplifier of 4 would give 5 but stays 4.
        amplifier = Mth.m_14045_(amplifier, 0, BAD_OMEN_MAX_AMPLIFIER);

        // The old effect is removed first so the new instance, with its new amplifier and full
        // duration, is applied fresh rather than combined with the old one.
        if (existing != null) {
            player.m_6234_(MobEffects.f_19594_);
        }
        // Bad Omen is added with 120,000 ticks and only the last display flag on.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19594_,
                BAD_OMEN_DURATION_TICKS, amplifier, false, false, true));
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12049_, SoundSource.PLAYERS, 1.5f, 0.8f);
        serverLevel.m_8767_(ParticleTypes.f_123771_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                20, 0.3D, 0.6D, 0.3D, 0.02D);
    }

    // ── Tooltip ────────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The mana bonus line is shown on every tome, even an empty one.
        tooltip.add(Component.m_237115_("item.goldswands.pillager_tome.mana_bonus")
                .m_130940_(ChatFormatting.DARK_PURPLE));

        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.pillager_tome.empty")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237110_(
                    "item.goldswands.pillager_tome.spells_header",
                    learned.size(), MAX_SPELLS)
                    .m_130940_(ChatFormatting.GOLD));
            // Each learned key gets its own line; the header shows the count against MAX_SPELLS,
            // such as 3/15.
            for (int i = 0; i < learned.size(); i++) {
                // BlankSpellUtil is tried first; its name, when non-null, takes priority over any
                // registry item name.
                var blank = BlankSpellUtil.resolveName(learned.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    // An unparsable key yields null, and a key not in the item registry falls back
                    // to showing the raw key text.
                    var rl = ResourceLocation.m_135820_(learned.get(i));
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
                }
                // The selected entry is yellow with a "» " prefix; others get two spaces to keep
                // the names lined up.
                ChatFormatting fmt = (i == selected)
                        ? ChatFormatting.YELLOW : ChatFormatting.DARK_PURPLE;
                tooltip.add((i == selected
                        ? Component.m_237113_("» ").m_7220_(name)
                        : Component.m_237113_("  ").m_7220_(name))
                        .m_130940_(fmt));
            }
        }
    }
}
