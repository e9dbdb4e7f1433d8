/*
 * Registers six copper block families (bars, chiseled copper, chains, grates, trapdoors and
 * lightning rods) through ModBlocks.BLOCKS, plus one block item for each block through
 * ModBlocks.BLOCK_ITEMS. All registration happens in static field initializers, so init() must run
 * first to load the class. ALL_ITEMS lists all 48 items. CUTOUT_BLOCKS lists the 40 blocks of
 * every family except chiseled copper. Four lazily built maps link each weathering block to its
 * next oxidation stage and to its waxed twin, and their inverses give the reverse links.
 * nextStage, previousStage, waxed and unwaxed read those maps, so they may only be called after
 * the blocks exist in the registry.
 */
package com.allenia.goldswands.block;

import com.google.common.base.Suppliers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state, and every field is assigned during class initialization, which is also
 * when every register call below runs. Each family has four weather stages, and each stage has a
 * waxed twin, giving eight blocks and eight items per family. Each stage uses one MapColor across
 * all families: f_283750_ unaffected, f_283907_ exposed, f_283749_ weathered, f_283898_ oxidized.
 * A waxed twin always reuses the color of its stage.
 */
public final class ModCopperBlocks {
    /**
     * The private constructor keeps this holder from being instantiated, so all access goes
     * through the static fields and methods.
     */
    private ModCopperBlocks() {}

    // Block set shared by all copper trapdoors.
    public static final BlockSetType COPPER_SET = new BlockSetType(
            "goldswands_copper",
            true,
            SoundType.f_154663_,
            SoundEvents.f_12055_,
            SoundEvents.f_12056_,
            SoundEvents.f_12011_,
            SoundEvents.f_12012_,
            SoundEvents.f_12066_,
            SoundEvents.f_12067_,
            SoundEvents.f_12066_,
            SoundEvents.f_12067_
    );

