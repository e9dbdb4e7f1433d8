/*
 * Adds a chance of bonus loot when an amulet wearer mines a stone-like block that their held tool
 * can harvest. Both entry points, the BreakEvent listener and onAbilityBreak for breaks done by
 * abilities, pass the same applies check and then call rollBonus once per block. rollBonus tries
 * the rare table first, then a weighted common pool of XP or tag-drawn materials. An item result
 * is dropped at the block; an XP result is either added to the event's drop or spawned as orbs.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MiningAmulet {

    /** Probability of each rare bonus per mined stone-like block. */
    private static final float DIAMOND = 0.005f;
    private static final float EMERALD = 0.005f;
    private static final float NETHERITE_SCRAP = 0.0005f;
    private static final float NETHERITE_INGOT = 0.00005f;

    /** Tiered common pool weights (sum = 100). */
    private static final int W_XP = 40;
    private static final int W_NUGGET = 30;
    private static final int W_RAW = 12;
    private static final int W_INGOT = 8;
    private static final int W_MODDED = 10;

    /** goldswands materials for the modded pool. */
    private static final List<String> GOLDSWANDS_MATERIALS = List.of(
            "manaite",
            "raw_ironbark",
            "raw_dracosite",
            "sky_shard",
            "ironbark_ingot",
            "refined_manaite_ingot");

    /**
     * Block tags that isStoneLike checks in order; a block carrying any one of them counts as
     * stone-like.
     */
    private static final List<TagKey<Block>> STONE_TAGS = List.of(
            BlockTags.f_13061_,
            BlockTags.f_13062_,
            BlockTags.f_144266_,
            BlockTags.f_144267_,
            Tags.Blocks.STONE,
            Tags.Blocks.COBBLESTONE,
            Tags.Blocks.NETHERRACK,
            Tags.Blocks.END_STONES,
            Tags.Blocks.SANDSTONE);

    /**
     * Single blocks that count as stone-like even without any of STONE_TAGS; isStoneLike checks
     * them before the tags.
     */
    private static final Set<Block> EXTRA_STONE = Set.of(
            Blocks.f_50259_,
            Blocks.f_152497_,
            Blocks.f_152537_,
            Blocks.f_152597_,
            Blocks.f_152551_);

    private MiningAmulet() {
    }

    private static boolean isStoneLike(BlockState state) {
        if (EXTRA_STONE.contains(state.m_60734_())) {
            return true;
        }
        for (TagKey<Block> tag : STONE_TAGS) {
            if (state.m_204336_(tag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean applies(Player player, BlockState state) {
        // Bails for a null player or when either m_7500_ or m_5833_ is true, so those players
        // never get a bonus.
        if (player == null || player.m_7500_() || player.m_5833_()) {
            return false;
        }
        if (!AmuletSlot.isWearing(player, ModItems.MINING_AMULET.get())) {
            return false;
        }
        // Normal mining only — bail when the tool can't even harvest the block (wrong tool).
        return isStoneLike(state) && player.m_36298_(state);
    }

    /**
     * LOWEST priority lets every other listener cancel the break first, and the isCanceled check
     * then skips breaks that will not happen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Also returns for levels that are not a Level and whenever f_46443_ is set, so bonuses
        // are only rolled where that flag is clear.
        if (event.isCanceled() || !(event.getLevel() instanceof Level level) || level.f_46443_) {
            return;
        }
        if (!applies(event.getPlayer(), event.getState())) {
            return;
        }
        // Bonus XP is added onto the event's own amount so it is released with the block's normal
        // XP; an item bonus was already dropped inside rollBonus.
        int xp = rollBonus(level, event.getPos());
        if (xp > 0) {
            event.setExpToDrop(event.getExpToDrop() + xp);
        }
    }

    /** Hook for abilities that break blocks outside the vanilla BreakEvent. */
    public static void onAbilityBreak(Level level, Player player, BlockPos pos, BlockState state) {
        // Ability code must call this itself for each block it breaks, because no BreakEvent is
        // fired to carry the XP; without the call, ability mining gives no bonus.
        if (level.f_46443_ || !applies(player, state)) {
            return;
        }
        int xp = rollBonus(level, pos);
        // With no event to carry the XP, orbs are spawned at the block centre here, and only when
        // the level is a ServerLevel.
        if (xp > 0 && level instanceof ServerLevel serverLevel) {
            ExperienceOrb.m_147082_(serverLevel, Vec3.m_82512_(pos), xp);
        }
    }

    /**
     * Rolls one bonus: either drops a single stack at the position and returns 0,
     * or returns the bonus XP to award.
     */
    private static int rollBonus(Level level, BlockPos pos) {
        // The level's own random source drives every roll in this method and its helpers.
        RandomSource random = level.f_46441_;
        ItemStack bonus = rare(random);
        if (bonus.m_41619_()) {
            // The roll is 0–99 and each weight is subtracted in turn: 0–39 gives 1–3 XP, 40–69 a
            // nugget, 70–81 a raw material, 82–89 an ingot, 90–99 a modded material; e.g. 75
            // becomes 35, then 5, then -7, so a raw material is chosen.
            int roll = random.m_188503_(100);
            roll -= W_XP;
            if (roll < 0) {
                return 1 + random.m_188503_(3);
            }
            roll -= W_NUGGET;
            if (roll < 0) {
                bonus = fromTag(Tags.Items.NUGGETS, random, false);
            } else {
                roll -= W_RAW;
                if (roll < 0) {
                    bonus = fromTag(Tags.Items.RAW_MATERIALS, random, false);
                } else {
                    roll -= W_INGOT;
                    if (roll < 0) {
                        bonus = fromTag(Tags.Items.INGOTS, random, false);
                    } else {
                        bonus = modded(random);
                    }
                }
            }
        }
        if (bonus.m_41619_()) {
            return 1 + random.m_188503_(3); // empty tag pool -> XP; never silently lose the bonus
        }
        // Only one bonus per block: the item is dropped at pos, and the 0 return tells callers not
        // to add XP as well.
        Block.m_49840_(level, pos, bonus);
        return 0;
    }

    private static ItemStack rare(RandomSource random) {
        // One uniform float has each chance subtracted from it, so the thresholds add up: below
        // 0.00005 the NETHERITE_INGOT item, below 0.00055 the scrap, below 0.00555 the DIAMOND
        // item, below 0.01055 the EMERALD item, else empty, about 1.06% in all.
        float r = random.m_188501_();
        if ((r -= NETHERITE_INGOT) < 0f) {
            return new ItemStack(Items.f_42418_);
        }
        if ((r -= NETHERITE_SCRAP) < 0f) {
            return new ItemStack(Items.f_42419_);
        }
        if ((r -= DIAMOND) < 0f) {
            return new ItemStack(Items.f_42415_);
        }
        if ((r -= EMERALD) < 0f) {
            return new ItemStack(Items.f_42616_);
        }
        return ItemStack.f_41583_;
    }

    /**
     * Matches exactly the two items rare() returns for the netherite chances, so fromTag can keep
     * them out of the common pools.
     */
    private static boolean isNetherite(Item item) {
        return item == Items.f_42418_ || item == Items.f_42419_;
    }

    private static ItemStack fromTag(TagKey<Item> tag, RandomSource random, boolean otherModsOnly) {
        // The candidate list is rebuilt from the registry tag on every call, so tagged items from
        // any installed mod are included.
        ITag<Item> items = ForgeRegistries.ITEMS.tags().getTag(tag);
        List<Item> pool = new ArrayList<>();
        for (Item item : items) {
            if (isNetherite(item)) {
                continue; // exclusive rare items only
            }
            if (otherModsOnly) {
                // With otherModsOnly, items registered under the minecraft or goldswands namespace
                // are skipped, leaving only entries from other mods.
                String ns = ForgeRegistries.ITEMS.getKey(item).m_135827_();
                if ("minecraft".equals(ns) || "goldswands".equals(ns)) {
                    continue;
                }
            }
            pool.add(item);
        }
        // Returns an empty stack when no item survives the filters; rollBonus then gives XP
        // instead.
        return pool.isEmpty() ? ItemStack.f_41583_ : new ItemStack(pool.get(random.m_188503_(pool.size())));
    }

    private static ItemStack modded(RandomSource random) {
        List<Item> pool = new ArrayList<>();
        for (String name : GOLDSWANDS_MATERIALS) {
            // Each listed goldswands material is looked up by name; a name that resolves to null
            // or to Items.f_41852_ is left out of the pool.
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("goldswands", name));
            if (item != null && item != Items.f_41852_) {
                pool.add(item);
            }
        }
        // Any other mod's nuggets/ingots/raw materials the player has installed.
        for (TagKey<Item> tag : List.of(Tags.Items.NUGGETS, Tags.Items.INGOTS, Tags.Items.RAW_MATERIALS)) {
            // Each tag adds at most one item, picked in advance, so the final pick weights these
            // equally with the goldswands materials; e.g. six materials plus two non-empty tags
            // gives each entry a 1-in-8 chance.
            ItemStack other = fromTag(tag, random, true);
            if (!other.m_41619_()) {
                pool.add(other.m_41720_());
            }
        }
        return new ItemStack(pool.get(random.m_188503_(pool.size())));
    }
}
