// Stand-in for Minecraft's EntityModelSet: bakes model parts from the layer definitions it holds (filled from the layer-registration event); an unknown layer fails as in the game.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots.putAll(roots);
    }

    public void put(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition def = roots.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.m_171564_();
    }
}
