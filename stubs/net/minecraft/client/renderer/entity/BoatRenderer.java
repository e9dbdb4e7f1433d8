// Stand-in for Minecraft's BoatRenderer (with Forge's getModelWithLocation): keeps one boat model; drawing is a no-op.
package net.minecraft.client.renderer.entity;

import com.mojang.datafixers.util.Pair;
import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatRenderer extends EntityRenderer<Boat> {
    private final Pair<ResourceLocation, ListModel<Boat>> boatResource;

    public BoatRenderer(EntityRendererProvider.Context context, boolean chest) {
        super(context);
        this.f_114477_ = 0.8F;
        // Every boat gets the oak texture and model; Minecraft picks both by boat type and chest
        // flag.
        this.boatResource = Pair.of(new ResourceLocation("textures/entity/boat/oak.png"),
                new BoatModel(context.m_174023_(ModelLayers.m_171289_(Boat.Type.OAK))));
    }

    public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) {
        return boatResource;
    }

    @Override
    public ResourceLocation m_5478_(Boat boat) {
        return getModelWithLocation(boat).getFirst();
    }
}
