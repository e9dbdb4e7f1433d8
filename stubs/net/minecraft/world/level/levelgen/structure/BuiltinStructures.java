// Stand-in for Minecraft's BuiltinStructures: the vanilla structure keys the project names.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface BuiltinStructures {
    ResourceKey<Structure> f_209848_ = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("mansion"));
    ResourceKey<Structure> WOODLAND_MANSION = f_209848_;
}
