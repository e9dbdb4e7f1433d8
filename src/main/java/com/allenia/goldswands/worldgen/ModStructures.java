/*
 * Registers the mod's structure types and one structure processor type under the "goldswands"
 * namespace, using two DeferredRegisters. Every structure type is a lambda returning the same
 * JigsawStructure.f_227604_ codec, so all of them decode as jigsaw structures and differ only by
 * registry id. The processor type hands back PreserveWaterProcessor.CODEC. register attaches both
 * registers to the mod event bus, and both must be attached for any entry to exist.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "goldswands");

    /**
     * The outer lambda is the registry supplier; the inner lambda is the StructureType itself, and
     * its single method returns the codec.
     */
    public static final RegistryObject<StructureType<JigsawStructure>> MAGIC_CHURCH =
            STRUCTURE_TYPES.register("magic_church", () -> () -> JigsawStructure.f_227604_);

    public static final DeferredRegister<StructureProcessorType<?>> STRUCTURE_PROCESSOR_TYPES =
            DeferredRegister.create(Registries.f_256983_, "goldswands");

    /**
     * This entry sits in the second register, so it is created only because register also attaches
     * STRUCTURE_PROCESSOR_TYPES.
     */
    public static final RegistryObject<StructureProcessorType<PreserveWaterProcessor>> PRESERVE_WATER_PROCESSOR =
            STRUCTURE_PROCESSOR_TYPES.register("preserve_water", () -> () -> PreserveWaterProcessor.CODEC);

    public static final RegistryObject<StructureType<JigsawStructure>> PSYCHO_RESEARCHER_TOWER =
            STRUCTURE_TYPES.register("psycho_researcher_tower", () -> () -> JigsawStructure.f_227604_);

    public static final RegistryObject<StructureType<JigsawStructure>> HELLISH_RESEARCHER_TOWER =
            STRUCTURE_TYPES.register("hellish_researcher_tower", () -> () -> JigsawStructure.f_227604_);

    /** Elemental arenas. */
    public static final RegistryObject<StructureType<JigsawStructure>> ARENA_EARTH =
            STRUCTURE_TYPES.register("arena_earth", () -> () -> JigsawStructure.f_227604_);
    public static final RegistryObject<StructureType<JigsawStructure>> ARENA_WATER =
            STRUCTURE_TYPES.register("arena_water", () -> () -> JigsawStructure.f_227604_);
    public static final RegistryObject<StructureType<JigsawStructure>> ARENA_FIRE =
            STRUCTURE_TYPES.register("arena_fire", () -> () -> JigsawStructure.f_227604_);
    public static final RegistryObject<StructureType<JigsawStructure>> ARENA_ELECTRIC =
            STRUCTURE_TYPES.register("arena_electric", () -> () -> JigsawStructure.f_227604_);
    public static final RegistryObject<StructureType<JigsawStructure>> ARENA_BONE =
            STRUCTURE_TYPES.register("arena_bone", () -> () -> JigsawStructure.f_227604_);

    public static final RegistryObject<StructureType<JigsawStructure>> ABANDONED_BASE =
            STRUCTURE_TYPES.register("abandoned_base", () -> () -> JigsawStructure.f_227604_);

    /**
     * The path is hellish_alter exactly as spelled; anything naming this structure type must use
     * that id.
     */
    public static final RegistryObject<StructureType<JigsawStructure>> HELLISH_ALTER =
            STRUCTURE_TYPES.register("hellish_alter", () -> () -> JigsawStructure.f_227604_);

    /**
     * Both registers have to be attached. Dropping either line leaves that register's entries
     * unregistered, while the other register still works.
     */
    public static void register(IEventBus modBus) {
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PROCESSOR_TYPES.register(modBus);
    }
}
