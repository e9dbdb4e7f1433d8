// Stand-in for Forge's IClientMobEffectExtensions: whether an effect shows in the inventory and the HUD.
package net.minecraftforge.client.extensions.common;

import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {};

    default boolean isVisibleInInventory(MobEffectInstance instance) { return true; }

    default boolean isVisibleInGui(MobEffectInstance instance) { return true; }
}
