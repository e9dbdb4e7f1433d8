// Stand-in for Minecraft's StructurePieceSerializationContext: what a piece may need while being saved or read.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(ResourceManager f_192758_, RegistryAccess f_192759_, StructureTemplateManager f_192760_) {}
