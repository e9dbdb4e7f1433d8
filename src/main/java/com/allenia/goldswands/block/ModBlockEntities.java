/*
 * Declares the mod's block entity types in a deferred register under the "goldswands" namespace.
 * Each entry pairs a block entity constructor with the blocks allowed to host it. The suppliers
 * run only when the register is attached to an event bus through register and the registry event
 * fires. So each ModBlocks.*.get() inside them resolves at that time, not when the class loads.
 */
package com.allenia.goldswands.block;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "goldswands");

    /**
     * Reading the block inside the supplier delays the lookup until block entity registration,
     * which comes after blocks are registered.
     */
    public static final RegistryObject<BlockEntityType<WaystoneBlockEntity>> WAYSTONE =
            BLOCK_ENTITY_TYPES.register("waystone",
                    () -> BlockEntityType.Builder.m_155273_(
                            WaystoneBlockEntity::new,
                            ModBlocks.WAYSTONE.get()
                    ).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ImprovedEnchantmentTableBlockEntity>> IMPROVED_ENCHANTING_TABLE =
            BLOCK_ENTITY_TYPES.register("improved_enchanting_table",
                    () -> BlockEntityType.Builder.m_155273_(ImprovedEnchantmentTableBlockEntity::new, ModBlocks.IMPROVED_ENCHANTING_TABLE.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<ForgeBlockEntity>> FORGE =
            BLOCK_ENTITY_TYPES.register("forge",
                    () -> BlockEntityType.Builder.m_155273_(ForgeBlockEntity::new, ModBlocks.FORGE.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<HiveChestBlockEntity>> HIVE_CHEST =
            BLOCK_ENTITY_TYPES.register("hive_chest",
                    () -> BlockEntityType.Builder.m_155273_(HiveChestBlockEntity::new, ModBlocks.HIVE_CHEST.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<ManaSlotMachineBlockEntity>> MANA_SLOT_MACHINE =
            BLOCK_ENTITY_TYPES.register("mana_slot_machine",
                    () -> BlockEntityType.Builder.m_155273_(ManaSlotMachineBlockEntity::new, ModBlocks.MANA_SLOT_MACHINE.get())
                            .m_58966_(null));

    /**
     * One type serves both the dyed water and potion cauldrons, since both are
     * SixLevelCauldronBlock subclasses that create CauldronContentsBlockEntity; a block missing
     * from this list is not a valid holder for the type.
     */
    public static final RegistryObject<BlockEntityType<CauldronContentsBlockEntity>> CAULDRON_CONTENTS =
            BLOCK_ENTITY_TYPES.register("cauldron_contents",
                    () -> BlockEntityType.Builder.m_155273_(CauldronContentsBlockEntity::new, ModBlocks.DYED_WATER_CAULDRON.get(), ModBlocks.POTION_CAULDRON.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<DelayedMagicBlockEntity>> DELAYED_MAGIC =
            BLOCK_ENTITY_TYPES.register("delayed_magic",
                    () -> BlockEntityType.Builder.m_155273_(DelayedMagicBlockEntity::new, ModBlocks.DELAYED_MAGIC.get())
                            .m_58966_(null));

    /**
     * Must be called with the mod event bus during mod construction; until the register fires,
     * get() on any RegistryObject here has no value.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
