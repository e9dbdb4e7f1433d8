// Stand-in for Minecraft's Potions: the vanilla potions the project names, with their effects, built without the registry and entered into the potion registry as the class loads.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Potions {
    /** The vanilla potions by id. */
    public static final Map<ResourceLocation, Potion> VANILLA = new LinkedHashMap<>();

    public static final Potion f_43598_ = reg("empty", new Potion());
    public static final Potion f_43599_ = reg("water", new Potion());
    public static final Potion f_43584_ = reg("poison", new Potion(new MobEffectInstance(MobEffects.f_19614_, 900)));
    public static final Potion f_43585_ = reg("long_poison", new Potion("poison", new MobEffectInstance(MobEffects.f_19614_, 1800)));
    public static final Potion f_43586_ = reg("strong_poison", new Potion("poison", new MobEffectInstance(MobEffects.f_19614_, 432, 1)));
    public static final Potion f_43581_ = reg("strong_healing", new Potion("healing", new MobEffectInstance(MobEffects.f_19601_, 1, 1)));
    public static final Potion f_43589_ = reg("strong_regeneration", new Potion("regeneration", new MobEffectInstance(MobEffects.f_19605_, 450, 1)));
    public static final Potion f_43592_ = reg("strong_strength", new Potion("strength", new MobEffectInstance(MobEffects.f_19600_, 1800, 1)));
    public static final Potion f_43614_ = reg("strong_swiftness", new Potion("swiftness", new MobEffectInstance(MobEffects.f_19596_, 1800, 1)));

    private static Potion reg(String name, Potion p) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        VANILLA.put(id, p);
        // Only the potions listed here reach the registry this way; the game's Potions declares
        // many more.
        net.minecraftforge.registries.ForgeRegistries.POTIONS.register(id, p);
        return p;
    }
}
