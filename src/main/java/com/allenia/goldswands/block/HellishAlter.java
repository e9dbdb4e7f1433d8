/*
 * Implements an altar block that transforms items in three ways. A player using it with a spell
 * page in hand rerolls that stack into pages from another pool, with a fail item for the misses.
 * Items resting on it are either consumed together as an exact ingredient set (a ritual) that
 * spawns a crafted item, or converted one stack at a time by fixed per-item rules. When an item
 * entity touches the block, the ritual scan runs first, then SoulRevival, then the first matching
 * per-item rule. All of these steps share two persistent-data tags: converted stacks carry one and
 * block every ritual while they stay on the altar, and crafted outputs carry the other so the wand
 * rule skips them. One per-tick cache of empty scans, keyed by dimension and position, is shared
 * by every altar because it lives on the single block instance.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.AcidSpellPageItem;
import com.allenia.goldswands.items.BarbarianSpellPageItem;
import com.allenia.goldswands.items.ClericSpellPageItem;
import com.allenia.goldswands.items.EarthSpellPageItem;
import com.allenia.goldswands.items.FalseRealmSpellPageItem;
import com.allenia.goldswands.items.FireSpellPageItem;
import com.allenia.goldswands.items.GamblerSpellPageItem;
import com.allenia.goldswands.items.HermitSpellPageItem;
import com.allenia.goldswands.items.LightningSpellPageItem;
import com.allenia.goldswands.items.ModEnchantments;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PageRarity;
import com.allenia.goldswands.items.PillagerSpellPageItem;
import com.allenia.goldswands.items.SculkSpellPageItem;
import com.allenia.goldswands.items.SoulSpellPageItem;
import com.allenia.goldswands.items.SpellPageItem;
import com.allenia.goldswands.items.VoidSpellPageItem;
import com.allenia.goldswands.items.WaterSpellPageItem;
import com.allenia.goldswands.loot.AddEarthSpellModifier;
import com.allenia.goldswands.loot.AddLightningSpellModifier;
import com.allenia.goldswands.loot.AddPillagerSpellModifier;
import com.allenia.goldswands.loot.AddSculkSpellModifier;
import com.allenia.goldswands.loot.AddSoulSpellModifier;
import com.allenia.goldswands.loot.AddWaterSpellModifier;
import com.allenia.goldswands.souls.SoulRevival;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class HellishAlter extends Block {

    /**
     * Spell pool handed out when an Earth page is rerolled, and the third slice of
     * elementalPages(); it is public so other code can read the same list.
     */
    public static final List<Supplier<Item>> FIRE_SPELLS = List.of(
        ModItems.FIRE_BOLT, ModItems.FLAME_IMMUNITY, ModItems.FLAMETHROWER,
        ModItems.SHRAPNEL, ModItems.LAVA_SKIN, ModItems.SMELT_SHOT,
        ModItems.BOMB, ModItems.CORRUPTION, ModItems.DIMENSIONAL_RELOCATION,
        ModItems.DIMENSIONAL_DOORWAY, ModItems.SUMMON_FIRE_GOLEM,
        ModItems.SELF_PROPULSION, ModItems.SECOND_SUN
    );

    /**
     * These five pools are the very lists owned by the loot modifiers, not copies, so the altar
     * and those modifiers always draw from the same spells.
     */
    private static final List<Supplier<Item>> LIGHTNING_SPELLS = AddLightningSpellModifier.LIGHTNING_SPELLS;
    private static final List<Supplier<Item>> SOUL_SPELLS      = AddSoulSpellModifier.SOUL_SPELLS;
    private static final List<Supplier<Item>> SCULK_SPELLS     = AddSculkSpellModifier.SCULK_SPELLS;
    private static final List<Supplier<Item>> WATER_SPELLS     = AddWaterSpellModifier.WATER_SPELLS;
    private static final List<Supplier<Item>> EARTH_SPELLS     = AddEarthSpellModifier.EARTH_SPELLS;

    /** Combined pool of all Earth, Water, Fire, Lightning and Soul spell pages. */
    private static List<Supplier<Item>> elementalPages() {
        // A fresh list is built on every call, in the order Earth, Water, Fire, Lightning, Soul; a
        // supplier that sits in two of the lists appears twice.
        List<Supplier<Item>> pool = new ArrayList<>();
        pool.addAll(EARTH_SPELLS);
        pool.addAll(WATER_SPELLS);
        pool.addAll(FIRE_SPELLS);
        pool.addAll(LIGHTNING_SPELLS);
        pool.addAll(SOUL_SPELLS);
        return pool;
    }

    /** Every registered {@link SpellPageItem} except {@link FalseRealmSpellPageItem}, for the
     *  Gambler Spell Page wildcard. Read from the registry on each call. */
    public static List<Supplier<Item>> allNonFalseRealmPages() {
        // Walks the whole item registry on every Gambler use, and each lambda captures its own
        // item, so the list reflects whatever is registered at call time.
        List<Supplier<Item>> pool = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item instanceof SpellPageItem && !(item instanceof FalseRealmSpellPageItem)) {
                pool.add(() -> item);
            }
        }
        return pool;
    }

    /**
     * Warblade ritual: three of Items.f_42418_, one DESTRUCTION_ENERGY and one GOLD_STICK. Map.of
     * gives no iteration order, so the order in which the ingredients are consumed is unspecified.
     * Each key is a distinct lambda, which is harmless because matching always calls get() and
     * compares the Items.
     */
    public static final Map<Supplier<Item>, Integer> HELLFORGED_INGREDIENTS = Map.of(
        () -> Items.f_42418_, 3,
        ModItems.DESTRUCTION_ENERGY, 1,
        ModItems.GOLD_STICK, 1
    );

    /**
     * An ingredient map from item supplier to required count, plus the output and how many to
     * spawn; the two-argument constructor fixes outputCount at 1, and only the amethyst ritual
     * passes another value.
     */
    public record AlterRitual(Map<Supplier<Item>, Integer> ingredients, Supplier<Item> output, int outputCount) {
        public AlterRitual(Map<Supplier<Item>, Integer> ingredients, Supplier<Item> output) {
            this(ingredients, output, 1);
        }
    }

    /**
     * Builds one Hellforged armor recipe from a gold piece plus the shared DESTRUCTION_ENERGY and
     * three Items.f_42418_. The LinkedHashMap keeps the insertion order, and that is the order
     * consumeIngredients takes items in.
     */
    private static AlterRitual armorRitual(Supplier<Item> goldPiece, Supplier<Item> output) {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(goldPiece, 1);
        ingredients.put(ModItems.DESTRUCTION_ENERGY, 1);
        ingredients.put(() -> Items.f_42418_, 3);
        return new AlterRitual(ingredients, output);
    }

    /**
     * The four recipes differ only in the first ingredient. Because hasAllIngredients also rejects
     * any foreign item, none of them can match together with the warblade set, which needs a
     * GOLD_STICK instead.
     */
    public static final List<AlterRitual> HELLFORGED_ARMOR_RITUALS = List.of(
        armorRitual(() -> Items.f_42476_, ModItems.HELLFORGED_HELMET),
        armorRitual(() -> Items.f_42477_, ModItems.HELLFORGED_CHESTPLATE),
        armorRitual(() -> Items.f_42478_, ModItems.HELLFORGED_LEGGINGS),
        armorRitual(() -> Items.f_42479_, ModItems.HELLFORGED_BOOTS)
    );

    /**
     * The one recipe that yields IMPERFECT_CURSED_STEEL_INGOT; it needs two
     * CURSED_ENTRAPMENT_SCRAP.
     */
    private static AlterRitual cursedSteelRitual() {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(ModItems.DRACOSIAN_BARK, 1);
        ingredients.put(ModItems.DESTRUCTION_ENERGY, 1);
        ingredients.put(ModItems.CURSED_ENTRAPMENT_SCRAP, 2);
        return new AlterRitual(ingredients, ModItems.IMPERFECT_CURSED_STEEL_INGOT);
    }

    public static final List<AlterRitual> CURSED_STEEL_RITUALS = List.of(
        cursedSteelRitual()
    );

    /**
     * The Hellforged piece must be inserted first: scanForRitual reads the first key of this
     * LinkedHashMap to find the piece whose wear is carried over.
     */
    private static AlterRitual dragonArmorRitual(Supplier<Item> hellforgedPiece, int scales, Supplier<Item> output) {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(hellforgedPiece, 1);
        ingredients.put(ModItems.DESTRUCTION_ENERGY, 2);
        ingredients.put(ModItems.DRAGON_SCALE, scales);
        ingredients.put(() -> Items.f_42735_, 1);
        return new AlterRitual(ingredients, output);
    }

    /**
     * Scale counts per slot: helmet 5, chestplate 8, leggings 7, boots 4; each recipe also takes
     * two DESTRUCTION_ENERGY and one Items.f_42735_.
     */
    public static final List<AlterRitual> DRAGON_ARMOR_RITUALS = List.of(
        dragonArmorRitual(ModItems.HELLFORGED_HELMET,    5, ModItems.DRAGON_HELMET),
        dragonArmorRitual(ModItems.HELLFORGED_CHESTPLATE, 8, ModItems.DRAGON_CHESTPLATE),
        dragonArmorRitual(ModItems.HELLFORGED_LEGGINGS,   7, ModItems.DRAGON_LEGGINGS),
        dragonArmorRitual(ModItems.HELLFORGED_BOOTS,      4, ModItems.DRAGON_BOOTS)
    );

    /**
     * Pairs a base armor piece with a count of CURSED_STEEL_INGOT and one SOUL_RUNE; the ingot
     * count is the only thing that differs between slots.
     */
    private static AlterRitual cursedSteelArmorRitual(Supplier<Item> netheritePiece, int ingots, Supplier<Item> output) {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(netheritePiece, 1);
        ingredients.put(ModItems.CURSED_STEEL_INGOT, ingots);
        ingredients.put(ModItems.SOUL_RUNE, 1);
        return new AlterRitual(ingredients, output);
    }

    /**
     * Ingot counts follow the dragon scale pattern: 5, 8, 7, 4.
     */
    public static final List<AlterRitual> CURSED_STEEL_ARMOR_RITUALS = List.of(
        cursedSteelArmorRitual(() -> Items.f_42480_, 5, ModItems.CURSED_STEEL_HELMET),
        cursedSteelArmorRitual(() -> Items.f_42481_, 8, ModItems.CURSED_STEEL_CHESTPLATE),
        cursedSteelArmorRitual(() -> Items.f_42482_, 7, ModItems.CURSED_STEEL_LEGGINGS),
        cursedSteelArmorRitual(() -> Items.f_42483_, 4, ModItems.CURSED_STEEL_BOOTS)
    );

    /**
     * Same shape as the armor helper: one base tool, some CURSED_STEEL_INGOT and a SOUL_RUNE.
     */
    private static AlterRitual cursedSteelToolRitual(Supplier<Item> netheriteTool, int ingots, Supplier<Item> output) {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(netheriteTool, 1);
        ingredients.put(ModItems.CURSED_STEEL_INGOT, ingots);
        ingredients.put(ModItems.SOUL_RUNE, 1);
        return new AlterRitual(ingredients, output);
    }

    /**
     * Ingots per tool: pickaxe 3, axe 3, shovel 1, hoe 2.
     */
    public static final List<AlterRitual> CURSED_STEEL_TOOL_RITUALS = List.of(
        cursedSteelToolRitual(() -> Items.f_42395_, 3, ModItems.CURSED_PICKAXE),
        cursedSteelToolRitual(() -> Items.f_42396_, 3, ModItems.CURSED_AXE),
        cursedSteelToolRitual(() -> Items.f_42394_, 1, ModItems.CURSED_SHOVEL),
        cursedSteelToolRitual(() -> Items.f_42397_, 2, ModItems.CURSED_HOE)
    );

    /**
     * The only ritual with outputCount above 1: four Items.f_42692_ plus one Items.f_42525_ spawn
     * a single stack of four Items.f_151049_.
     */
    private static AlterRitual amethystRitual() {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(() -> Items.f_42692_, 4);
        ingredients.put(() -> Items.f_42525_, 1);
        return new AlterRitual(ingredients, () -> Items.f_151049_, 4);
    }

    public static final List<AlterRitual> AMETHYST_RITUALS = List.of(amethystRitual());

    /**
     * Needs one each of four ingredients, including a MANA_POTION, and yields HELLFORGED_WAND.
     * That output carries the output tag, so the wand conversion rule will not melt it down.
     */
    private static AlterRitual hellforgedWandRitual() {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(() -> Items.f_42585_, 1);
        ingredients.put(ModItems.DESTRUCTION_ENERGY, 1);
        ingredients.put(() -> Items.f_42754_, 1);
        ingredients.put(ModItems.MANA_POTION, 1);
        return new AlterRitual(ingredients, ModItems.HELLFORGED_WAND);
    }

    public static final List<AlterRitual> HELLFORGED_WAND_RITUALS = List.of(hellforgedWandRitual());

    /**
     * Eight DRAGON_SCALE, two DESTRUCTION_ENERGY and one each of Items.f_42683_ and
     * Items.f_42735_.
     */
    private static AlterRitual dragonSnoutRitual() {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(() -> Items.f_42683_, 1);
        ingredients.put(ModItems.DRAGON_SCALE, 8);
        ingredients.put(ModItems.DESTRUCTION_ENERGY, 2);
        ingredients.put(() -> Items.f_42735_, 1);
        return new AlterRitual(ingredients, ModItems.DRAGON_SNOUT);
    }

    public static final List<AlterRitual> DRAGON_SNOUT_RITUALS = List.of(dragonSnoutRitual());

    /**
     * One each of Items.f_42523_, VOIDITE_INGOT and DRAGON_SCALE.
     */
    private static AlterRitual voidRodRitual() {
        Map<Supplier<Item>, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put(() -> Items.f_42523_, 1);
        ingredients.put(ModItems.VOIDITE_INGOT, 1);
        ingredients.put(ModItems.DRAGON_SCALE, 1);
        return new AlterRitual(ingredients, ModItems.VOID_ROD);
    }

    public static final List<AlterRitual> VOID_ROD_RITUALS = List.of(voidRodRitual());

    // ── Persistent data tags ──────────────────────────────────────────────────

    private static final String TAG_ALTAR_CONVERTED = "goldswands_altar_converted";
    /**
     * The converted tag marks entities the altar has already transformed, and while any such
     * entity is in range no ritual runs. The output tag marks crafted results and the plain
     * manaite share of a wand roll, so the wand rule never reprocesses them.
     */
    private static final String TAG_ALTAR_OUTPUT    = "goldswands_altar_output";

    /**
     * Chance (0..1) that any given wand placed on the altar comes back as a
     * Refined Manaite Ingot instead of Manaite.
     */
    public static final float WAND_REFINED_CHANCE = 0.30f;

    /**
     * True only when the registry id has the goldswands namespace and its path contains "wand"
     * anywhere; an item with no registry key returns false.
     */
    public static boolean isWand(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("goldswands")
            && id.m_135815_().contains("wand");
    }

    /**
     * Replaces the item inside this entity with newStack and
     * marks it so the altar will not transform it again.
     */
    private static void markConverted(ItemEntity itemEntity, ItemStack newStack) {
        // The stack is swapped first and the flag set after. Both steps write to the same entity,
        // so the replacement item keeps its persistent data and is excluded from later ritual
        // scans.
        itemEntity.m_32045_(newStack);
        itemEntity.getPersistentData().m_128379_(TAG_ALTAR_CONVERTED, true);
    }

    /**
     * A missing key reads as false, so only entities that went through markConverted, or were
     * tagged by hand, count as converted.
     */
    private static boolean isAltarConverted(ItemEntity itemEntity) {
        return itemEntity.getPersistentData().m_128471_(TAG_ALTAR_CONVERTED);
    }

    public HellishAlter(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Interaction handler for a player using the altar. Each spell page class maps to a target
     * pool and a fail item, and the checks run top to bottom so the first instanceof match wins.
     * Every branch returns the same result built from level.m_5776_(). The reroll itself runs only
     * where !level.m_5776_() holds.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack heldStack = player.m_21120_(hand);
        // Earth pages reroll into Fire spells, Water into Lightning and Fire into Soul; each uses
        // the default one-in-ten chance per page.
        if (heldStack.m_41720_() instanceof EarthSpellPageItem && !level.m_5776_())    { runElementConversionRitualOnPlayer(level, player, hand, heldStack, FIRE_SPELLS, Items.f_42403_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof WaterSpellPageItem && !level.m_5776_())   { runElementConversionRitualOnPlayer(level, player, hand, heldStack, LIGHTNING_SPELLS, Items.f_42590_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof FireSpellPageItem && !level.m_5776_())    { runElementConversionRitualOnPlayer(level, player, hand, heldStack, SOUL_SPELLS, Items.f_42613_); return InteractionResult.m_19078_(level.m_5776_()); }

        // Lightning rerolls into Water spells and Soul into Earth; Sculk and Pillager pages both
        // reroll into Soul spells, each with its own fail item.
        if (heldStack.m_41720_() instanceof LightningSpellPageItem && !level.m_5776_()) { runElementConversionRitualOnPlayer(level, player, hand, heldStack, WATER_SPELLS, Items.f_151052_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof SoulSpellPageItem && !level.m_5776_())     { runElementConversionRitualOnPlayer(level, player, hand, heldStack, EARTH_SPELLS, Items.f_42049_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof SculkSpellPageItem && !level.m_5776_())    { runElementConversionRitualOnPlayer(level, player, hand, heldStack, SOUL_SPELLS, Items.f_151049_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof PillagerSpellPageItem && !level.m_5776_()) { runElementConversionRitualOnPlayer(level, player, hand, heldStack, SOUL_SPELLS, Items.f_42616_); return InteractionResult.m_19078_(level.m_5776_()); }
        // Hermit uses a one-in-two chance, and its misses become two... no, each miss becomes one
        // SKY_SHARD; the 2 is the oneIn argument.
        if (heldStack.m_41720_() instanceof HermitSpellPageItem && !level.m_5776_())   { runElementConversionRitualOnPlayer(level, player, hand, heldStack, LIGHTNING_SPELLS, ModItems.SKY_SHARD.get(), 2); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof AcidSpellPageItem && !level.m_5776_())     { runElementConversionRitualOnPlayer(level, player, hand, heldStack, WATER_SPELLS, Items.f_42518_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof BarbarianSpellPageItem && !level.m_5776_()) { runElementConversionRitualOnPlayer(level, player, hand, heldStack, AddPillagerSpellModifier.PILLAGER_SPELLS, Items.f_42500_); return InteractionResult.m_19078_(level.m_5776_()); }
        if (heldStack.m_41720_() instanceof ClericSpellPageItem && !level.m_5776_())   { runElementConversionRitualOnPlayer(level, player, hand, heldStack, WATER_SPELLS, Items.f_42546_); return InteractionResult.m_19078_(level.m_5776_()); }
        // Void pages draw from the combined elemental pool, rebuilt by elementalPages() on every
        // use.
        if (heldStack.m_41720_() instanceof VoidSpellPageItem && !level.m_5776_())     { runElementConversionRitualOnPlayer(level, player, hand, heldStack, elementalPages(), Items.f_42584_); return InteractionResult.m_19078_(level.m_5776_()); }
        // With oneIn at 1 every roll succeeds, so the null fail item is never put into the outcome
        // map.
        if (heldStack.m_41720_() instanceof GamblerSpellPageItem && !level.m_5776_())  { runElementConversionRitualOnPlayer(level, player, hand, heldStack, allNonFalseRealmPages(), null, 1); return InteractionResult.m_19078_(level.m_5776_()); }

        // Anything that is not a spell page only plays a sound; the held stack is left unchanged.
        if (!level.m_5776_()) {
            level.m_5594_(null, pos, SoundEvents.f_11703_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    /**
     * Called for an entity on the altar; only item entities are handled. After the ritual scan,
     * each per-item rule that matches hands off to super and returns, so at most one rule applies
     * per call.
     */
    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (entity instanceof ItemEntity itemEntity) {
            if (!level.m_5776_()) {
                // The ritual scan runs before the per-item rules. If it consumed part of this
                // entity's stack, the stack read below holds only the leftover count.
                tryHellforgedRitual(level, pos, itemEntity);
                if (level instanceof ServerLevel sl)
                    SoulRevival.onAltarItem(sl, pos, itemEntity);
            }

            ItemStack stack = itemEntity.m_32055_();

            if (stack.m_41720_() == ModBlocks.HELLISHALTER_ITEM.get() && !level.m_5776_()) {
                // An altar item dropped onto the altar detonates
                double cx = itemEntity.m_20185_();
                double cy = itemEntity.m_20186_();
                double cz = itemEntity.m_20189_();
                // The explosion itself does no block damage; blocks are broken below.
                float power = 8.0f;
                // Power 8 with ExplosionInteraction.NONE gives the explosion's effects but breaks
                // nothing; the loop below breaks the blocks instead.
                level.m_255391_(null, cx, cy, cz, power, false, Level.ExplosionInteraction.NONE);

                // Break every block within a sphere of the explosion radius.
                BlockPos blockCenter = BlockPos.m_274561_(cx, cy, cz);
                // The radius is the truncated power, 8, so the loop walks a 17 by 17 by 17 cube
                // and keeps offsets whose squared length is at most 64. For example, (4,4,4) gives
                // 48 and is broken, while (5,5,5) gives 75 and is skipped.
                int r = (int) power;
                for (int x = -r; x <= r; x++) {
                    for (int y = -r; y <= r; y++) {
                        for (int z = -r; z <= r; z++) {
                            if (x * x + y * y + z * z <= r * r) {
                                BlockPos target = blockCenter.m_7918_(x, y, z);
                                BlockState targetState = level.m_8055_(target);
                                // Skip air and unbreakable blocks (negative destroy speed).
                                if (!targetState.m_60795_() && targetState.m_60800_(level, target) >= 0.0f) {
                                    // Broken blocks drop their items.
                                    level.m_46961_(target, true);
                                }
                            }
                        }
                    }
                }
                // The dropped altar item is removed after the blast, so it cannot set off a second
                // explosion on a later contact.
                itemEntity.m_146870_();
                super.m_141947_(level, pos, state, entity);
                return;
            }

            // One DESTRUCTION_ENERGY per Dracosite, keeping the stack count; markConverted then
            // keeps the result out of rituals while it stays on the altar.
            if (stack.m_41720_() == ModItems.DRACOSITE.get()) {
                markConverted(itemEntity, new ItemStack(ModItems.DESTRUCTION_ENERGY.get(), stack.m_41613_()));
                level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                        SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.0F);
                super.m_141947_(level, pos, state, entity);
                return;
            }

            // Either kind of dragon beef becomes BOTTLE_OF_FOSSIL_FEUL, one for one.
            if (stack.m_41720_() == ModItems.FOSSILIZED_DRAGON_BEEF.get() || stack.m_41720_() == ModItems.CHARRED_DRAGON_BEEF.get()) {
                markConverted(itemEntity, new ItemStack(ModItems.BOTTLE_OF_FOSSIL_FEUL.get(), stack.m_41613_()));
                level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                        SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.0F);
                super.m_141947_(level, pos, state, entity);
                return;
            }

            // A straight one-for-one swap from Items.f_41999_ to Items.f_42754_.
            if (stack.m_41720_() == Items.f_41999_) {
                markConverted(itemEntity, new ItemStack(Items.f_42754_, stack.m_41613_()));
                level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                        SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.0F);
                super.m_141947_(level, pos, state, entity);
                return;
            }

            if (stack.m_41720_() == ModBlocks.SKY_FLOWERS_ITEM.get() && !level.m_5776_()) {
                // The pool is the union of the two item tags, without duplicates and without the
                // sky flower item itself, so a flower can never roll back into itself.
                Item n    = stack.m_41720_();
                List<Item> pool = new ArrayList<>();
                for (TagKey<Item> tag :
                        List.of(ItemTags.f_13145_, ItemTags.f_13148_)) {
                    for (Item item : ForgeRegistries.ITEMS.tags().getTag(tag))
                        if (item != n && !pool.contains(item)) pool.add(item);
                }
                // If both tags are empty the stack is left as is and only super runs.
                if (!pool.isEmpty()) {
                    Map<Item, Integer> outcomeCounts = new LinkedHashMap<>();
                    // Each flower in the stack rolls on its own, and results are grouped by item
                    // in first-seen order. For example, a stack of three that rolls A, B, A
                    // becomes this entity holding 2 A plus a new entity holding 1 B.
                    for (int i = 0; i < stack.m_41613_(); i++)
                        outcomeCounts.merge(pool.get(level.m_213780_().m_188503_(pool.size())), 1, Integer::sum);
                    boolean first = true;
                    for (Map.Entry<Item, Integer> entry : outcomeCounts.entrySet()) {
                        ItemStack result = new ItemStack(entry.getKey(), entry.getValue());
                        if (first) {
                            markConverted(itemEntity, result);
                            first = false;
                        } else {
                            // Extra stacks spawn at the original entity's position and get the
                            // converted flag directly, so, like the first stack, they block
                            // rituals.
                            ItemEntity extra = new ItemEntity(level,
                                    itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(), result);
                            extra.getPersistentData().m_128379_(TAG_ALTAR_CONVERTED, true);
                            level.m_7967_(extra);
                        }
                    }
                    level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                            SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.3F);
                }
                super.m_141947_(level, pos, state, entity);
                return;
            }

            // The apple becomes Items.f_42437_ one for one, with a sound at volume 10, much louder
            // than the other conversions.
            if (stack.m_41720_() == ModItems.MANA_INFESTED_APPLE.get()) {
                markConverted(itemEntity, new ItemStack(Items.f_42437_, stack.m_41613_()));
                level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                        SoundEvents.f_11736_, SoundSource.BLOCKS, 10.0F, 1.0F);
                super.m_141947_(level, pos, state, entity);
                return;
            }

            if (stack.m_41720_() == ModItems.SCULK_CORRUPTED_MANA_SHARD.get() && !level.m_5776_()) {
                // Per item stacked: 45% echo shard, 45% manaite, 10% sculk spell page.
                Map<Item, Integer> outcomeCounts = new LinkedHashMap<>();
                // nextInt(100) gives 0 to 99: rolls 0 to 44 give the first prize, 45 to 89 give
                // MANAITE, and 90 to 99 give a uniformly chosen sculk spell page. Each flag
                // records whether that outcome came up at least once, so its sound plays once per
                // conversion.
                boolean anyEchoShard = false, anyManaite = false, anySculkSpell = false;
                for (int i = 0; i < stack.m_41613_(); i++) {
                    int roll = level.m_213780_().m_188503_(100);
                    Item prize;
                    if (roll < 45) {
                        prize = Items.f_220224_;
                        anyEchoShard = true;
                    } else if (roll < 90) {
                        prize = ModItems.MANAITE.get();
                        anyManaite = true;
                    } else {
                        prize = SCULK_SPELLS.get(level.m_213780_().m_188503_(SCULK_SPELLS.size())).get();
                        anySculkSpell = true;
                    }
                    outcomeCounts.merge(prize, 1, Integer::sum);
                }
                // The map is empty only for a zero-count stack, and then the entity is simply
                // discarded.
                if (outcomeCounts.isEmpty()) {
                    itemEntity.m_146870_();
                } else {
                    boolean first = true;
                    for (Map.Entry<Item, Integer> entry : outcomeCounts.entrySet()) {
                        if (first) {
                            markConverted(itemEntity, new ItemStack(entry.getKey(), entry.getValue()));
                            first = false;
                        } else {
                            // Unlike the extra sky flower stacks, these extra entities get no
                            // converted flag.
                            level.m_7967_(new ItemEntity(level,
                                    itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                                    new ItemStack(entry.getKey(), entry.getValue())));
                        }
                    }
                }
                if (anyEchoShard) {
                    level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                            SoundEvents.f_215750_, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                if (anyManaite) {
                    level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                            SoundEvents.f_11704_, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                if (anySculkSpell) {
                    level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                            SoundEvents.f_215740_, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                super.m_141947_(level, pos, state, entity);
                return;
            }

            // Entities tagged as altar output are skipped, so crafted wands and the manaite split
            // off below are never rolled again.
            if (isWand(stack) && !itemEntity.getPersistentData().m_128471_(TAG_ALTAR_OUTPUT) && !level.m_5776_()) {
                int refined = 0, regular = 0;
                // Each wand in the stack rolls nextFloat against WAND_REFINED_CHANCE on its own,
                // so a stack of 10 averages about 3 refined ingots.
                for (int i = 0; i < stack.m_41613_(); i++) {
                    if (level.f_46441_.m_188501_() < WAND_REFINED_CHANCE) refined++;
                    else regular++;
                }
                // A split happens only on a mixed result. For example, rolls of 0.1, 0.5 and 0.9
                // give refined=1 and regular=2: this entity becomes 1 refined ingot, and a new
                // entity holding 2 MANAITE spawns tagged as output, not converted.
                if (refined > 0 && regular > 0) {
                    // The plain manaite share drops as a separate entity tagged as altar output
                    ItemEntity manateEntity = new ItemEntity(level,
                            itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                            new ItemStack(ModItems.MANAITE.get(), regular));
                    manateEntity.getPersistentData().m_128379_(TAG_ALTAR_OUTPUT, true);
                    level.m_7967_(manateEntity);
                }
                // When no wand rolls refined, the whole stack becomes plain MANAITE in place and
                // no second entity is spawned.
                ItemStack mainResult = refined > 0
                        ? new ItemStack(ModItems.REFINED_MANAITE_INGOT.get(), refined)
                        : new ItemStack(ModItems.MANAITE.get(), regular);
                markConverted(itemEntity, mainResult);
                level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                        SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.0F);
                super.m_141947_(level, pos, state, entity);
                return;
            }

            // Swords and the manaite spear are raised to level 2 of their enchantment, bows to level 1
            if ((stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof BowItem
                    || stack.m_41720_() == ModItems.MANAITE_SPEAR.get()) && !level.m_5776_()) {
                // Bows aim for level 1 of Enchantments.f_44990_; swords and the spear aim for
                // level 2 of Enchantments.f_44981_.
                boolean isBow = stack.m_41720_() instanceof BowItem;
                Enchantment targetEnchant = isBow ? Enchantments.f_44990_ : Enchantments.f_44981_;
                int targetLevel = isBow ? 1 : 2;
                // Check both vanilla and the paired Extended variant to decide whether to upgrade
                Enchantment extendedCounterpart = ModEnchantments.extendedCounterpartOf(targetEnchant);
                // The current level counts the higher of the vanilla enchantment and its
                // counterpart. For example, a sword whose counterpart is at 3 is left alone, while
                // one with only vanilla level 1 is raised to 2.
                Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
                int vanillaLevel = enchants.getOrDefault(targetEnchant, 0);
                int extendedLevel = extendedCounterpart != null ? enchants.getOrDefault(extendedCounterpart, 0) : 0;
                if (Math.max(vanillaLevel, extendedLevel) < targetLevel) {
                    // The upgrade is written to a copy of the stack, which markConverted then
                    // installs. If no upgrade is needed the entity gets no converted flag, and
                    // only super runs.
                    ItemStack enchanted = stack.m_41777_();
                    // Supersede the Extended counterpart so both don't show in the tooltip
                    if (extendedCounterpart != null) {
                        // This removes the counterpart from the map that gets written back, so the
                        // copy ends up with only the vanilla enchantment at the target level.
                        enchants.remove(extendedCounterpart);
                    }
                    enchants.put(targetEnchant, targetLevel);
                    EnchantmentHelper.m_44865_(enchants, enchanted);
                    markConverted(itemEntity, enchanted);
                    level.m_6263_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(),
                            SoundEvents.f_11704_, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                super.m_141947_(level, pos, state, entity);
                return;
            }
        }

        super.m_141947_(level, pos, state, entity);
    }

    /**
     * Default overload: a one-in-ten success chance per page.
     */
    private void runElementConversionRitualOnPlayer(Level level, Player player, InteractionHand hand, ItemStack stack, List<Supplier<Item>> pool, Item failItem) {
        runElementConversionRitualOnPlayer(level, player, hand, stack, pool, failItem, 10);
    }

    /** Pulls one spell per held page from {@code pool} at 1-in-{@code oneIn} chance per page,
     *  other pages become {@code failItem}; 10 by default, 2 for Hermit, 1 for the Gambler wildcard. */
    private void runElementConversionRitualOnPlayer(Level level, Player player, InteractionHand hand, ItemStack stack, List<Supplier<Item>> pool, @Nullable Item failItem, int oneIn) {
        // With an empty pool the held pages are left untouched, though the caller still returns
        // its usual result.
        if (pool.isEmpty()) return; // nothing to pick from
        Map<Item, Integer> outcomeCounts = new LinkedHashMap<>();
        boolean anySuccess = false;
        boolean anyFail = false;
        for (int i = 0; i < stack.m_41613_(); i++) {
            // nextInt(oneIn) returns 0 with probability 1/oneIn, so ten pages at oneIn 10 average
            // one spell; with oneIn 1 the result is always 0.
            if (level.m_213780_().m_188503_(oneIn) == 0) {
                // The page is chosen through PageRarity.pick using the given random source, and
                // the supplier it returns is resolved to an Item here.
                Item chosen = PageRarity.pick(pool, Supplier::get, level.m_213780_()).get();
                outcomeCounts.merge(chosen, 1, Integer::sum);
                anySuccess = true;
            } else {
                // A null failItem becomes a null map key, which LinkedHashMap allows; the only
                // caller passing null uses oneIn 1, so this branch never runs for it.
                outcomeCounts.merge(failItem, 1, Integer::sum);
                anyFail = true;
            }
        }
        // The first outcome, in first-seen order, replaces the held stack in the hand. Every other
        // outcome goes to the inventory, and is dropped at the player when the inventory cannot
        // take it.
        boolean first = true;
        for (Map.Entry<Item, Integer> entry : outcomeCounts.entrySet()) {
            ItemStack result = new ItemStack(entry.getKey(), entry.getValue());
            if (first) {
                player.m_21008_(hand, result);
                first = false;
            } else {
                if (!player.m_150109_().m_36054_(result)) {
                    player.m_36176_(result, false);
                }
            }
        }
        // At most two sounds play per use, one if any page succeeded and one if any failed,
        // however many pages were in the stack.
        if (anySuccess) level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11704_, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (anyFail)    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11705_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    // ── Ritual scanner ────────────────────────────────────────────────────────

    private final Map<String, Long> noRitualTick = new HashMap<>();

    /**
     * noRitualTick maps "dimension|packed position" to the game time of the last scan that found
     * nothing. Every item entity touching the altar calls this, so after one empty scan the others
     * return at once for the rest of that tick. A successful craft records nothing, so the next
     * entity scans again.
     */
    private void tryHellforgedRitual(Level level, BlockPos pos, ItemEntity triggeringEntity) {
        String scanKey = level.m_46472_().m_135782_().toString() + "|" + pos.m_121878_();
        long gameTime = level.m_46467_();
        Long lastEmpty = noRitualTick.get(scanKey);
        if (lastEmpty != null && lastEmpty == gameTime) return;
        scanForRitual(level, pos, triggeringEntity);
    }

    private void markNoRitual(Level level, BlockPos pos) {
        // The cache is wiped whole once it passes 256 entries, which keeps it small at the cost of
        // forgetting recent empty scans.
        if (noRitualTick.size() > 256) noRitualTick.clear();
        noRitualTick.put(level.m_46472_().m_135782_().toString() + "|" + pos.m_121878_(), level.m_46467_());
    }

    private void scanForRitual(Level level, BlockPos pos, ItemEntity triggeringEntity) {
        // The search box is the block's own cube grown by 0.5 on every side, and only entities
        // passing Entity::m_6084_ are counted.
        AABB box = new AABB(pos).m_82400_(0.5);
        List<ItemEntity> all = level.m_6443_(ItemEntity.class, box, Entity::m_6084_);
        List<ItemEntity> nearby = new ArrayList<>();
        boolean anyConverted = false;
        for (ItemEntity ie : all) {
            // A single converted stack anywhere in range cancels the whole scan and is cached as
            // empty for this tick, so rituals wait until it leaves.
            if (isAltarConverted(ie)) { anyConverted = true; continue; }
            nearby.add(ie);
        }
        if (anyConverted) {
            markNoRitual(level, pos);
            return;
        }

        // Counts are summed per item across all remaining entities, so two stacks of 2 count as 4.
        Map<Item, Integer> available = new LinkedHashMap<>();
        for (ItemEntity ie : nearby) {
            available.merge(ie.m_32055_().m_41720_(), ie.m_32055_().m_41613_(), Integer::sum);
        }

        // Rituals are tried in a fixed order and the first full match is crafted. Because
        // hasAllIngredients also rejects foreign items, the set on the altar has to match one
        // recipe exactly.
        if (hasAllIngredients(available, HELLFORGED_INGREDIENTS)) {
            Map<Enchantment, Integer> carried = consumeIngredients(nearby, HELLFORGED_INGREDIENTS);
            completeHellforgedCraft(level, pos, ModItems.HELLFORGED_WARBLADE.get(), carried);
            // The advancement is granted only when the triggering entity's m_19749_() is a
            // ServerPlayer with a server. It is looked up by id, and nothing happens if it is not
            // loaded.
            if (triggeringEntity.m_19749_() instanceof ServerPlayer serverPlayer
                    && serverPlayer.m_20194_() != null) {
                Advancement advancement = serverPlayer.m_20194_().m_129889_()
                    .m_136041_(new ResourceLocation(
                        "goldswands", "hell_forged_warrior"));
                if (advancement != null)
                    serverPlayer.m_8960_().m_135988_(advancement, "crafted_hellforged_warblade");
            }
            return;
        }
        for (AlterRitual ritual : HELLFORGED_ARMOR_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                return;
            }
        }
        for (AlterRitual ritual : DRAGON_ARMOR_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                // Carry the hellforged piece's wear over to the dragon armor
                Item piece = ritual.ingredients().keySet().iterator().next().get();
                float wear = 0.0f;
                for (ItemEntity ie : nearby) {
                    ItemStack st = ie.m_32055_();
                    if (st.m_150930_(piece) && st.m_41763_() && st.m_41776_() > 0) {
                        wear = (float) st.m_41773_() / (float) st.m_41776_();
                        break;
                    }
                }
                // Wear is read before consuming, because consuming can shrink and discard the
                // stack it was read from.
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), 1, carried, wear);
                return;
            }
        }
        for (AlterRitual ritual : CURSED_STEEL_ARMOR_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                return;
            }
        }
        for (AlterRitual ritual : CURSED_STEEL_TOOL_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                return;
            }
        }
        for (AlterRitual ritual : CURSED_STEEL_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                // Only this ritual hands its advancement to ModAdvancements.award, passing the
                // triggering entity's m_19749_() unchecked.
                ModAdvancements.award(
                    triggeringEntity.m_19749_(),
                    "his_prison_my_pedestal",
                    "crafted_imperfect_cursed_steel"
                );
                return;
            }
        }
        for (AlterRitual ritual : VOID_ROD_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                return;
            }
        }
        for (AlterRitual ritual : DRAGON_SNOUT_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                return;
            }
        }
        for (AlterRitual ritual : HELLFORGED_WAND_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), carried);
                return;
            }
        }
        for (AlterRitual ritual : AMETHYST_RITUALS) {
            if (hasAllIngredients(available, ritual.ingredients())) {
                Map<Enchantment, Integer> carried = consumeIngredients(nearby, ritual.ingredients());
                completeHellforgedCraft(level, pos, ritual.output().get(), ritual.outputCount(), carried);
                return;
            }
        }
        // Reached only when no ritual matched, so further scans at this altar are skipped until
        // the tick changes.
        markNoRitual(level, pos);
    }

    /**
     * First pass: every required item is present in at least the required count, and surplus is
     * allowed. Second pass: no item outside the recipe is present. For example, four
     * Items.f_42418_ with the other warblade parts pass, and one is left over after consuming;
     * adding any other item blocks the match.
     */
    private static boolean hasAllIngredients(Map<Item, Integer> available, Map<Supplier<Item>, Integer> required) {
        for (Map.Entry<Supplier<Item>, Integer> req : required.entrySet()) {
            if (available.getOrDefault(req.getKey().get(), 0) < req.getValue()) return false;
        }
        Set<Item> allowed = new HashSet<>();
        for (var req : required.keySet()) allowed.add(req.get());
        for (Item present : available.keySet()) {
            if (!allowed.contains(present)) return false;
        }
        return true;
    }

    /** Decrements item counts and returns enchantments carried off the consumed stacks. */
    private static Map<Enchantment, Integer> consumeIngredients(List<ItemEntity> nearby, Map<Supplier<Item>, Integer> required) {
        // Items are taken in the iteration order of the required map, and enchantments from every
        // stack touched are pooled into one map.
        Map<Enchantment, Integer> carried = new LinkedHashMap<>();
        for (Map.Entry<Supplier<Item>, Integer> req : required.entrySet()) {
            consumeFromEntities(nearby, req.getKey().get(), req.getValue(), carried);
        }
        return carried;
    }

    private static void completeHellforgedCraft(Level level, BlockPos pos, Item output, Map<Enchantment, Integer> carried) {
        completeHellforgedCraft(level, pos, output, 1, carried);
    }

    private static void completeHellforgedCraft(Level level, BlockPos pos, Item output, int count, Map<Enchantment, Integer> carried) {
        completeHellforgedCraft(level, pos, output, count, carried, 0.0f);
    }

    /** @param wearFraction input pieces' wear value as a 0..1 fraction; 0 = pristine output. */
    private static void completeHellforgedCraft(Level level, BlockPos pos, Item output, int count, Map<Enchantment, Integer> carried, float wearFraction) {
        // Damage is the rounded wear times max durability, capped at max minus 1. For example,
        // wear 0.25 on 500 gives 125, and wear 1.0 gives 499 rather than 500.
        ItemStack result = new ItemStack(output, count);
        if (wearFraction > 0.0f && result.m_41763_()) {
            int max = result.m_41776_();
            // Clamp so a fully-worn input still produces an item with at least 1 durability left.
            int dmg = Math.min(max - 1, Math.round(wearFraction * max));
            result.m_41721_(dmg);
        }
        // Only carried enchantments that pass m_6081_ for the new stack are written onto it; the
        // rest are dropped.
        if (!carried.isEmpty()) {
            Map<Enchantment, Integer> applicable = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> entry : carried.entrySet()) {
                if (entry.getKey().m_6081_(result)) applicable.put(entry.getKey(), entry.getValue());
            }
            if (!applicable.isEmpty()) EnchantmentHelper.m_44865_(applicable, result);
        }
        // The output spawns at the top center of the block with the output tag. Because it gets no
        // converted flag, a crafted Hellforged piece can go straight into a later dragon armor
        // ritual.
        ItemEntity outputEntity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, result);
        outputEntity.getPersistentData().m_128379_(TAG_ALTAR_OUTPUT, true);
        level.m_7967_(outputEntity);
        level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 1.5F, 1.0F);
    }

    /**
     * Entities are visited in list order, taking up to the remaining amount from each. For
     * example, needing 3 from stacks of 2 and 5 empties and discards the first, then leaves 4 in
     * the second.
     */
    private static void consumeFromEntities(List<ItemEntity> entities, Item item, int amount, Map<Enchantment, Integer> carried) {
        int remaining = amount;
        for (ItemEntity ie : entities) {
            if (remaining <= 0) break;
            ItemStack stack = ie.m_32055_();
            if (stack.m_41720_() != item) continue;
            // Enchantments are gathered from each matching stack visited, even one only partly
            // taken, and the highest level of each wins.
            if (stack.m_41793_()) {
                EnchantmentHelper.m_44831_(stack).forEach((enchantment, lvl) ->
                    carried.merge(enchantment, lvl, Math::max));
            }
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            // The shrunk stack is set back on the entity so its changed count takes effect, and an
            // emptied entity is discarded right after.
            ie.m_32045_(stack);
            if (stack.m_41619_()) ie.m_146870_();
        }
    }

    /**
     * Adds the altar's translated description line ahead of whatever the superclass adds.
     */
    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.goldswands.hellishalter"));
        super.m_5871_(stack, level, tooltip, flag);
    }
}
