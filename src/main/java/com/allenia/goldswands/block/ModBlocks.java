/*
 * Declares every block and block item of the goldswands namespace as entries in two Forge deferred
 * registers, one for blocks and one for items, queued as the static fields initialise. Each field
 * holds a RegistryObject whose supplier runs only when Forge fires its registry event, so a
 * supplier may call get() on another entry if that entry's registry is filled by then, as every
 * item supplier does on its block. The one method, register, must be called with the mod event bus
 * to attach both registers; until the event fires, no block or item object exists and get() on any
 * field fails. Some blocks have no item, and a few take lazy suppliers of other blocks' states so
 * that they do not depend on registration order.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.bounty.BountyBoardBlock;
import com.allenia.goldswands.fluid.ModFluids;
import com.allenia.goldswands.skyrealm.SkyPortalBlock;

import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds no instance state: every entry is a static field, so loading the class is what queues the
 * entries, in the order the fields appear, and a DeferredRegister registers its entries in that
 * queued order.
 */
public class ModBlocks {
    /**
     * Queue for block entries under the goldswands namespace; queuing a name that is already in
     * this register throws, so each block id must be unique here.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "goldswands");

    /**
     * Item queue under the same namespace. Its names may repeat block names because items and
     * blocks are separate registries, and each item here reuses its block's id. Some blocks get no
     * entry at all: delayed magic, both cauldrons, the three liquids, the sky portal, the
     * invisible power source and the wall sign.
     */
    public static final DeferredRegister<net.minecraft.world.item.Item> BLOCK_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "goldswands");

    /**
     * Starts from m_60926_ applied to Blocks.f_50069_, and the two calls after it adjust that
     * base; the Block object is created only when this supplier runs during registration, not when
     * the field is assigned.
     */
    public static final RegistryObject<Block> SKY_ORE = BLOCKS.register("sky_ore",
            () -> new Block(Block.Properties.m_60926_(Blocks.f_50069_)
                    .m_60913_(3f, 3f)
                    .m_60999_()));

    /**
     * The supplier calls SKY_ORE.get(), which works because Forge fills the block registry before
     * the item registry; building this BlockItem when the field is assigned would fail, since the
     * block would not exist yet.
     */
    public static final RegistryObject<net.minecraft.world.item.Item> SKY_ORE_ITEM = BLOCK_ITEMS.register("sky_ore",
            () -> new BlockItem(SKY_ORE.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Starts from Blocks.f_152475_ through m_60926_, applies three further calls and a sound type,
     * then hands the result to SkyFlowersBlock, whose behaviour lives in that class.
     */
    public static final RegistryObject<Block> SKY_FLOWERS = BLOCKS.register("sky_flowers",
            () -> new SkyFlowersBlock(Block.Properties.m_60926_(Blocks.f_152475_).m_60910_().m_60966_().m_60977_().m_60918_(SoundType.f_56740_)));

    public static final RegistryObject<net.minecraft.world.item.Item> SKY_FLOWERS_ITEM = BLOCK_ITEMS.register("sky_flowers",
            () -> new BlockItem(SKY_FLOWERS.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * A no-argument constructor reference, so InvocationBlock picks its own properties; the other
     * invocation blocks, HIVE_CHEST, ROYAL_WOOL, MANA_SLOT_MACHINE and INVISIBLE_POWER_SOURCE
     * follow the same pattern.
     */
    public static final RegistryObject<Block> INVOCATION_BLOCK =
            BLOCKS.register("invocation_block", InvocationBlock::new);

    /**
     * Begins from empty properties made by m_284310_ rather than from a vanilla block. No entry
     * for it exists in BLOCK_ITEMS, so it cannot be held as an item from this class.
     */
    public static final RegistryObject<Block> DELAYED_MAGIC = BLOCKS.register("delayed_magic",
            () -> new DelayedMagicBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60910_()
                    .m_60955_()
                    .m_222994_()
                    .m_60913_(-1.0F, 3600000.0F)  // Unbreakable
                    .m_60918_(SoundType.f_279557_)));
    /**
     * Both cauldron variants start from the same Blocks.f_152476_ through m_60926_ and differ only
     * in their block class; neither has an entry in BLOCK_ITEMS.
     */
    public static final RegistryObject<Block> DYED_WATER_CAULDRON =
            BLOCKS.register("dyed_water_cauldron",
                    () -> new DyedWaterCauldronBlock(Block.Properties.m_60926_(Blocks.f_152476_)));

    public static final RegistryObject<Block> POTION_CAULDRON =
            BLOCKS.register("potion_cauldron",
                    () -> new PotionCauldronBlock(Block.Properties.m_60926_(Blocks.f_152476_)));

    public static final RegistryObject<Block> MANA_SLOT_MACHINE =
            BLOCKS.register("mana_slot_machine", ManaSlotMachineBlock::new);
    /**
     * Queued before INVOCATION_BLOCK_ITEM even though its block comes later in the file; order
     * inside BLOCK_ITEMS does not affect which block an item gets, because each item reaches its
     * block through the RegistryObject, not by position.
     */
    public static final RegistryObject<net.minecraft.world.item.Item> MANA_SLOT_MACHINE_ITEM =
            BLOCK_ITEMS.register("mana_slot_machine",
                    () -> new BlockItem(MANA_SLOT_MACHINE.get(), new net.minecraft.world.item.Item.Properties()));

    public static final RegistryObject<net.minecraft.world.item.Item> INVOCATION_BLOCK_ITEM =
            BLOCK_ITEMS.register("invocation_block",
                    () -> new BlockItem(INVOCATION_BLOCK.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * Ids come from the strings, not from field names: this block's id is
     * frostmaw_invocation_block, and its item reuses that exact string.
     */
    public static final RegistryObject<Block> FROSTMAW_INVOCATION =
            BLOCKS.register("frostmaw_invocation_block", FrostmawInvocationBlock::new);

    public static final RegistryObject<net.minecraft.world.item.Item> FROSTMAW_INVOCATION_ITEM =
            BLOCK_ITEMS.register("frostmaw_invocation_block",
                    () -> new BlockItem(FROSTMAW_INVOCATION.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> EARTH_INVOCATION_BLOCK =
            BLOCKS.register("earth_invocation_block", EarthInvocationBlock::new);
    public static final RegistryObject<net.minecraft.world.item.Item> EARTH_INVOCATION_BLOCK_ITEM =
            BLOCK_ITEMS.register("earth_invocation_block",
                    () -> new BlockItem( EARTH_INVOCATION_BLOCK.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> WATER_INVOCATION_BLOCK =
            BLOCKS.register("water_invocation_block", WaterInvocationBlock::new);
    public static final RegistryObject<net.minecraft.world.item.Item> WATER_INVOCATION_BLOCK_ITEM =
            BLOCK_ITEMS.register("water_invocation_block",
                    () -> new BlockItem( WATER_INVOCATION_BLOCK.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> FIRE_INVOCATION_BLOCK =
            BLOCKS.register("fire_invocation_block", FireInvocationBlock::new);
    public static final RegistryObject<net.minecraft.world.item.Item> FIRE_INVOCATION_BLOCK_ITEM =
            BLOCK_ITEMS.register("fire_invocation_block",
                    () -> new BlockItem( FIRE_INVOCATION_BLOCK.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> SPIRIT_GUARD_INVOCATION_BLOCK =
            BLOCKS.register("spirit_guard_invocation_block", SpiritGuardInvocationBlock::new);
    public static final RegistryObject<net.minecraft.world.item.Item> SPIRIT_GUARD_INVOCATION_BLOCK_ITEM =
            BLOCK_ITEMS.register("spirit_guard_invocation_block",
                    () -> new BlockItem(SPIRIT_GUARD_INVOCATION_BLOCK.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> HIVE_CHEST =
            BLOCKS.register("hive_chest", HiveChestBlock::new);
    public static final RegistryObject<Item> HIVE_CHEST_ITEM = BLOCK_ITEMS.register("hive_chest",
            () -> new BlockItem(HIVE_CHEST.get(), new Item.Properties()));
    /**
     * Registered under the id royal_wool but built by QueenBaabeeInvocationBlock::new, so its
     * behaviour is that class's, while any lookup by id must use royal_wool.
     */
    public static final RegistryObject<Block> ROYAL_WOOL =
            BLOCKS.register("royal_wool", QueenBaabeeInvocationBlock::new);

    public static final RegistryObject<Item> ROYAL_WOOL_ITEM = BLOCK_ITEMS.register("royal_wool",
            () -> new BlockItem(ROYAL_WOOL.get(), new Item.Properties()));
    public static final RegistryObject<Block> HELLISH_RESEARCHER_INVOCATION_BLOCK =
            BLOCKS.register("hellish_researcher_invocation_block", HellishResearcherInvocationBlock::new);

    public static final RegistryObject<Item> HELLISH_RESEARCHER_INVOCATION_BLOCK_ITEM = BLOCK_ITEMS.register("hellish_researcher_invocation_block",
            () -> new BlockItem(HELLISH_RESEARCHER_INVOCATION_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Block> VOID_RESEARCHER_INVOCATION_BLOCK =
            BLOCKS.register("void_researcher_invocation_block", VoidResearcherInvocationBlock::new);

    public static final RegistryObject<Item> VOID_RESEARCHER_INVOCATION_BLOCK_ITEM = BLOCK_ITEMS.register("void_researcher_invocation_block",
            () -> new BlockItem(VOID_RESEARCHER_INVOCATION_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Block> DRACOSIS_INVOCATION_BLOCK =
            BLOCKS.register("dracosis_invocation_block", DracosisInvocationBlock::new);

    public static final RegistryObject<Item> DRACOSIS_INVOCATION_BLOCK_ITEM = BLOCK_ITEMS.register("dracosis_invocation_block",
            () -> new BlockItem(DRACOSIS_INVOCATION_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Block> ELECTRIC_INVOCATION_BLOCK =
            BLOCKS.register("electric_invocation_block", ElectricInvocationBlock::new);
    public static final RegistryObject<Item> ELECTRIC_INVOCATION_BLOCK_ITEM = BLOCK_ITEMS.register("electric_invocation_block",
            () -> new BlockItem(ELECTRIC_INVOCATION_BLOCK.get(), new Item.Properties()));
    /**
     * Typed as RegistryObject<LiquidBlock> rather than Block, so callers get the LiquidBlock
     * without a cast. Its base is Blocks.f_49990_ through m_60926_ plus m_222994_, and its fluid
     * is named by ModFluids.MILK_SOURCE, which belongs to a separate register.
     */
    public static final RegistryObject<LiquidBlock> MILK_BLOCK = BLOCKS.register("milk", () ->
            new LiquidBlock(ModFluids.MILK_SOURCE,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_())
    );

    /**
     * Same shape as milk, with its own fluid from ModFluids and the same Blocks.f_49990_ base.
     */
    public static final RegistryObject<LiquidBlock> SHIMMER_BLOCK = BLOCKS.register("shimmer", () ->
            new LiquidBlock(ModFluids.SHIMMER_SOURCE,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_())
    );
    /**
     * Same shape again, but its base is Blocks.f_49991_ instead of f_49990_.
     */
    public static final RegistryObject<LiquidBlock> SOUL_LAVA_BLOCK = BLOCKS.register("soul_lava", () ->
            new LiquidBlock(ModFluids.SOUL_LAVA_SOURCE,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49991_).m_222994_())
    );
    /**
     * Starts from Blocks.f_50142_ through m_60926_, then m_222994_; SkyPortalBlock comes from the
     * skyrealm package, and no item is registered for it here.
     */
    public static final RegistryObject<Block> SKY_PORTAL =
            BLOCKS.register("sky_portal",
                    () -> new SkyPortalBlock(Block.Properties.m_60926_(Blocks.f_50142_).m_222994_()));
    /**
     * PushReaction.DESTROY makes the block break instead of moving when a piston pushes it. Its
     * item, at the next entry, passes 1 to m_41487_, so its Item.Properties differ from the plain
     * ones most items here use.
     */
    public static final RegistryObject<Block> CHEESE = BLOCKS.register("cheese", () -> new CheeseBlock(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283832_).m_280606_().m_60978_(0.5F).m_60918_(SoundType.f_56745_).m_278166_(PushReaction.DESTROY)
    ));
    public static final RegistryObject<Item> CHEESE_ITEM = BLOCK_ITEMS.register("cheese",
            () -> new BlockItem(CHEESE.get(), new Item.Properties().m_41487_(1)));
    /**
     * A plain Block with no subclass; the food data is attached to its item, not to the block.
     */
    public static final RegistryObject<Block> ICED_CREAM = BLOCKS.register("iced_cream", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283811_).m_280658_(NoteBlockInstrument.SNARE).m_60978_(0.2F).m_60918_(SoundType.f_56747_)
    ));
    /**
     * Built once during class initialisation and shared through the item's properties; it is a
     * plain static, not a registry entry. Because it is assigned before ICED_CREAM_ITEM's supplier
     * can ever run, that supplier never sees it null. The builder receives 1 through m_38760_ and
     * 0.1F through m_38758_, and the final call in the chain returns the FoodProperties.
     */
    private static final FoodProperties ICED_CREAM_FOOD = (new FoodProperties.Builder())
            .m_38760_(1)
            .m_38758_(0.1F)
            .m_38765_()
            .m_38767_();

    /**
     * Uses IcedCreamItem rather than BlockItem, passing the iced-cream block and properties
     * carrying ICED_CREAM_FOOD through m_41489_; reading ICED_CREAM.get() here is valid for the
     * same reason as in the other item suppliers.
     */
    public static final RegistryObject<Item> ICED_CREAM_ITEM = BLOCK_ITEMS.register("iced_cream",
            () -> new IcedCreamItem(ModBlocks.ICED_CREAM.get(), new Item.Properties().m_41489_(ICED_CREAM_FOOD)));
    /**
     * Passes 5.0F and 1200.0F to m_60913_, the same pair the improved enchanting table uses; its
     * item is queued further down, after the bounty board.
     */
    public static final RegistryObject<Block> ARCANE_ANVIL = BLOCKS.register("arcane_anvil",
            () -> new ArcaneAnvilBlock(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 1200.0F).m_60918_(SoundType.f_56749_))
    );
    /**
     * Empty properties from m_284310_, with 2.5F passed to m_60978_, a sound type and m_278183_.
     */
    public static final RegistryObject<Block> UNCRAFTING_TABLE =
            BLOCKS.register("uncrafting_table", () -> new UncraftingTableBlock(
                    BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_278183_()));
    public static final RegistryObject<Item> UNCRAFTING_TABLE_ITEM =
            BLOCK_ITEMS.register("uncrafting_table",
                    () -> new BlockItem(UNCRAFTING_TABLE.get(), new Item.Properties()));

    /**
     * The class here is ForgeBlock, a block of this mod, not the loader; its m_60953_ lambda reads
     * the state, so that value follows the block's state instead of being fixed.
     */
    public static final RegistryObject<Block> FORGE = BLOCKS.register("forge", () ->
            new ForgeBlock(
                    BlockBehaviour.Properties.m_284310_().m_60999_().m_60978_(3.5F).m_60953_((state) -> {
                        // Reads the boolean BlockStateProperties.f_61443_ from the state: a state
                        // where it is true yields 13, one where it is false yields 0. Reading a
                        // property the state lacks throws rather than returning a default, so
                        // every ForgeBlock state must carry this property.
                        return state.m_61143_(BlockStateProperties.f_61443_) ? 13 : 0;
                    })
            )
    );
    public static final RegistryObject<Item> FORGE_ITEM = BLOCK_ITEMS.register("forge",
            () -> new BlockItem(FORGE.get(), new Item.Properties()));
    /**
     * Starts from Blocks.f_50705_ through m_60926_, then m_60955_ and m_278183_; BountyBoardBlock
     * comes from the bounty package.
     */
    public static final RegistryObject<Block> BOUNTY_BOARD = BLOCKS.register("bounty_board", () ->
            new BountyBoardBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60955_().m_278183_())
    );
    public static final RegistryObject<Item> BOUNTY_BOARD_ITEM = BLOCK_ITEMS.register("bounty_board",
            () -> new BlockItem(BOUNTY_BOARD.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_ANVIL_ITEM = BLOCK_ITEMS.register("arcane_anvil",
            () -> new BlockItem(ARCANE_ANVIL.get(), new Item.Properties()));
    /**
     * The m_60953_ lambda ignores the state and returns 7 for every state, unlike the
     * state-dependent lambda on FORGE.
     */
    public static final RegistryObject<Block> IMPROVED_ENCHANTING_TABLE = BLOCKS.register("improved_enchanting_table", () ->
            new ImprovedEnchantingTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60999_()
                    .m_60953_(state -> 7)
                    .m_60913_(5.0F, 1200.0F))
    );
    public static final RegistryObject<Item> IMPROVED_ENCHANTING_TABLE_ITEM = BLOCK_ITEMS.register("improved_enchanting_table",
            () -> new BlockItem(IMPROVED_ENCHANTING_TABLE.get(), new Item.Properties()));



    /**
     * No item is registered for it here, so this class offers no item form of the block.
     */
    public static final RegistryObject<Block> INVISIBLE_POWER_SOURCE = BLOCKS.register("invisible_power_source",
            InvisiblePowerSourceBlock::new);
    /**
     * DropExperienceBlock takes its experience provider as the second argument; ConstantInt with
     * 10 gives the same 10 each time experience drops, so mining two of these ores yields 20.
     */
    public static final RegistryObject<Block> MANAITE_ORE = BLOCKS.register("manaite_ore", () ->
            new DropExperienceBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283947_)
                            .m_60999_()
                            .m_60913_(3.0F, 3.0F)
                            .m_60918_(SoundType.f_56742_)
                            .m_60953_((state) -> 1),
                    ConstantInt.m_146483_(10)
            )
    );
    public static final RegistryObject<Item> MANAITE_ORE_ITEM = BLOCK_ITEMS.register("manaite_ore",
            () -> new BlockItem(MANAITE_ORE.get(), new Item.Properties()));
    /**
     * Differs from MANAITE_ORE only in map colour, the first m_60913_ value (4.5F against 3.0F),
     * sound type, and a lambda returning 2 instead of 1; experience stays a constant 10.
     */
    public static final RegistryObject<Block> DEEPSLATE_MANAITE_ORE = BLOCKS.register("deepslate_manaite_ore", () ->
            new DropExperienceBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283875_)
                            .m_60999_()
                            .m_60913_(4.5F, 3.0F)
                            .m_60918_(SoundType.f_154677_)
                            .m_60953_((state) -> 2),
                    ConstantInt.m_146483_(10)
            )
    );
    public static final RegistryObject<Item> DEEPSLATE_MANAITE_ORE_ITEM = BLOCK_ITEMS.register("deepslate_manaite_ore",
            () -> new BlockItem(DEEPSLATE_MANAITE_ORE.get(), new Item.Properties()));
    /**
     * The UniformInt bounds 3 and 7 are both inclusive, and a fresh whole number is drawn each
     * time experience drops, so one break can give 3 and the next 7.
     */
    public static final RegistryObject<Block> DRACOSITE_ORE = BLOCKS.register("dracosite_ore", () ->
            new DropExperienceBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283947_)
                            .m_60913_(3.0F, 1200.0F)
                            .m_60999_()
                            .m_60953_((state) -> 1),
                    UniformInt.m_146622_(3, 7)
            )
    );



    public static final RegistryObject<Item> DRACOSITE_ORE_ITEM = BLOCK_ITEMS.register("dracosite_ore",
            () -> new BlockItem(DRACOSITE_ORE.get(), new Item.Properties()));
    /**
     * Its m_60953_ lambda returns 15 for every state, the highest constant in this class; m_60913_
     * receives 0.5F and 1200.0F.
     */
    public static final RegistryObject<Block> DRACOSITE_BLOCK = BLOCKS.register("dracosite_block", () ->
            new Block(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_60913_(0.5F, 1200.0F)
                            .m_60999_()
                            .m_60918_(SoundType.f_154654_)
                            .m_60953_((state) -> 15)
            )
    );


    public static final RegistryObject<Item> DRACOSITE_BLOCK_ITEM = BLOCK_ITEMS.register("dracosite_block",
            () -> new BlockItem(DRACOSITE_BLOCK.get(), new Item.Properties()));
    /**
     * Shares DRACOSITE_ORE's map colour, m_60913_ pair and constant 1 lambda, and adds the
     * BASEDRUM instrument, but as a plain Block it has no experience provider.
     */
    public static final RegistryObject<Block> RAW_DRACOSITE_BLOCK = BLOCKS.register("raw_dracosite_block", () ->
            new Block(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283947_)
                            .m_280658_(NoteBlockInstrument.BASEDRUM)
                            .m_60913_(3.0F, 1200.0F)
                            .m_60999_()
                            .m_60953_((state) -> 1)
            )
    );



    public static final RegistryObject<Item> RAW_DRACOSITE_BLOCK_ITEM = BLOCK_ITEMS.register("raw_dracosite_block",
            () -> new BlockItem(RAW_DRACOSITE_BLOCK.get(), new Item.Properties()));
    /**
     * The m_60924_ lambda returns false for every state, level and position. OffsetType.XZ shifts
     * each shard horizontally by an amount derived from its block position, so neighbouring shards
     * do not line up, and PushReaction.DESTROY breaks a shard when a piston pushes it.
     */
    public static final RegistryObject<Block> ICE_SHARD = BLOCKS.register("ice_shard", () ->
            new IceShardBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283828_)
                    .m_280606_()
                    .m_280658_(NoteBlockInstrument.CHIME)
                    .m_60955_()
                    .m_60918_(SoundType.f_56744_)
                    .m_60977_()
                    .m_60913_(1.5F, 3.0F) // set strength and blast resistance
                    .m_60988_()
                    .m_222979_(BlockBehaviour.OffsetType.XZ)
                    .m_278166_(PushReaction.DESTROY)
                    .m_60924_((state, world, pos) -> false))
    );

    public static final RegistryObject<Item> ICE_SHARD_ITEM = BLOCK_ITEMS.register("ice_shard",
            () -> new BlockItem(ICE_SHARD.get(), new Item.Properties()));

    /**
     * The m_60913_ call runs after the base from Blocks.f_50259_ is taken, so 30.0F and 1200.0F
     * are applied on top of that base; RAW_VOIDITE_BLOCK uses the same pair on a different base.
     */
    public static final RegistryObject<Block> VOIDITE_ORE = BLOCKS.register("voidite_ore", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50259_)
                    .m_60999_()
                    .m_60913_(30.0F, 1200.0F)
                    .m_60918_(SoundType.f_56726_))
    );

    public static final RegistryObject<Item> VOIDITE_ORE_ITEM = BLOCK_ITEMS.register("voidite_ore",
            () -> new BlockItem(VOIDITE_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Block> RAW_VOIDITE_BLOCK = BLOCKS.register("raw_voidite_block", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152598_)
                    .m_60913_(30.0F, 1200.0F))
    );

    public static final RegistryObject<Item> RAW_VOIDITE_BLOCK_ITEM = BLOCK_ITEMS.register("raw_voidite_block",
            () -> new BlockItem(RAW_VOIDITE_BLOCK.get(), new Item.Properties()));

    /**
     * Takes its properties unchanged from Blocks.f_50721_; CURSED_STEEL_BLOCK and
     * CURSED_SCRAP_BLOCK use that same base.
     */
    public static final RegistryObject<Block> VOIDITE_BLOCK = BLOCKS.register("voidite_block", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50721_))
    );

    public static final RegistryObject<Item> VOIDITE_BLOCK_ITEM = BLOCK_ITEMS.register("voidite_block",
            () -> new BlockItem(VOIDITE_BLOCK.get(), new Item.Properties()));
    /**
     * RotatedPillarBlock keeps an axis in its state, so the stem keeps the orientation it was
     * placed with; the base is Blocks.f_50182_ with 2f passed to m_60978_.
     */
    public static final RegistryObject<Block> ATLAS_STEM = BLOCKS.register("atlas_stem", () ->
            new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50182_)
                    .m_60978_(2f)
                    .m_60918_(SoundType.f_56763_))
    );

    public static final RegistryObject<Item> ATLAS_STEM_ITEM = BLOCK_ITEMS.register("atlas_stem",
            () -> new BlockItem(ATLAS_STEM.get(), new Item.Properties()));

    /**
     * Base Blocks.f_50181_, 0.6f through m_60978_, and a lambda returning 9 for every state.
     */
    public static final RegistryObject<Block> ATLAS_CAP = BLOCKS.register("atlas_cap", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50181_)
                    .m_60978_(0.6f)
                    .m_60953_(state -> 9)
                    .m_60918_(SoundType.f_56711_)
            )
    );

    public static final RegistryObject<Item> ATLAS_CAP_ITEM = BLOCK_ITEMS.register("atlas_cap",
            () -> new BlockItem(ATLAS_CAP.get(), new Item.Properties()));
    /**
     * Its item is queued after ATLAS_HEARTBUD's; that order has no effect, since items reach their
     * blocks through RegistryObject rather than position.
     */
    public static final RegistryObject<Block> ATLAS_SOIL = BLOCKS.register("atlas_soil", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152544_)
                    .m_60978_(0.6F))
    );
    /**
     * Base Blocks.f_50752_ passed to AtlasHeartbudBlock, with a lambda returning 12 for every
     * state.
     */
    public static final RegistryObject<Block> ATLAS_HEARTBUD = BLOCKS.register("atlas_heartbud", () ->
            new AtlasHeartbudBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50752_)
                    .m_60953_(state -> 12)
                    .m_60918_(SoundType.f_56711_))
    );
    public static final RegistryObject<Item> ATLAS_HEARTBUD_ITEM = BLOCK_ITEMS.register("atlas_heartbud",
            () -> new BlockItem(ATLAS_HEARTBUD.get(), new Item.Properties()));
    public static final RegistryObject<Item> ATLAS_SOIL_ITEM = BLOCK_ITEMS.register("atlas_soil",
            () -> new BlockItem(ATLAS_SOIL.get(), new Item.Properties()));

    public static final RegistryObject<Block> MANAITE_BLOCK = BLOCKS.register("manaite_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50090_))
    );

    public static final RegistryObject<Item> MANAITE_BLOCK_ITEM = BLOCK_ITEMS.register("manaite_block",
            () -> new BlockItem(MANAITE_BLOCK.get(), new Item.Properties()));

    /**
     * REFINED_MANAITE_BLOCK, FIRESTEEL_BLOCK, IMPERFECT_CURSED_STEEL_BLOCK and IRONBARK_BLOCK all
     * take unchanged properties from Blocks.f_50075_, so in this class they differ only by id.
     */
    public static final RegistryObject<Block> REFINED_MANAITE_BLOCK = BLOCKS.register("refined_manaite_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_))
    );

    public static final RegistryObject<Item> REFINED_MANAITE_BLOCK_ITEM = BLOCK_ITEMS.register("refined_manaite_block",
            () -> new BlockItem(REFINED_MANAITE_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Block> FIRESTEEL_BLOCK = BLOCKS.register("firesteel_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_))
    );
    public static final RegistryObject<Item> FIRESTEEL_BLOCK_ITEM = BLOCK_ITEMS.register("firesteel_block",
            () -> new BlockItem(FIRESTEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Block> CURSED_STEEL_BLOCK = BLOCKS.register("cursed_steel_block", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50721_))
    );

    /**
     * Calls m_41486_ on its Item.Properties, which only this item and CURSED_SCRAP_BLOCK_ITEM do;
     * the imperfect cursed steel item below does not.
     */
    public static final RegistryObject<Item> CURSED_STEEL_BLOCK_ITEM = BLOCK_ITEMS.register("cursed_steel_block",
            () -> new BlockItem(CURSED_STEEL_BLOCK.get(), new Item.Properties().m_41486_()));

    public static final RegistryObject<Block> IMPERFECT_CURSED_STEEL_BLOCK = BLOCKS.register("imperfect_cursed_steel_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_))
    );

    public static final RegistryObject<Item> IMPERFECT_CURSED_STEEL_BLOCK_ITEM = BLOCK_ITEMS.register("imperfect_cursed_steel_block",
            () -> new BlockItem(IMPERFECT_CURSED_STEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Block> IRONBARK_BLOCK = BLOCKS.register("ironbark_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_))
    );
    public static final RegistryObject<Item> IRONBARK_BLOCK_ITEM = BLOCK_ITEMS.register("ironbark_block", () ->
            new BlockItem(IRONBARK_BLOCK.get(), new Item.Properties())
    );

    /**
     * Shares Blocks.f_152598_ as its base with RAW_VOIDITE_BLOCK, but without the extra m_60913_
     * call.
     */
    public static final RegistryObject<Block> RAW_IRONBARK_BLOCK = BLOCKS.register("raw_ironbark_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152598_))
    );
    public static final RegistryObject<Item> RAW_IRONBARK_BLOCK_ITEM = BLOCK_ITEMS.register("raw_ironbark_block", () ->
            new BlockItem(RAW_IRONBARK_BLOCK.get(), new Item.Properties())
    );
    public static final RegistryObject<Block> AZURE_FRAGMENT_BLOCK = BLOCKS.register("azure_fragment_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_))
    );
    public static final RegistryObject<Item> AZURE_FRAGMENT_BLOCK_ITEM = BLOCK_ITEMS.register("azure_fragment_block", () ->
            new BlockItem(AZURE_FRAGMENT_BLOCK.get(), new Item.Properties())
    );
    public static final RegistryObject<Block> CURSED_SCRAP_BLOCK = BLOCKS.register("cursed_scrap_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50721_))
    );
    public static final RegistryObject<Item> CURSED_SCRAP_BLOCK_ITEM = BLOCK_ITEMS.register("cursed_scrap_block",
            () -> new BlockItem(CURSED_SCRAP_BLOCK.get(), new Item.Properties().m_41486_())
    );

    /**
     * SpellExtractorBlock takes its properties unchanged from Blocks.f_50624_.
     */
    public static final RegistryObject<Block> SPELL_EXTRACTOR = BLOCKS.register("spell_extractor", () ->
            new SpellExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50624_))
    );
    public static final RegistryObject<Item> SPELL_EXTRACTOR_ITEM = BLOCK_ITEMS.register("spell_extractor",
            () -> new BlockItem(SPELL_EXTRACTOR.get(), new Item.Properties()));
    /**
     * Passes the same value, 2.0F, for both m_60913_ arguments, with the XYLOPHONE instrument.
     */
    public static final RegistryObject<Block> FOSSIL_BLOCK = BLOCKS.register("fossil_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283779_).m_280658_(NoteBlockInstrument.XYLOPHONE).m_60913_(2.0F,2.0F).m_60999_()
            ));
    public static final RegistryObject<net.minecraft.world.item.Item> FOSSIL_BLOCK_ITEM = BLOCK_ITEMS.register("fossil_block",
            () -> new BlockItem(FOSSIL_BLOCK.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * PushReaction.BLOCK stops pistons from moving it at all; the second m_60913_ value 3600000.0F
     * matches DELAYED_MAGIC's, but the first, 1.5F, is positive where DELAYED_MAGIC passes -1.0F.
     */
    public static final RegistryObject<net.minecraft.world.level.block.Block> WAYSTONE =
            BLOCKS.register("waystone", () -> new WaystoneBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.5F, 3600000.0F)
                    .m_60999_()
                    .m_60918_(net.minecraft.world.level.block.SoundType.f_56742_)
                    .m_60955_()
                    .m_278166_(PushReaction.BLOCK)));

    public static final RegistryObject<net.minecraft.world.item.Item> WAYSTONE_ITEM =
            BLOCK_ITEMS.register("waystone", () -> new BlockItem(WAYSTONE.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * The int literals 50 and 1200 are widened to float for m_60913_, and the lambda gives 4 for
     * every state; the class is HellishAlter while the id is hellishalter.
     */
    public static final RegistryObject<Block> HELLISHALTER = BLOCKS.register("hellishalter",
            () -> new HellishAlter(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(50, 1200)
                    .m_60953_(state -> 4)
            )
    );

    public static final RegistryObject<Item> HELLISHALTER_ITEM = BLOCK_ITEMS.register("hellishalter",
            () -> new BlockItem(HELLISHALTER.get(), new Item.Properties()));
    /**
     * Created and passed through WoodType.m_61844_ during class initialisation rather than during
     * a registry event, so it exists as soon as ModBlocks loads; both sign blocks need it, so it
     * is declared before them, and its name carries the goldswands prefix.
     */
    public static final WoodType DRACOSIAN_WOOD_TYPE = WoodType.m_61844_(new WoodType("goldswands:dracosian", BlockSetType.f_271198_));

    /**
     * Declared ahead of DRACOSIAN_LOG, which refers to it. The planks, stairs, slab, fence, door
     * and trapdoor repeat this same chain of map colour, BASS instrument, sound, 2.0F and
     * m_278183_.
     */
    public static final RegistryObject<Block> STRIPPED_DRACOSIAN_LOG = BLOCKS.register("stripped_dracosian_log", () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_).m_280658_(NoteBlockInstrument.BASS).m_60918_(SoundType.f_56736_).m_60978_(2.0F).m_278183_()));

    public static final RegistryObject<Item> STRIPPED_DRACOSIAN_LOG_ITEM = BLOCK_ITEMS.register("stripped_dracosian_log", () -> new BlockItem(STRIPPED_DRACOSIAN_LOG.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * The second argument is a supplier, so STRIPPED_DRACOSIAN_LOG.get() runs only when
     * DracosianLogBlock asks for the stripped state, after registration has finished, which keeps
     * the log independent of the order blocks are registered in.
     */
    public static final RegistryObject<Block> DRACOSIAN_LOG = BLOCKS.register("dracosian_log",
            () -> new DracosianLogBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F)
                    .m_278183_(),
                    () -> ModBlocks.STRIPPED_DRACOSIAN_LOG.get().m_49966_()) // Pass the stripped version
    );

    public static final RegistryObject<Item> DRACOSIAN_LOG_ITEM = BLOCK_ITEMS.register("dracosian_log",
            () -> new BlockItem(DRACOSIAN_LOG.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * Same chain as the stripped log, registered as a separate block with its own id.
     */
    public static final RegistryObject<Block> STRIPPED_DRACOSIAN_WOOD = BLOCKS.register("stripped_dracosian_wood", () ->
            new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F)
                    .m_278183_()));

    public static final RegistryObject<Item> STRIPPED_DRACOSIAN_WOOD_ITEM = BLOCK_ITEMS.register("stripped_dracosian_wood",
            () -> new BlockItem(STRIPPED_DRACOSIAN_WOOD.get(), new Item.Properties()));

    /**
     * Reuses DracosianLogBlock, but pairs it with the default state of STRIPPED_DRACOSIAN_WOOD
     * instead of the stripped log, again through a lazy supplier.
     */
    public static final RegistryObject<Block> DRACOSIAN_WOOD = BLOCKS.register("dracosian_wood",
            () -> new DracosianLogBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283748_)
                            .m_280658_(NoteBlockInstrument.BASS)
                            .m_60918_(SoundType.f_56736_)
                            .m_60978_(2.0F)
                            .m_278183_(),
                    () -> STRIPPED_DRACOSIAN_WOOD.get().m_49966_()
            ));

    public static final RegistryObject<Item> DRACOSIAN_WOOD_ITEM = BLOCK_ITEMS.register("dracosian_wood",
            () -> new BlockItem(DRACOSIAN_WOOD.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Standing and wall signs share DRACOSIAN_WOOD_TYPE and map colour but start from different
     * vanilla bases, Blocks.f_50095_ and Blocks.f_50158_.
     */
    public static final RegistryObject<Block> DRACOSIAN_SIGN = BLOCKS.register("dracosian_sign",
            () -> new StandingSignBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50095_).m_284180_(MapColor.f_283889_), DRACOSIAN_WOOD_TYPE));
    /**
     * lootFrom points the wall sign's drops at the standing sign's loot table, so only one sign
     * loot table is needed; it receives the RegistryObject itself, so the standing sign is
     * resolved lazily.
     */
    public static final RegistryObject<Block> DRACOSIAN_WALL_SIGN = BLOCKS.register("dracosian_wall_sign",
            () -> new WallSignBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50158_).m_284180_(MapColor.f_283889_).lootFrom(DRACOSIAN_SIGN), DRACOSIAN_WOOD_TYPE));
    /**
     * One SignItem serves both blocks, which is why the wall sign has no item of its own; it takes
     * the standing sign, then the wall sign, and both get() calls succeed because blocks are
     * registered before items. m_41487_ receives 16 here.
     */
    public static final RegistryObject<Item> DRACOSIAN_SIGN_ITEM = BLOCK_ITEMS.register("dracosian_sign",
            () -> new SignItem(new net.minecraft.world.item.Item.Properties().m_41487_(16), DRACOSIAN_SIGN.get(), DRACOSIAN_WALL_SIGN.get()));
    public static final RegistryObject<Block> DRACOSIAN_PLANKS = BLOCKS.register("dracosian_planks",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F)
                    .m_278183_()));

    public static final RegistryObject<Item> DRACOSIAN_PLANKS_ITEM = BLOCK_ITEMS.register("dracosian_planks",
            () -> new BlockItem(DRACOSIAN_PLANKS.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * StairBlock is given a supplier of the planks' default state instead of the state itself, so
     * DRACOSIAN_PLANKS need not be resolved when the stairs are constructed.
     */
    public static final RegistryObject<Block> DRACOSIAN_STAIRS = BLOCKS.register("dracosian_stairs",
            () -> new StairBlock(
                    () -> DRACOSIAN_PLANKS.get().m_49966_(),
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_280658_(NoteBlockInstrument.BASS)
                            .m_60918_(SoundType.f_56736_)
                            .m_60978_(2.0F)
                            .m_278183_()));

    public static final RegistryObject<Item> DRACOSIAN_STAIRS_ITEM = BLOCK_ITEMS.register("dracosian_stairs",
            () -> new BlockItem(DRACOSIAN_STAIRS.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> DRACOSIAN_SLAB = BLOCKS.register("dracosian_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F)
                    .m_278183_()));

    public static final RegistryObject<Item> DRACOSIAN_SLAB_ITEM = BLOCK_ITEMS.register("dracosian_slab",
            () -> new BlockItem(DRACOSIAN_SLAB.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Starts from Blocks.f_50251_ through m_60926_ and uses BlockSetType.f_271198_, the same set
     * type as the wood type, pressure plate, door and trapdoor.
     */
    public static final RegistryObject<Block> DRACOSIAN_BUTTON = BLOCKS.register("dracosian_button",
            () -> new ButtonBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50251_)
                    .m_284180_(MapColor.f_283889_)
                    .m_60918_(SoundType.f_56736_),
                    BlockSetType.f_271198_,
                    30,  // How long button stays active in ticks (1.5 seconds)
                    true)); // Arrows can press it

    public static final RegistryObject<Item> DRACOSIAN_BUTTON_ITEM = BLOCK_ITEMS.register("dracosian_button",
            () -> new BlockItem(DRACOSIAN_BUTTON.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Uses the full shared chain rather than a vanilla base, with the set type passed last.
     */
    public static final RegistryObject<Block> DRACOSIAN_PRESSURE_PLATE = BLOCKS.register("dracosian_pressure_plate",
            () -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING,  // Can be triggered by any entity
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_280658_(NoteBlockInstrument.BASS)
                            .m_60918_(SoundType.f_56736_)
                            .m_60978_(2.0F)
                            .m_278183_(),
                    BlockSetType.f_271198_));

    public static final RegistryObject<Item> DRACOSIAN_PRESSURE_PLATE_ITEM = BLOCK_ITEMS.register("dracosian_pressure_plate",
            () -> new BlockItem(DRACOSIAN_PRESSURE_PLATE.get(), new net.minecraft.world.item.Item.Properties()));
    public static final RegistryObject<Block> DRACOSIAN_FENCE = BLOCKS.register("dracosian_fence",
            () -> new FenceBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F)
                    .m_278183_()));

    public static final RegistryObject<Item> DRACOSIAN_FENCE_ITEM = BLOCK_ITEMS.register("dracosian_fence",
            () -> new BlockItem(DRACOSIAN_FENCE.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Starts from Blocks.f_50192_ and replaces map colour, sound and the 2.0F value on that base.
     */
    public static final RegistryObject<Block> DRACOSIAN_FENCE_GATE = BLOCKS.register("dracosian_fence_gate",
            () -> new FenceGateBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50192_)
                    .m_284180_(MapColor.f_283889_)
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F),
                    WoodType.f_61830_));

    public static final RegistryObject<Item> DRACOSIAN_FENCE_GATE_ITEM = BLOCK_ITEMS.register("dracosian_fence_gate",
            () -> new BlockItem(DRACOSIAN_FENCE_GATE.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Door and trapdoor add m_60955_ to the shared chain, which the planks, stairs, slab and fence
     * do not.
     */
    public static final RegistryObject<Block> DRACOSIAN_DOOR = BLOCKS.register("dracosian_door",
            () -> new DoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_()
                    .m_60978_(2.0F)
                    .m_278183_(),
                    BlockSetType.f_271198_));

    public static final RegistryObject<Item> DRACOSIAN_DOOR_ITEM = BLOCK_ITEMS.register("dracosian_door",
            () -> new BlockItem(DRACOSIAN_DOOR.get(), new Item.Properties()));
    public static final RegistryObject<Block> DRACOSIAN_TRAPDOOR = BLOCKS.register("dracosian_trapdoor",
            () -> new TrapDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280658_(NoteBlockInstrument.BASS)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_()
                    .m_60978_(2.0F)
                    .m_278183_(),
                    BlockSetType.f_271198_));

    public static final RegistryObject<Item> DRACOSIAN_TRAPDOOR_ITEM = BLOCK_ITEMS.register("dracosian_trapdoor",
            () -> new BlockItem(DRACOSIAN_TRAPDOOR.get(), new Item.Properties()));
    /**
     * Four callbacks get lambdas that return false for every input: m_60922_, which also receives
     * an entity type, and m_60960_, m_60971_ and m_60924_, which receive state, level and
     * position. PushReaction.DESTROY breaks the leaves when a piston pushes them.
     */
    public static final RegistryObject<Block> DRACOSIAN_LEAVES = BLOCKS.register("dracosian_leaves",
            () -> new LeavesBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283915_)
                            .m_60978_(0.2F)
                            .m_60977_()
                            .m_60918_(SoundType.f_56740_)
                            .m_60955_()
                            .m_60922_((state, level, pos, entityType) -> false)
                            .m_60960_((state, level, pos) -> false)
                            .m_60971_((state, level, pos) -> false)
                            .m_278183_()
                            .m_278166_(PushReaction.DESTROY)
                            .m_60924_((state, level, pos) -> false)
            )
    );

    public static final RegistryObject<Item> DRACOSIAN_LEAVES_ITEM = BLOCK_ITEMS.register("dracosian_leaves",
            () -> new BlockItem(DRACOSIAN_LEAVES.get(), new Item.Properties()));
    /**
     * A new DracosianTreeGrower is created inside the supplier, so that single instance is made
     * when the sapling is built during registration and belongs to it alone.
     */
    public static final RegistryObject<Block> DRACOSIAN_SAPLING = BLOCKS.register("dracosian_sapling",
            () -> new SaplingBlock(
                    new DracosianTreeGrower(),
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50746_)
            )
    );

    public static final RegistryObject<Item> DRACOSIAN_SAPLING_ITEM = BLOCK_ITEMS.register("dracosian_sapling",
            () -> new BlockItem(DRACOSIAN_SAPLING.get(), new Item.Properties()));
    /**
     * DracosianFlowerBlock takes its properties unchanged from Blocks.f_50111_.
     */
    public static final RegistryObject<Block> DRACOSIAN_BLOOMLING = BLOCKS.register("dracosian_bloomling",
            () -> new DracosianFlowerBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50111_)
            )
    );

    public static final RegistryObject<Item> DRACOSIAN_BLOOMLING_ITEM = BLOCK_ITEMS.register("dracosian_bloomling",
            () -> new BlockItem(DRACOSIAN_BLOOMLING.get(), new Item.Properties()));
    /**
     * TallFlowerBlock spans two blocks vertically; its properties start from Blocks.f_50357_, with
     * a lambda returning 3 for every state.
     */
    public static final RegistryObject<Block> DRACOSIAN_BLOOMER = BLOCKS.register("dracosian_bloomer",
            () -> new TallFlowerBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50357_)
                            .m_60953_(state -> 3)  // Makes it glow! Level range is 0-15
            )
    );

    public static final RegistryObject<Item> DRACOSIAN_BLOOMER_ITEM = BLOCK_ITEMS.register("dracosian_bloomer",
            () -> new BlockItem(DRACOSIAN_BLOOMER.get(), new Item.Properties()));

    /**
     * Call once during mod construction with the mod event bus, before that bus fires its registry
     * events; each DeferredRegister listens there and fills its registry when the event arrives,
     * and nothing in this class exists until then.
     */
    public static void register(IEventBus eventBus) {
        // Runs before the two bus registrations; anything ModCopperBlocks queues on BLOCKS or
        // BLOCK_ITEMS must be queued before the registry event fires, because a DeferredRegister
        // refuses new entries after that.
        ModCopperBlocks.init();
        BLOCKS.register(eventBus);
        // Attached after the block register, although Forge fills blocks before items regardless
        // of this order, which every item supplier's get() call depends on.
        BLOCK_ITEMS.register(eventBus);
    }
}