    // ---------- Block property factories ----------
    private static BlockBehaviour.Properties barsProps(MapColor c) {
        // Starts from Blocks.f_50183_ via m_60926_ and passes the given color to m_284180_. It
        // then sets SoundType.f_154663_ and calls m_60913_ with 3.0F and 6.0F, followed by
        // m_60999_ and m_60955_. grateProps and trapdoorProps end with this same chain and differ
        // only in the block they start from.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50183_).m_284180_(c)
                .m_60918_(SoundType.f_154663_)
                .m_60913_(3.0F, 6.0F).m_60999_().m_60955_();
    }
    /**
     * Sets only the starting block and the color. grateProps starts from the same Blocks.f_152504_
     * but adds the sound type and the further calls, so chiseled copper and grates share a base
     * and nothing else.
     */
    private static BlockBehaviour.Properties solidProps(MapColor c) {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152504_).m_284180_(c);
    }
    /**
     * Adds SoundType.f_154663_ on top of the base block and color. It leaves out the m_60913_,
     * m_60999_ and m_60955_ calls that bars, grates and trapdoors receive.
     */
    private static BlockBehaviour.Properties chainProps(MapColor c) {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50184_).m_284180_(c)
                .m_60918_(SoundType.f_154663_);
    }
    /**
     * Identical to barsProps except that it starts from Blocks.f_152504_ instead of
     * Blocks.f_50183_.
     */
    private static BlockBehaviour.Properties grateProps(MapColor c) {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152504_).m_284180_(c)
                .m_60918_(SoundType.f_154663_)
                .m_60913_(3.0F, 6.0F).m_60999_().m_60955_();
    }
    /**
     * Same chain as barsProps, starting from Blocks.f_50376_. The trapdoor constructors take
     * COPPER_SET as a separate argument rather than getting it from these properties.
     */
    private static BlockBehaviour.Properties trapdoorProps(MapColor c) {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50376_).m_284180_(c)
                .m_60918_(SoundType.f_154663_)
                .m_60913_(3.0F, 6.0F).m_60999_().m_60955_();
    }
    /**
     * Like solidProps, sets only the starting block and the color. The result feeds both
     * WeatheringLightningRodBlock and the plain LightningRodBlock used for waxed rods.
     */
    private static BlockBehaviour.Properties rodProps(MapColor c) {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152587_).m_284180_(c);
    }

    // =====================================================================
    //  Blocks
    // =====================================================================
    // ---------- COPPER BARS ----------
    public static final RegistryObject<Block> COPPER_BARS = ModBlocks.BLOCKS.register("copper_bars",
            () -> new WeatheringCopperBarsBlock(WeatheringCopper.WeatherState.UNAFFECTED, barsProps(MapColor.f_283750_)));
    /**
     * Waxed bars are CopperBarsBlock with no WeatherState argument, while each unwaxed entry
     * passes its stage to WeatheringCopperBarsBlock. The registry name passed here must also be
     * used for the matching item below, and must stay unique within ModBlocks.BLOCKS.
     */
    public static final RegistryObject<Block> WAXED_COPPER_BARS = ModBlocks.BLOCKS.register("waxed_copper_bars",
            () -> new CopperBarsBlock(barsProps(MapColor.f_283750_)));
    /**
     * The exposed stage of bars. It is the value of COPPER_BARS in NEXT_STAGE and the key leading
     * to WEATHERED_COPPER_BARS.
     */
    public static final RegistryObject<Block> EXPOSED_COPPER_BARS = ModBlocks.BLOCKS.register("exposed_copper_bars",
            () -> new WeatheringCopperBarsBlock(WeatheringCopper.WeatherState.EXPOSED, barsProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WAXED_EXPOSED_COPPER_BARS = ModBlocks.BLOCKS.register("waxed_exposed_copper_bars",
            () -> new CopperBarsBlock(barsProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WEATHERED_COPPER_BARS = ModBlocks.BLOCKS.register("weathered_copper_bars",
            () -> new WeatheringCopperBarsBlock(WeatheringCopper.WeatherState.WEATHERED, barsProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> WAXED_WEATHERED_COPPER_BARS = ModBlocks.BLOCKS.register("waxed_weathered_copper_bars",
            () -> new CopperBarsBlock(barsProps(MapColor.f_283749_)));
    /**
     * Oxidized is the final stage: it is never a key in NEXT_STAGE, so nextStage on this block
     * returns empty, though it can still be waxed.
     */
    public static final RegistryObject<Block> OXIDIZED_COPPER_BARS = ModBlocks.BLOCKS.register("oxidized_copper_bars",
            () -> new WeatheringCopperBarsBlock(WeatheringCopper.WeatherState.OXIDIZED, barsProps(MapColor.f_283898_)));
    public static final RegistryObject<Block> WAXED_OXIDIZED_COPPER_BARS = ModBlocks.BLOCKS.register("waxed_oxidized_copper_bars",
            () -> new CopperBarsBlock(barsProps(MapColor.f_283898_)));

    // ---------- CHISELED COPPER ----------
    public static final RegistryObject<Block> CHISELED_COPPER = ModBlocks.BLOCKS.register("chiseled_copper",
            () -> new WeatheringChiseledCopperBlock(WeatheringCopper.WeatherState.UNAFFECTED, solidProps(MapColor.f_283750_)));
    /**
     * Waxed chiseled variants are plain Block instances built from the same solidProps as their
     * weathering counterpart. They get no behavior beyond what Block and those properties provide.
     */
    public static final RegistryObject<Block> WAXED_CHISELED_COPPER = ModBlocks.BLOCKS.register("waxed_chiseled_copper",
            () -> new Block(solidProps(MapColor.f_283750_)));
    public static final RegistryObject<Block> EXPOSED_CHISELED_COPPER = ModBlocks.BLOCKS.register("exposed_chiseled_copper",
            () -> new WeatheringChiseledCopperBlock(WeatheringCopper.WeatherState.EXPOSED, solidProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WAXED_EXPOSED_CHISELED_COPPER = ModBlocks.BLOCKS.register("waxed_exposed_chiseled_copper",
            () -> new Block(solidProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WEATHERED_CHISELED_COPPER = ModBlocks.BLOCKS.register("weathered_chiseled_copper",
            () -> new WeatheringChiseledCopperBlock(WeatheringCopper.WeatherState.WEATHERED, solidProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> WAXED_WEATHERED_CHISELED_COPPER = ModBlocks.BLOCKS.register("waxed_weathered_chiseled_copper",
            () -> new Block(solidProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> OXIDIZED_CHISELED_COPPER = ModBlocks.BLOCKS.register("oxidized_chiseled_copper",
            () -> new WeatheringChiseledCopperBlock(WeatheringCopper.WeatherState.OXIDIZED, solidProps(MapColor.f_283898_)));
    public static final RegistryObject<Block> WAXED_OXIDIZED_CHISELED_COPPER = ModBlocks.BLOCKS.register("waxed_oxidized_chiseled_copper",
            () -> new Block(solidProps(MapColor.f_283898_)));

    // ---------- COPPER CHAINS ----------
    public static final RegistryObject<Block> COPPER_CHAIN = ModBlocks.BLOCKS.register("copper_chain",
            () -> new WeatheringCopperChainBlock(WeatheringCopper.WeatherState.UNAFFECTED, chainProps(MapColor.f_283750_)));
    /**
     * Waxed chains use ChainBlock directly. Only the unwaxed ones are WeatheringCopperChainBlock
     * carrying a stage.
     */
    public static final RegistryObject<Block> WAXED_COPPER_CHAIN = ModBlocks.BLOCKS.register("waxed_copper_chain",
            () -> new ChainBlock(chainProps(MapColor.f_283750_)));
    public static final RegistryObject<Block> EXPOSED_COPPER_CHAIN = ModBlocks.BLOCKS.register("exposed_copper_chain",
            () -> new WeatheringCopperChainBlock(WeatheringCopper.WeatherState.EXPOSED, chainProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WAXED_EXPOSED_COPPER_CHAIN = ModBlocks.BLOCKS.register("waxed_exposed_copper_chain",
            () -> new ChainBlock(chainProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WEATHERED_COPPER_CHAIN = ModBlocks.BLOCKS.register("weathered_copper_chain",
            () -> new WeatheringCopperChainBlock(WeatheringCopper.WeatherState.WEATHERED, chainProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> WAXED_WEATHERED_COPPER_CHAIN = ModBlocks.BLOCKS.register("waxed_weathered_copper_chain",
            () -> new ChainBlock(chainProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> OXIDIZED_COPPER_CHAIN = ModBlocks.BLOCKS.register("oxidized_copper_chain",
            () -> new WeatheringCopperChainBlock(WeatheringCopper.WeatherState.OXIDIZED, chainProps(MapColor.f_283898_)));
    public static final RegistryObject<Block> WAXED_OXIDIZED_COPPER_CHAIN = ModBlocks.BLOCKS.register("waxed_oxidized_copper_chain",
            () -> new ChainBlock(chainProps(MapColor.f_283898_)));

    // ---------- COPPER GRATES ----------
    public static final RegistryObject<Block> COPPER_GRATE = ModBlocks.BLOCKS.register("copper_grate",
            () -> new WeatheringCopperGrateBlock(WeatheringCopper.WeatherState.UNAFFECTED, grateProps(MapColor.f_283750_)));
    /**
     * Waxed grates are CopperGrateBlock with no stage. Unwaxed grates are
     * WeatheringCopperGrateBlock built from the same grateProps color.
     */
    public static final RegistryObject<Block> WAXED_COPPER_GRATE = ModBlocks.BLOCKS.register("waxed_copper_grate",
            () -> new CopperGrateBlock(grateProps(MapColor.f_283750_)));
    public static final RegistryObject<Block> EXPOSED_COPPER_GRATE = ModBlocks.BLOCKS.register("exposed_copper_grate",
            () -> new WeatheringCopperGrateBlock(WeatheringCopper.WeatherState.EXPOSED, grateProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WAXED_EXPOSED_COPPER_GRATE = ModBlocks.BLOCKS.register("waxed_exposed_copper_grate",
            () -> new CopperGrateBlock(grateProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WEATHERED_COPPER_GRATE = ModBlocks.BLOCKS.register("weathered_copper_grate",
            () -> new WeatheringCopperGrateBlock(WeatheringCopper.WeatherState.WEATHERED, grateProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> WAXED_WEATHERED_COPPER_GRATE = ModBlocks.BLOCKS.register("waxed_weathered_copper_grate",
            () -> new CopperGrateBlock(grateProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> OXIDIZED_COPPER_GRATE = ModBlocks.BLOCKS.register("oxidized_copper_grate",
            () -> new WeatheringCopperGrateBlock(WeatheringCopper.WeatherState.OXIDIZED, grateProps(MapColor.f_283898_)));
    public static final RegistryObject<Block> WAXED_OXIDIZED_COPPER_GRATE = ModBlocks.BLOCKS.register("waxed_oxidized_copper_grate",
            () -> new CopperGrateBlock(grateProps(MapColor.f_283898_)));

    // ---------- COPPER TRAPDOORS ----------
    public static final RegistryObject<Block> COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("copper_trapdoor",
            () -> new WeatheringCopperTrapDoorBlock(WeatheringCopper.WeatherState.UNAFFECTED, trapdoorProps(MapColor.f_283750_), COPPER_SET));
    /**
     * Every trapdoor, waxed or not, receives the shared COPPER_SET. That field is declared above
     * these fields, so it is already assigned both when class initialization reaches here and when
     * the supplier later runs.
     */
    public static final RegistryObject<Block> WAXED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("waxed_copper_trapdoor",
            () -> new CopperTrapDoorBlock(trapdoorProps(MapColor.f_283750_), COPPER_SET));
    public static final RegistryObject<Block> EXPOSED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("exposed_copper_trapdoor",
            () -> new WeatheringCopperTrapDoorBlock(WeatheringCopper.WeatherState.EXPOSED, trapdoorProps(MapColor.f_283907_), COPPER_SET));
    public static final RegistryObject<Block> WAXED_EXPOSED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("waxed_exposed_copper_trapdoor",
            () -> new CopperTrapDoorBlock(trapdoorProps(MapColor.f_283907_), COPPER_SET));
    public static final RegistryObject<Block> WEATHERED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("weathered_copper_trapdoor",
            () -> new WeatheringCopperTrapDoorBlock(WeatheringCopper.WeatherState.WEATHERED, trapdoorProps(MapColor.f_283749_), COPPER_SET));
    public static final RegistryObject<Block> WAXED_WEATHERED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("waxed_weathered_copper_trapdoor",
            () -> new CopperTrapDoorBlock(trapdoorProps(MapColor.f_283749_), COPPER_SET));
    public static final RegistryObject<Block> OXIDIZED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("oxidized_copper_trapdoor",
            () -> new WeatheringCopperTrapDoorBlock(WeatheringCopper.WeatherState.OXIDIZED, trapdoorProps(MapColor.f_283898_), COPPER_SET));
    public static final RegistryObject<Block> WAXED_OXIDIZED_COPPER_TRAPDOOR = ModBlocks.BLOCKS.register("waxed_oxidized_copper_trapdoor",
            () -> new CopperTrapDoorBlock(trapdoorProps(MapColor.f_283898_), COPPER_SET));

    // ---------- LIGHTNING RODS ----------
    public static final RegistryObject<Block> LIGHTNING_ROD = ModBlocks.BLOCKS.register("lightning_rod",
            () -> new WeatheringLightningRodBlock(WeatheringCopper.WeatherState.UNAFFECTED, rodProps(MapColor.f_283750_)));
    /**
     * Waxed rods use LightningRodBlock directly with rodProps. Only the unwaxed rods are
     * WeatheringLightningRodBlock with a stage.
     */
    public static final RegistryObject<Block> WAXED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("waxed_lightning_rod",
            () -> new LightningRodBlock(rodProps(MapColor.f_283750_)));
    public static final RegistryObject<Block> EXPOSED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("exposed_lightning_rod",
            () -> new WeatheringLightningRodBlock(WeatheringCopper.WeatherState.EXPOSED, rodProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WAXED_EXPOSED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("waxed_exposed_lightning_rod",
            () -> new LightningRodBlock(rodProps(MapColor.f_283907_)));
    public static final RegistryObject<Block> WEATHERED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("weathered_lightning_rod",
            () -> new WeatheringLightningRodBlock(WeatheringCopper.WeatherState.WEATHERED, rodProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> WAXED_WEATHERED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("waxed_weathered_lightning_rod",
            () -> new LightningRodBlock(rodProps(MapColor.f_283749_)));
    public static final RegistryObject<Block> OXIDIZED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("oxidized_lightning_rod",
            () -> new WeatheringLightningRodBlock(WeatheringCopper.WeatherState.OXIDIZED, rodProps(MapColor.f_283898_)));
    public static final RegistryObject<Block> WAXED_OXIDIZED_LIGHTNING_ROD = ModBlocks.BLOCKS.register("waxed_oxidized_lightning_rod",
            () -> new LightningRodBlock(rodProps(MapColor.f_283898_)));

    // =====================================================================
    //  Block items
    // =====================================================================
    public static final RegistryObject<Item> COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("copper_bars", () -> new BlockItem(COPPER_BARS.get(), new Item.Properties()));
    /**
     * Each item supplier calls its block's get() only when the item is built, not when this field
     * is initialized. This works because, during class initialization, the blocks are not yet in
     * the registry and get() on a RegistryObject fails until they are. The item name matches the
     * block name, e.g. waxed_copper_bars for both.
     */
    public static final RegistryObject<Item> WAXED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_copper_bars", () -> new BlockItem(WAXED_COPPER_BARS.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXPOSED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("exposed_copper_bars", () -> new BlockItem(EXPOSED_COPPER_BARS.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_EXPOSED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_exposed_copper_bars", () -> new BlockItem(WAXED_EXPOSED_COPPER_BARS.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEATHERED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("weathered_copper_bars", () -> new BlockItem(WEATHERED_COPPER_BARS.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_WEATHERED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_weathered_copper_bars", () -> new BlockItem(WAXED_WEATHERED_COPPER_BARS.get(), new Item.Properties()));
    public static final RegistryObject<Item> OXIDIZED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("oxidized_copper_bars", () -> new BlockItem(OXIDIZED_COPPER_BARS.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_OXIDIZED_COPPER_BARS_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_oxidized_copper_bars", () -> new BlockItem(WAXED_OXIDIZED_COPPER_BARS.get(), new Item.Properties()));

    /**
     * Chiseled copper items follow the same pattern. They appear in ALL_ITEMS, but their blocks
     * are absent from CUTOUT_BLOCKS.
     */
    public static final RegistryObject<Item> CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("chiseled_copper", () -> new BlockItem(CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_chiseled_copper", () -> new BlockItem(WAXED_CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXPOSED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("exposed_chiseled_copper", () -> new BlockItem(EXPOSED_CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_EXPOSED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_exposed_chiseled_copper", () -> new BlockItem(WAXED_EXPOSED_CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEATHERED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("weathered_chiseled_copper", () -> new BlockItem(WEATHERED_CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_WEATHERED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_weathered_chiseled_copper", () -> new BlockItem(WAXED_WEATHERED_CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> OXIDIZED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("oxidized_chiseled_copper", () -> new BlockItem(OXIDIZED_CHISELED_COPPER.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_OXIDIZED_CHISELED_COPPER_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_oxidized_chiseled_copper", () -> new BlockItem(WAXED_OXIDIZED_CHISELED_COPPER.get(), new Item.Properties()));

    /**
     * Chain items resolve COPPER_CHAIN and its variants only inside the supplier, so the same
     * registration-order rule applies.
     */
    public static final RegistryObject<Item> COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("copper_chain", () -> new BlockItem(COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_copper_chain", () -> new BlockItem(WAXED_COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXPOSED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("exposed_copper_chain", () -> new BlockItem(EXPOSED_COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_EXPOSED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_exposed_copper_chain", () -> new BlockItem(WAXED_EXPOSED_COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEATHERED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("weathered_copper_chain", () -> new BlockItem(WEATHERED_COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_WEATHERED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_weathered_copper_chain", () -> new BlockItem(WAXED_WEATHERED_COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> OXIDIZED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("oxidized_copper_chain", () -> new BlockItem(OXIDIZED_COPPER_CHAIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_OXIDIZED_COPPER_CHAIN_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_oxidized_copper_chain", () -> new BlockItem(WAXED_OXIDIZED_COPPER_CHAIN.get(), new Item.Properties()));

    /**
     * Grate items follow the same pattern: one BlockItem per grate block, with default
     * Item.Properties.
     */
    public static final RegistryObject<Item> COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("copper_grate", () -> new BlockItem(COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_copper_grate", () -> new BlockItem(WAXED_COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXPOSED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("exposed_copper_grate", () -> new BlockItem(EXPOSED_COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_EXPOSED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_exposed_copper_grate", () -> new BlockItem(WAXED_EXPOSED_COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEATHERED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("weathered_copper_grate", () -> new BlockItem(WEATHERED_COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_WEATHERED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_weathered_copper_grate", () -> new BlockItem(WAXED_WEATHERED_COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> OXIDIZED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("oxidized_copper_grate", () -> new BlockItem(OXIDIZED_COPPER_GRATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_OXIDIZED_COPPER_GRATE_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_oxidized_copper_grate", () -> new BlockItem(WAXED_OXIDIZED_COPPER_GRATE.get(), new Item.Properties()));

    /**
     * Trapdoor items wrap whichever trapdoor class the block supplier produced, weathering or
     * waxed.
     */
    public static final RegistryObject<Item> COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("copper_trapdoor", () -> new BlockItem(COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_copper_trapdoor", () -> new BlockItem(WAXED_COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXPOSED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("exposed_copper_trapdoor", () -> new BlockItem(EXPOSED_COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_EXPOSED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_exposed_copper_trapdoor", () -> new BlockItem(WAXED_EXPOSED_COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEATHERED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("weathered_copper_trapdoor", () -> new BlockItem(WEATHERED_COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_WEATHERED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_weathered_copper_trapdoor", () -> new BlockItem(WAXED_WEATHERED_COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> OXIDIZED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("oxidized_copper_trapdoor", () -> new BlockItem(OXIDIZED_COPPER_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_OXIDIZED_COPPER_TRAPDOOR_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_oxidized_copper_trapdoor", () -> new BlockItem(WAXED_OXIDIZED_COPPER_TRAPDOOR.get(), new Item.Properties()));

    /**
     * Lightning rod items are the last group and close out the 48 entries gathered in ALL_ITEMS.
     */
    public static final RegistryObject<Item> LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("lightning_rod", () -> new BlockItem(LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_lightning_rod", () -> new BlockItem(WAXED_LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXPOSED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("exposed_lightning_rod", () -> new BlockItem(EXPOSED_LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_EXPOSED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_exposed_lightning_rod", () -> new BlockItem(WAXED_EXPOSED_LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WEATHERED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("weathered_lightning_rod", () -> new BlockItem(WEATHERED_LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_WEATHERED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_weathered_lightning_rod", () -> new BlockItem(WAXED_WEATHERED_LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> OXIDIZED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("oxidized_lightning_rod", () -> new BlockItem(OXIDIZED_LIGHTNING_ROD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAXED_OXIDIZED_LIGHTNING_ROD_ITEM = ModBlocks.BLOCK_ITEMS.register("waxed_oxidized_lightning_rod", () -> new BlockItem(WAXED_OXIDIZED_LIGHTNING_ROD.get(), new Item.Properties()));

    /**
     * Holds the RegistryObject wrappers rather than items, so building this list resolves nothing.
     * The 48 entries run family by family, eight each, alternating unwaxed and waxed from
     * unaffected to oxidized. List.of is immutable and rejects null, so every field above must
     * already be assigned, which textual order guarantees. A new item is left out of this list
     * unless it is added here.
     */
    public static final List<RegistryObject<Item>> ALL_ITEMS = List.of(
            COPPER_BARS_ITEM, WAXED_COPPER_BARS_ITEM, EXPOSED_COPPER_BARS_ITEM, WAXED_EXPOSED_COPPER_BARS_ITEM,
            WEATHERED_COPPER_BARS_ITEM, WAXED_WEATHERED_COPPER_BARS_ITEM, OXIDIZED_COPPER_BARS_ITEM, WAXED_OXIDIZED_COPPER_BARS_ITEM,
            CHISELED_COPPER_ITEM, WAXED_CHISELED_COPPER_ITEM, EXPOSED_CHISELED_COPPER_ITEM, WAXED_EXPOSED_CHISELED_COPPER_ITEM,
            WEATHERED_CHISELED_COPPER_ITEM, WAXED_WEATHERED_CHISELED_COPPER_ITEM, OXIDIZED_CHISELED_COPPER_ITEM, WAXED_OXIDIZED_CHISELED_COPPER_ITEM,
            COPPER_CHAIN_ITEM, WAXED_COPPER_CHAIN_ITEM, EXPOSED_COPPER_CHAIN_ITEM, WAXED_EXPOSED_COPPER_CHAIN_ITEM,
            WEATHERED_COPPER_CHAIN_ITEM, WAXED_WEATHERED_COPPER_CHAIN_ITEM, OXIDIZED_COPPER_CHAIN_ITEM, WAXED_OXIDIZED_COPPER_CHAIN_ITEM,
            COPPER_GRATE_ITEM, WAXED_COPPER_GRATE_ITEM, EXPOSED_COPPER_GRATE_ITEM, WAXED_EXPOSED_COPPER_GRATE_ITEM,
            WEATHERED_COPPER_GRATE_ITEM, WAXED_WEATHERED_COPPER_GRATE_ITEM, OXIDIZED_COPPER_GRATE_ITEM, WAXED_OXIDIZED_COPPER_GRATE_ITEM,
            COPPER_TRAPDOOR_ITEM, WAXED_COPPER_TRAPDOOR_ITEM, EXPOSED_COPPER_TRAPDOOR_ITEM, WAXED_EXPOSED_COPPER_TRAPDOOR_ITEM,
            WEATHERED_COPPER_TRAPDOOR_ITEM, WAXED_WEATHERED_COPPER_TRAPDOOR_ITEM, OXIDIZED_COPPER_TRAPDOOR_ITEM, WAXED_OXIDIZED_COPPER_TRAPDOOR_ITEM,
            LIGHTNING_ROD_ITEM, WAXED_LIGHTNING_ROD_ITEM, EXPOSED_LIGHTNING_ROD_ITEM, WAXED_EXPOSED_LIGHTNING_ROD_ITEM,
            WEATHERED_LIGHTNING_ROD_ITEM, WAXED_WEATHERED_LIGHTNING_ROD_ITEM, OXIDIZED_LIGHTNING_ROD_ITEM, WAXED_OXIDIZED_LIGHTNING_ROD_ITEM
    );

    // Transparent blocks that need cutout/translucent rendering.
    public static final List<RegistryObject<Block>> CUTOUT_BLOCKS = List.of(
            COPPER_BARS, WAXED_COPPER_BARS, EXPOSED_COPPER_BARS, WAXED_EXPOSED_COPPER_BARS,
            WEATHERED_COPPER_BARS, WAXED_WEATHERED_COPPER_BARS, OXIDIZED_COPPER_BARS, WAXED_OXIDIZED_COPPER_BARS,
            COPPER_CHAIN, WAXED_COPPER_CHAIN, EXPOSED_COPPER_CHAIN, WAXED_EXPOSED_COPPER_CHAIN,
            WEATHERED_COPPER_CHAIN, WAXED_WEATHERED_COPPER_CHAIN, OXIDIZED_COPPER_CHAIN, WAXED_OXIDIZED_COPPER_CHAIN,
            COPPER_GRATE, WAXED_COPPER_GRATE, EXPOSED_COPPER_GRATE, WAXED_EXPOSED_COPPER_GRATE,
            WEATHERED_COPPER_GRATE, WAXED_WEATHERED_COPPER_GRATE, OXIDIZED_COPPER_GRATE, WAXED_OXIDIZED_COPPER_GRATE,
            COPPER_TRAPDOOR, WAXED_COPPER_TRAPDOOR, EXPOSED_COPPER_TRAPDOOR, WAXED_EXPOSED_COPPER_TRAPDOOR,
            WEATHERED_COPPER_TRAPDOOR, WAXED_WEATHERED_COPPER_TRAPDOOR, OXIDIZED_COPPER_TRAPDOOR, WAXED_OXIDIZED_COPPER_TRAPDOOR,
            LIGHTNING_ROD, WAXED_LIGHTNING_ROD, EXPOSED_LIGHTNING_ROD, WAXED_EXPOSED_LIGHTNING_ROD,
            WEATHERED_LIGHTNING_ROD, WAXED_WEATHERED_LIGHTNING_ROD, OXIDIZED_LIGHTNING_ROD, WAXED_OXIDIZED_LIGHTNING_ROD
    );

    // ---------- Oxidation progression maps ----------
    private static final Supplier<Map<Block, Block>> NEXT_STAGE = Suppliers.memoize(() -> Map.ofEntries(
            Map.entry(COPPER_BARS.get(), EXPOSED_COPPER_BARS.get()),
            Map.entry(EXPOSED_COPPER_BARS.get(), WEATHERED_COPPER_BARS.get()),
            Map.entry(WEATHERED_COPPER_BARS.get(), OXIDIZED_COPPER_BARS.get()),
            Map.entry(CHISELED_COPPER.get(), EXPOSED_CHISELED_COPPER.get()),
            Map.entry(EXPOSED_CHISELED_COPPER.get(), WEATHERED_CHISELED_COPPER.get()),
            Map.entry(WEATHERED_CHISELED_COPPER.get(), OXIDIZED_CHISELED_COPPER.get()),
            Map.entry(COPPER_CHAIN.get(), EXPOSED_COPPER_CHAIN.get()),
            Map.entry(EXPOSED_COPPER_CHAIN.get(), WEATHERED_COPPER_CHAIN.get()),
            Map.entry(WEATHERED_COPPER_CHAIN.get(), OXIDIZED_COPPER_CHAIN.get()),
            Map.entry(COPPER_GRATE.get(), EXPOSED_COPPER_GRATE.get()),
            Map.entry(EXPOSED_COPPER_GRATE.get(), WEATHERED_COPPER_GRATE.get()),
            Map.entry(WEATHERED_COPPER_GRATE.get(), OXIDIZED_COPPER_GRATE.get()),
            Map.entry(COPPER_TRAPDOOR.get(), EXPOSED_COPPER_TRAPDOOR.get()),
            Map.entry(EXPOSED_COPPER_TRAPDOOR.get(), WEATHERED_COPPER_TRAPDOOR.get()),
            Map.entry(WEATHERED_COPPER_TRAPDOOR.get(), OXIDIZED_COPPER_TRAPDOOR.get()),
            Map.entry(LIGHTNING_ROD.get(), EXPOSED_LIGHTNING_ROD.get()),
            Map.entry(EXPOSED_LIGHTNING_ROD.get(), WEATHERED_LIGHTNING_ROD.get()),
            Map.entry(WEATHERED_LIGHTNING_ROD.get(), OXIDIZED_LIGHTNING_ROD.get())
    ));

    /**
     * Its 24 entries map the unwaxed block of each stage, oxidized included, to its waxed twin.
     * NEXT_STAGE, by contrast, has 18 keys and skips oxidized. Suppliers.memoize defers the get()
     * calls until the first lookup and then caches the map, since the blocks do not exist during
     * class initialization. Map.ofEntries throws on a duplicate key, so a repeated key would
     * surface on that first lookup.
     */
    private static final Supplier<Map<Block, Block>> WAXED_BY_BLOCK = Suppliers.memoize(() -> Map.ofEntries(
            Map.entry(COPPER_BARS.get(), WAXED_COPPER_BARS.get()),
            Map.entry(EXPOSED_COPPER_BARS.get(), WAXED_EXPOSED_COPPER_BARS.get()),
            Map.entry(WEATHERED_COPPER_BARS.get(), WAXED_WEATHERED_COPPER_BARS.get()),
            Map.entry(OXIDIZED_COPPER_BARS.get(), WAXED_OXIDIZED_COPPER_BARS.get()),
            Map.entry(CHISELED_COPPER.get(), WAXED_CHISELED_COPPER.get()),
            Map.entry(EXPOSED_CHISELED_COPPER.get(), WAXED_EXPOSED_CHISELED_COPPER.get()),
            Map.entry(WEATHERED_CHISELED_COPPER.get(), WAXED_WEATHERED_CHISELED_COPPER.get()),
            Map.entry(OXIDIZED_CHISELED_COPPER.get(), WAXED_OXIDIZED_CHISELED_COPPER.get()),
            Map.entry(COPPER_CHAIN.get(), WAXED_COPPER_CHAIN.get()),
            Map.entry(EXPOSED_COPPER_CHAIN.get(), WAXED_EXPOSED_COPPER_CHAIN.get()),
            Map.entry(WEATHERED_COPPER_CHAIN.get(), WAXED_WEATHERED_COPPER_CHAIN.get()),
            Map.entry(OXIDIZED_COPPER_CHAIN.get(), WAXED_OXIDIZED_COPPER_CHAIN.get()),
            Map.entry(COPPER_GRATE.get(), WAXED_COPPER_GRATE.get()),
            Map.entry(EXPOSED_COPPER_GRATE.get(), WAXED_EXPOSED_COPPER_GRATE.get()),
            Map.entry(WEATHERED_COPPER_GRATE.get(), WAXED_WEATHERED_COPPER_GRATE.get()),
            Map.entry(OXIDIZED_COPPER_GRATE.get(), WAXED_OXIDIZED_COPPER_GRATE.get()),
            Map.entry(COPPER_TRAPDOOR.get(), WAXED_COPPER_TRAPDOOR.get()),
            Map.entry(EXPOSED_COPPER_TRAPDOOR.get(), WAXED_EXPOSED_COPPER_TRAPDOOR.get()),
            Map.entry(WEATHERED_COPPER_TRAPDOOR.get(), WAXED_WEATHERED_COPPER_TRAPDOOR.get()),
            Map.entry(OXIDIZED_COPPER_TRAPDOOR.get(), WAXED_OXIDIZED_COPPER_TRAPDOOR.get()),
            Map.entry(LIGHTNING_ROD.get(), WAXED_LIGHTNING_ROD.get()),
            Map.entry(EXPOSED_LIGHTNING_ROD.get(), WAXED_EXPOSED_LIGHTNING_ROD.get()),
            Map.entry(WEATHERED_LIGHTNING_ROD.get(), WAXED_WEATHERED_LIGHTNING_ROD.get()),
            Map.entry(OXIDIZED_LIGHTNING_ROD.get(), WAXED_OXIDIZED_LIGHTNING_ROD.get())
    ));

    /**
     * NEXT_STAGE holds 18 entries, three per family, chaining unaffected to exposed to weathered
     * to oxidized. All its values differ, so inverting loses nothing: for example,
     * WEATHERED_COPPER_BARS maps back to EXPOSED_COPPER_BARS. Unaffected blocks are never keys
     * here. Calling NEXT_STAGE.get() inside the lambda builds the forward map first if no lookup
     * has done so yet.
     */
    private static final Supplier<Map<Block, Block>> PREVIOUS_STAGE = Suppliers.memoize(() -> invert(NEXT_STAGE.get()));
    /**
     * Keys are the 24 waxed blocks, so unwaxed() on an unwaxed or non-copper block finds nothing
     * and returns empty.
     */
    private static final Supplier<Map<Block, Block>> UNWAXED_BY_BLOCK = Suppliers.memoize(() -> invert(WAXED_BY_BLOCK.get()));

    // Swaps keys and values into a new immutable map.
    private static Map<Block, Block> invert(Map<Block, Block> in) {
        // Staging in a HashMap means that if two keys shared a value, a later visit would
        // overwrite an earlier one and a pairing would be lost; neither source map repeats a
        // value. Which pair would survive is undefined, because the iteration order of maps built
        // by Map.ofEntries is unspecified.
        Map<Block, Block> out = new HashMap<>();
        in.forEach((k, v) -> out.put(v, k));
        // Map.copyOf returns an unmodifiable map that rejects null keys or values. Its get(null)
        // throws NullPointerException rather than returning null.
        return Map.copyOf(out);
    }

    /**
     * Looks up the memoized map and wraps the result with Optional.ofNullable, so a missing key
     * becomes empty. For example, COPPER_CHAIN's block gives EXPOSED_COPPER_CHAIN's block, while
     * OXIDIZED_COPPER_CHAIN or any waxed block gives empty. A null argument throws, because the
     * immutable map's get rejects null. The first call to any of these four methods builds the
     * maps, so none may run before registration.
     */
    public static Optional<Block> nextStage(Block b) { return Optional.ofNullable(NEXT_STAGE.get().get(b)); }
    /**
     * Reads the inverted map, e.g. EXPOSED_LIGHTNING_ROD's block returns LIGHTNING_ROD's block.
     * Unaffected blocks and waxed blocks return empty.
     */
    public static Optional<Block> previousStage(Block b) { return Optional.ofNullable(PREVIOUS_STAGE.get().get(b)); }
    /**
     * Waxing is available at every stage, including oxidized. A block that is already waxed is not
     * a key, so waxing it again yields empty instead of a second waxed form.
     */
    public static Optional<Block> waxed(Block b) { return Optional.ofNullable(WAXED_BY_BLOCK.get().get(b)); }
    /**
     * Reverses waxed(). For example, WAXED_WEATHERED_COPPER_GRATE's block returns
     * WEATHERED_COPPER_GRATE's block, and any unwaxed block returns empty.
     */
    public static Optional<Block> unwaxed(Block b) { return Optional.ofNullable(UNWAXED_BY_BLOCK.get().get(b)); }

    /**
     * The empty body is enough, because calling any static method forces the class to initialize
     * and so runs every register call above. It must therefore run before ModBlocks.BLOCKS and
     * ModBlocks.BLOCK_ITEMS perform registration. Later calls do nothing, since class
     * initialization happens only once.
     */
    public static void init() {}
}
