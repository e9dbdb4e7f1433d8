/*
 * Food item that, when eaten on the server, gives one random beneficial vanilla effect at a random
 * level. The effect pool is the "minecraft" namespace effects in the BENEFICIAL category, sorted
 * by registry id. Instant effects are applied once. Lasting effects run for one minute through
 * ModEffectStacking under a caller-given source key, which lets other code reuse the roll.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class AmethystAppleItem extends Item {
    /**
     * 60 seconds at 20 ticks per second gives 1200 ticks.
     */
    private static final int DURATION_TICKS = 60 * 20;
    private static final int MAX_LEVEL = 5;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
        .m_38760_(4)
        .m_38758_(0.3f)
        .m_38765_() // always edible
        .m_38767_();

    public AmethystAppleItem() {
        super(new Item.Properties().m_41489_(FOOD));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The base class finishes eating first; the effect is added afterwards and does not change
        // the returned stack.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.m_5776_()) {
            grantRandomPositiveEffect(level, entity, "amethyst_apple");
        }
        return result;
    }

    public static void grantRandomPositiveEffect(Level level, LivingEntity e, String sourceKey) {
        List<MobEffect> pool = positiveEffects();
        // With no eligible effect the apple acts as plain food.
        if (pool.isEmpty()) return;
        MobEffect effect = pool.get(level.m_213780_().m_188503_(pool.size()));
        int amp = level.m_213780_().m_188503_(MAX_LEVEL);
        if (effect.m_8093_()) {
            // Instant effects (heal, saturation, etc.) ignore duration; apply once.
            effect.m_19461_(null, null, e, amp, 1.0);
        } else {
            ModEffectStacking.grant(e, sourceKey, new MobEffectInstance(effect, DURATION_TICKS, amp));
        }
    }

    private static List<MobEffect> positiveEffects() {
        List<MobEffect> out = new ArrayList<>();
        for (Map.Entry<ResourceKey<MobEffect>, MobEffect> entry : ForgeRegistries.MOB_EFFECTS.getEntries()) {
            ResourceLocation rl = entry.getKey().m_135782_();
            if (rl.m_135827_().equals("minecraft") && entry.getValue().m_19483_() == MobEffectCategory.BENEFICIAL) {
                out.add(entry.getValue());
            }
        }
        // Sorting by registry id gives the pool a fixed order, so the same random index always
        // picks the same effect.
        out.sort((a, b) -> String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(a))
            .compareTo(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(b))));
        return out;
    }
}
