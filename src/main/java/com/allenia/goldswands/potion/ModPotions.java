/*
 * Registers three effect-free potions and maps them to and from a tier number from 1 to 3, where 0
 * means no mana potion. tierOf compares by identity against the registered instances, and
 * ManaPotionTabCleanup relies on this to find mana stacks. forTier does the reverse mapping.
 */
package com.allenia.goldswands.potion;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mana potions in three tiers (T1, T2, T3), registered without effects.
 */
public class ModPotions {

    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(ForgeRegistries.POTIONS, "goldswands");

    public static final RegistryObject<Potion> MANA    = POTIONS.register("mana",
            () -> new Potion("mana", new MobEffectInstance[0]));
    public static final RegistryObject<Potion> MANA_II = POTIONS.register("mana_ii",
            () -> new Potion("mana_ii", new MobEffectInstance[0]));
    public static final RegistryObject<Potion> MANA_III = POTIONS.register("mana_iii",
            () -> new Potion("mana_iii", new MobEffectInstance[0]));

    /**
     * Teal tint (RGB 56 189 198 → 0x38BDC6). The same value is used for
     * all mana-potion tiers.
     */
    private static final int MANA_TEAL = 0x38BDC6;

    /**
     * The tier argument is ignored, so any value, even 0 or 7, yields 0x38BDC6.
     */
    public static int colorForTier(int tier) { return MANA_TEAL; }

    private ModPotions() {}

    public static Potion forTier(int tier) {
        return switch (tier) {
            case 1 -> MANA.get();
            case 2 -> MANA_II.get();
            case 3 -> MANA_III.get();
            // Tiers outside 1 to 3 return null, so callers must check the result before using it.
            default -> null;
        };
    }

    public static int tierOf(Potion potion) {
        if (potion == MANA.get())      return 1;
        if (potion == MANA_II.get())   return 2;
        if (potion == MANA_III.get())  return 3;
        // Any other potion, including null, gives 0. For example, tierOf(MANA_II.get()) is 2, and
        // forTier(2) returns that same instance.
        return 0;
    }

    public static void register(IEventBus bus) {
        POTIONS.register(bus);
    }
}
