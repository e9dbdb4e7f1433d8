// Stand-in for Minecraft's FrogVariant: the frog colour variants and their textures.
package net.minecraft.world.entity.animal;

import net.minecraft.resources.ResourceLocation;

public record FrogVariant(ResourceLocation texture) {
    public static final FrogVariant f_218185_ = new FrogVariant(new ResourceLocation("textures/entity/frog/temperate_frog.png"));
    public static final FrogVariant f_218186_ = new FrogVariant(new ResourceLocation("textures/entity/frog/warm_frog.png"));
    public static final FrogVariant f_218187_ = new FrogVariant(new ResourceLocation("textures/entity/frog/cold_frog.png"));
}
