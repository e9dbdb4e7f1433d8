// Stand-in for Minecraft's LayerDefinitions: the vanilla layer definitions the stand-in's vanilla renderers and the project bake (mobs the project never touches get a bare root).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.TridentModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.world.entity.vehicle.Boat;

/**
 * Builds the map of layer definitions to bake, covering only the layers listed here. Several mob
 * layers get an empty root. The result is a mutable HashMap, where the game's map is immutable.
 */
public class LayerDefinitions {
    public static Map<ModelLayerLocation, LayerDefinition> m_171110_() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        LayerDefinition humanoid = LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0F), 64, 64);
        LayerDefinition inner = LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0F), 64, 32);
        LayerDefinition outer = LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0F), 64, 32);
        roots.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        roots.put(ModelLayers.vanilla("player_slim"), LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
        roots.put(ModelLayers.f_171164_, inner);
        roots.put(ModelLayers.f_171165_, outer);
        roots.put(ModelLayers.f_171167_, inner);
        roots.put(ModelLayers.f_171168_, outer);
        roots.put(ModelLayers.vanilla("zombie"), humanoid);
        roots.put(ModelLayers.f_171236_, SkeletonModel.createBodyLayer());
        roots.put(ModelLayers.vanilla("wither_skeleton"), SkeletonModel.createBodyLayer());
        roots.put(ModelLayers.f_171146_, IllagerModel.createBodyLayer());
        roots.put(ModelLayers.f_171192_, IronGolemModel.createBodyLayer());
        roots.put(ModelLayers.f_171179_, ShieldModel.createLayer());
        roots.put(ModelLayers.f_171255_, TridentModel.createLayer());
        roots.put(ModelLayers.f_171271_, BookModel.createBodyLayer());
        roots.put(ModelLayers.vanilla("ender_dragon"), EnderDragonRenderer.createBodyLayer());
        for (Boat.Type type : Boat.Type.values()) roots.put(ModelLayers.m_171289_(type), BoatModel.createBodyModel());
        LayerDefinition bare = LayerDefinition.m_171565_(new MeshDefinition(), 64, 64);
        for (String name : new String[]{"slime", "shulker", "ghast", "blaze", "silverfish", "frog", "guardian", "elder_guardian"}) {
            roots.put(ModelLayers.vanilla(name), bare);
        }
        return roots;
    }
}
