/*
 * Exposes the private mesh field of a LayerDefinition through a generated Mixin accessor, so code
 * that holds a layer definition can read back its MeshDefinition.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LayerDefinition.class)
public interface LayerDefinitionMeshAccessor {
    @Accessor("mesh")
    MeshDefinition goldswands$getMesh();
}
