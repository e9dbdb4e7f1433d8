/*
 * Registers the mod's tree decorator types under the goldswands namespace and adds one entry tying
 * DracosianBloomerTreeDecorator to its codec.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModTreeDecoratorTypes {
    /**
     * Entries are only created once this register is attached to a mod event bus, and until then
     * the RegistryObject fields hold no value.
     */
    public static final DeferredRegister<TreeDecoratorType<?>> TREE_DECORATOR_TYPES = DeferredRegister.create(ForgeRegistries.TREE_DECORATOR_TYPES, "goldswands");

    /**
     * The supplier runs at registration, not at class load.
     */
    public static final RegistryObject<TreeDecoratorType<DracosianBloomerTreeDecorator>> DRACOSIAN_BLOOMER = TREE_DECORATOR_TYPES.register("dracosian_bloomer",
            () -> new TreeDecoratorType<>(DracosianBloomerTreeDecorator.CODEC));
}
