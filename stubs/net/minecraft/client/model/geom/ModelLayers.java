// Stand-in for Minecraft's ModelLayers: the vanilla layer names the project bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

/**
 * Names the layers used here, each on the main layer unless a layer is named. The vanilla method
 * is not part of the game's class.
 */
public class ModelLayers {
    public static final ModelLayerLocation f_171271_ = m("book");
    public static final ModelLayerLocation f_171146_ = m("evoker");
    public static final ModelLayerLocation f_171192_ = m("iron_golem");
    public static final ModelLayerLocation f_171162_ = m("player");
    public static final ModelLayerLocation f_171164_ = m("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = m("player", "outer_armor");
    public static final ModelLayerLocation f_171167_ = m("player_slim", "inner_armor");
    public static final ModelLayerLocation f_171168_ = m("player_slim", "outer_armor");
    public static final ModelLayerLocation f_171179_ = m("shield");
    public static final ModelLayerLocation f_171236_ = m("skeleton");
    public static final ModelLayerLocation f_171255_ = m("trident");

    /** The "main" layer of a vanilla model the project only reaches through a vanilla renderer. */
    public static ModelLayerLocation vanilla(String path) {
        return m(path);
    }

    private static ModelLayerLocation m(String path) {
        return m(path, "main");
    }

    private static ModelLayerLocation m(String path, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", path), layer);
    }

    public static ModelLayerLocation m_171289_(Boat.Type type) {
        return m("boat/" + type.name().toLowerCase(java.util.Locale.ROOT));
    }
}
