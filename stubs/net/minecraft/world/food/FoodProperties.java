// Stand-in for Minecraft's FoodProperties: nutrition, saturation, flags and effects of a food.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean meat, canAlwaysEat;
    private final List<Pair<java.util.function.Supplier<MobEffectInstance>, Float>> effects;

    FoodProperties(int nutrition, float saturationModifier, boolean meat, boolean canAlwaysEat, List<Pair<java.util.function.Supplier<MobEffectInstance>, Float>> effects) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.meat = meat;
        this.canAlwaysEat = canAlwaysEat;
        this.effects = effects;
    }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationModifier; }
    public boolean m_38746_() { return meat; }
    public boolean m_38747_() { return canAlwaysEat; }
    /** The effects with their chances; each call makes fresh instances, as Forge's suppliers do. */
    public List<Pair<MobEffectInstance, Float>> m_38749_() { return effects.stream().map(p -> Pair.of(p.getFirst().get(), p.getSecond())).toList(); }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean meat, canAlwaysEat;
        private final List<Pair<java.util.function.Supplier<MobEffectInstance>, Float>> effects = new ArrayList<>();

        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder m_38758_(float saturation) { this.saturationModifier = saturation; return this; }
        public Builder m_38757_() { this.meat = true; return this; }
        public Builder m_38765_() { this.canAlwaysEat = true; return this; }
        public Builder effect(java.util.function.Supplier<MobEffectInstance> effect, float chance) { effects.add(Pair.of(effect, chance)); return this; }
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, meat, canAlwaysEat, List.copyOf(effects)); }
    }
}
