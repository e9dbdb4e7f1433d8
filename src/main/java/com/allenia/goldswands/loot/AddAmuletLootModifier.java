/*
 * Adds amulet stacks to generated chest loot by matching the queried table id against fixed string
 * sets and rolling a threshold for each matching amulet. Every check is independent and can add at
 * most one stack, so one table can gain several amulets. The first four checks run for ids with
 * any m_135827_ value. After them the method returns unless that value is "minecraft", so every
 * later set applies only to such ids.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class AddAmuletLootModifier extends LootModifier {
    /**
     * No fields of its own are read; only the conditions handled by codecStart reach the
     * constructor.
     */
    public static final Codec<AddAmuletLootModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, AddAmuletLootModifier::new));

    /**
     * Each threshold is compared with one fresh random value in doApply, and the amulet is added
     * when the value is below it. For example, a draw of 0.15 passes the 0.20 thresholds but fails
     * the 0.08 and 0.10 ones.
     */
    private static final float LIQUID_STEP_CHANCE = 0.20f;
    private static final float ENDER_CHANCE = 0.20f;
    private static final float ILLUSION_CHANCE = 0.20f;
    private static final float COMPRESSED_MANA_CHANCE = 0.01f;
    private static final float MINING_CHANCE = 0.03f;
    private static final float FIRE_MANA_CHANCE = 0.20f;
    private static final float WATER_MANA_CHANCE = 0.20f;
    private static final float EARTH_MANA_CHANCE = 0.20f;
    private static final float LIGHTNING_MANA_CHANCE = 0.20f;
    private static final float SOUL_MANA_CHANCE = 0.20f;
    private static final float SLEEP_WALKING_CHANCE = 0.20f;
    private static final float MANA_ABSORPTION_CHANCE = 0.01f;
    private static final float WATER_BREATHING_CHANCE = 0.20f;
    private static final float GAMBLING_CHANCE = 0.10f;
    private static final float SPELL_COOLDOWN_CHANCE = 0.08f;
    private static final float SERENITY_CHANCE = 0.08f;
    private static final float VOID_WALKER_CHANCE = 0.08f;
    private static final float MAGNET_CHANCE = 0.08f;
    private static final float AUTO_FEED_CHANCE = 0.08f;

    /**
     * This set is paired with the "goldswands" value of m_135827_, while the sets declared after
     * it are reached only for "minecraft" ids.
     */
    private static final Set<String> MAGE_CHESTS = Set.of(
            "chests/researcher_tower_floor1",
            "chests/researcher_tower_floor2",
            "chests/researcher_tower_floor3",
            "chests/void_researcher_tower_floor1",
            "chests/void_researcher_tower_floor2",
            "chests/void_researcher_tower_floor3",
            "chests/void_researcher_tower_floor4",
            "chests/void_researcher_tower_floor5",
            "chests/void_researcher_tower_floor6",
            "chests/abandoned_mage_camp",
            "chests/observatory_ruins"
    );

    /**
     * Every path here is also in FIRE_CHESTS, so these tables roll for both the gambling amulet
     * and the fire mana amulet.
     */
    private static final Set<String> BASTION_CHESTS = Set.of(
            "chests/bastion_treasure",
            "chests/bastion_other",
            "chests/bastion_bridge",
            "chests/bastion_hoglin_stable"
    );

    /**
     * This set drives two separate rolls, one for auto feed and one for sleep walking.
     */
    private static final Set<String> BEDSIDE_CHESTS = Set.of(
            "chests/village/village_plains_house",
            "chests/village/village_taiga_house",
            "chests/village/village_savanna_house",
            "chests/village/village_snowy_house",
            "chests/village/village_desert_house",
            "chests/igloo_chest"
    );

    /**
     * ruined_portal is also in FIRE_CHESTS, so it gets a soul roll and a fire roll. With 0.20
     * thresholds, two draws under 0.20 give it both amulets.
     */
    private static final Set<String> SOUL_CHESTS = Set.of(
            "chests/ruined_portal"
    );

    private static final Set<String> EARTH_CHESTS = Set.of(
            "chests/desert_pyramid",
            "chests/jungle_temple"
    );

    /**
     * woodland_mansion also appears in ILLAGER_CHESTS, so it gets both a lightning mana roll and
     * an illusion roll.
     */
    private static final Set<String> LIGHTNING_CHESTS = Set.of(
            "chests/woodland_mansion"
    );

    private static final Set<String> FIRE_CHESTS = Set.of(
            "chests/nether_bridge",
            "chests/ruined_portal",
            "chests/bastion_treasure",
            "chests/bastion_other",
            "chests/bastion_bridge",
            "chests/bastion_hoglin_stable"
    );

    /**
     * Used by three checks: liquid step, water breathing and water mana.
     */
    private static final Set<String> WATER_CHESTS = Set.of(
            "chests/shipwreck_map",
            "chests/shipwreck_supply",
            "chests/shipwreck_treasure",
            "chests/underwater_ruin_small",
            "chests/underwater_ruin_big",
            "chests/buried_treasure"
    );

    /**
     * Every path here is also in UNDERGROUND_CHESTS, so these tables roll for the ender amulet and
     * for all three underground amulets.
     */
    private static final Set<String> STRONGHOLD_CHESTS = Set.of(
            "chests/stronghold_corridor",
            "chests/stronghold_crossing",
            "chests/stronghold_library"
    );

    /**
     * buried_treasure is also in WATER_CHESTS. Together with the "chests/" prefix roll, it takes
     * seven draws in all.
     */
    private static final Set<String> UNDERGROUND_CHESTS = Set.of(
            "chests/abandoned_mineshaft",
            "chests/simple_dungeon",
            "chests/stronghold_corridor",
            "chests/stronghold_crossing",
            "chests/stronghold_library",
            "chests/ancient_city",
            "chests/ancient_city_ice_box",
            "chests/buried_treasure"
    );

    private static final Set<String> ILLAGER_CHESTS = Set.of(
            "chests/woodland_mansion",
            "chests/pillager_outpost"
    );

    public AddAmuletLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return (Codec) ModLootModifiers.ADD_AMULET_LOOT.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The sets hold bare strings compared with id.m_135815_(), so a match counts only
        // alongside the separate m_135827_ tests. END_CHESTS is the one set queried with the full
        // id.
        ResourceLocation id = context.getQueriedLootTableId();
        
        // This is the only check not tied to a listed set: any id whose m_135815_ starts with
        // "chests/", under any m_135827_ value, rolls against 0.01.
        if (id.m_135815_().startsWith("chests/") &&
                context.m_230907_().m_188501_() < COMPRESSED_MANA_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.COMPRESSED_MANA_AMULET.get()));
        }
        
        // The id test comes before the draw and && short-circuits, so a random value is used only
        // by checks whose id test passes. Adding or reordering checks therefore changes which draw
        // each later check sees.
        if ("goldswands".equals(id.m_135827_()) && MAGE_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < SPELL_COOLDOWN_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.SPELL_COOLDOWN_AMULET.get()));
        }
        
        // Spell cooldown and serenity roll separately, so one mage chest can yield both amulets.
        if ("goldswands".equals(id.m_135827_()) && MAGE_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < SERENITY_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.SERENITY_AMULET.get()));
        }
        
        // Matches the whole ResourceLocation against a set held by ManaPotionLootEvents, and it
        // runs before the "minecraft" return below.
        if (ManaPotionLootEvents.END_CHESTS.contains(id) &&
                context.m_230907_().m_188501_() < VOID_WALKER_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.VOID_WALKER_AMULET.get()));
        }
        
        // Every later check uses the bare-string sets, so this return stops a table with the same
        // m_135815_ under another m_135827_ value from matching them.
        if (!"minecraft".equals(id.m_135827_())) {
            return generatedLoot;
        }
        
        if (WATER_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < LIQUID_STEP_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.LIQUID_STEP_AMULET.get()));
        }
        
        if (STRONGHOLD_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < ENDER_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.ENDER_AMULET.get()));
        }
        
        // The three underground checks draw separately. With draws of 0.02, 0.05 and 0.5, a chest
        // gets the mining and magnet amulets but not mana absorption.
        if (UNDERGROUND_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < MINING_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.MINING_AMULET.get()));
        }
        
        if (UNDERGROUND_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < MAGNET_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.MAGNET_AMULET.get()));
        }
        
        if (UNDERGROUND_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < MANA_ABSORPTION_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.MANA_ABSORPTION_AMULET.get()));
        }
        
        if (WATER_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < WATER_BREATHING_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.WATER_BREATHING_AMULET.get()));
        }
        
        if (WATER_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < WATER_MANA_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.WATER_MANA_AMULET.get()));
        }
        
        if (EARTH_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < EARTH_MANA_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.EARTH_MANA_AMULET.get()));
        }
        
        if (LIGHTNING_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < LIGHTNING_MANA_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.LIGHTNING_MANA_AMULET.get()));
        }
        
        if (SOUL_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < SOUL_MANA_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.SOUL_MANA_AMULET.get()));
        }
        
        if (FIRE_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < FIRE_MANA_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.FIRE_MANA_AMULET.get()));
        }
        
        if (BEDSIDE_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < AUTO_FEED_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.AUTO_FEED_AMULET.get()));
        }
        
        if (BEDSIDE_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < SLEEP_WALKING_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.SLEEP_WALKING_AMULET.get()));
        }
        
        if (BASTION_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < GAMBLING_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.GAMBLING_AMULET.get()));
        }
        
        if (ILLAGER_CHESTS.contains(id.m_135815_()) &&
                context.m_230907_().m_188501_() < ILLUSION_CHANCE) {
            generatedLoot.add(new ItemStack((ItemLike) ModItems.ILLUSION_AMULET.get()));
        }
        
        // Returns the same list that was passed in, with any amulets appended after the original
        // loot.
        return generatedLoot;
    }
}
