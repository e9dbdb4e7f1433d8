// Stand-in for Minecraft's MobEffect: category, colour and attribute modifiers; the vanilla effects' own ticks (poison, regeneration...) are plain here.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    /** Every effect made, in order; the index is the effect's id when an instance is saved. */
    private static final List<MobEffect> ALL = new ArrayList<>();
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    private final int id;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
        synchronized (ALL) { this.id = ALL.size(); ALL.add(this); }
    }

    static int idOf(MobEffect effect) { return effect.id; }
    @Nullable static MobEffect byId(int id) { return id >= 0 && id < ALL.size() ? ALL.get(id) : null; }

    public MobEffectCategory m_19483_() { return category; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_8093_() { return false; }
    public boolean m_6584_(int duration, int amplifier) { return false; }
    public void m_6742_(LivingEntity entity, int amplifier) {}
    public void m_19461_(@Nullable Entity source, @Nullable Entity indirect, LivingEntity entity, int amplifier, double health) { m_6742_(entity, amplifier); }
    public String m_19481_() { return "effect." + getClass().getSimpleName().toLowerCase(); }
    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), m_19481_(), amount, operation));
        return this;
    }


    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = map.m_22146_(a);
            if (inst != null) inst.m_22120_(m.m_22209_());
        });
    }

    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = map.m_22146_(a);
            if (inst != null) {
                inst.m_22120_(m.m_22209_());
                inst.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
            }
        });
    }
}
