/*
 * Defines fish food items. Every fish gives the same small food value plus any effects passed to
 * its constructor, and then runs a server-side extra chosen by its Kind. The Kind switch runs
 * after the base eating logic, so the extra always follows normal consumption. The random-effect
 * kinds draw from the registered vanilla effects through randomEffect.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A fish caught from the void. Eating it feeds a little and, depending
 * on its kind, applies an extra effect.
 */
public class VoidRodFishItem extends Item {

    public enum Kind {
        PLAIN,         // hunger, nothing more
        CLEANSE,       // strips every harmful effect
        RANDOM_GOOD,   // one random buff, 20 s
        TELEPORT,      // random teleport nearby
        RANDOM_ANY,    // any random vanilla effect, 10 s
    }

    /**
     * Fixed per item instance; it selects the branch in the finish-eating override.
     */
    private final Kind kind;

    public VoidRodFishItem(Kind kind, MobEffectInstance... effects) {
        // Food properties are built once, at construction, from the varargs effects; no effects
        // means plain food.
        super(new Item.Properties().m_41489_(food(effects)));
        this.kind = kind;
    }

    private static FoodProperties food(MobEffectInstance... effects) {
        var builder = new FoodProperties.Builder().m_38760_(2).m_38758_(0.1f);
        for (var effect : effects) {
            // a fresh copy each time the effect is applied
            builder.effect(() -> new MobEffectInstance(effect), 1.0f);
        }
        return builder.m_38767_();
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
        // The superclass runs first, so the normal eating result is produced before any extra;
        // that result is returned unchanged.
        ItemStack result = super.m_5922_(stack, level, eater);
        // The extras run only on the server.
        if (level.m_5776_()) return result;

        switch (kind) {
            case CLEANSE -> {
                // Iterates over a copy, because removing effects while walking the live collection
                // would change it mid-loop.
                for (var active : List.copyOf(eater.m_21220_())) {
                    if (active.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                        eater.m_21195_(active.m_19544_());
                    }
                }
            }
            // 400 ticks is 20 seconds and 200 is 10, both at amplifier 0.
            case RANDOM_GOOD -> eater.m_7292_(new MobEffectInstance(
                    randomEffect(eater, true), 400, 0));
            case RANDOM_ANY -> eater.m_7292_(new MobEffectInstance(
                    randomEffect(eater, false), 200, 0));
            case TELEPORT -> {
                // up to 16 tries at a random spot within 8 blocks
                for (int i = 0; i < 16; ++i) {
                    // x and z move by [-8, 8) blocks; y moves by a whole number from -8 to 7 and
                    // is clamped inside the level's height range. The ServerLevel cast holds
                    // because client calls returned earlier.
                    double x = eater.m_20185_() + (eater.m_217043_().m_188500_() - 0.5) * 16;
                    double y = Mth.m_14008_(eater.m_20186_() + (eater.m_217043_().m_188503_(16) - 8),
                            level.m_141937_(), level.m_141937_()
                                    + ((ServerLevel) level).m_143344_() - 1);
                    double z = eater.m_20189_() + (eater.m_217043_().m_188500_() - 0.5) * 16;
                    // Runs m_8127_ whenever m_20159_ holds, before each attempt.
                    if (eater.m_20159_()) eater.m_8127_();
                    // Stops at the first success, which plays the sound and calls m_183634_; after
                    // 16 failed tries nothing happens.
                    if (eater.m_20984_(x, y, z, true)) {
                        level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                                SoundEvents.f_11757_, SoundSource.PLAYERS, 1f, 1f);
                        eater.m_183634_();
                        break;
                    }
                }
            }
            default -> {}
        }
        return result;
    }

    /** Random non-instant vanilla effect, optionally beneficial only. */
    private static MobEffect randomEffect(
            LivingEntity eater, boolean goodOnly) {
        List<MobEffect> pool = new ArrayList<>();
        // The pool keeps only effects that fail m_8093_, are in the "minecraft" namespace, and,
        // when goodOnly is set, are beneficial.
        for (var effect : ForgeRegistries.MOB_EFFECTS.getValues()) {
            if (effect.m_8093_()
                    || !"minecraft".equals(ForgeRegistries.MOB_EFFECTS
                            .getKey(effect).m_135827_())
                    || (goodOnly && effect.m_19483_() !=
                            MobEffectCategory.BENEFICIAL)) {
                continue;
            }
            pool.add(effect);
        }
        // Falls back to f_19621_ if no effect qualifies; otherwise it picks uniformly by index.
        return pool.isEmpty() ? MobEffects.f_19621_
                : pool.get(eater.m_217043_().m_188503_(pool.size()));
    }
}
