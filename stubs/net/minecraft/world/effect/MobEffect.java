// Stand-in for Minecraft's MobEffect: category, colour and attribute modifiers, with the vanilla effects' ticks (regeneration, poison, wither, hunger, instant health/damage, saturation, absorption); the rest act through nothing here.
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

    /**
     * Ids here follow creation order, starting at 0. The game instead uses each effect's numeric
     * id in the effect registry, where speed is 1.
     */
    static int idOf(MobEffect effect) { return effect.id; }
    @Nullable static MobEffect byId(int id) { return id >= 0 && id < ALL.size() ? ALL.get(id) : null; }

    public MobEffectCategory m_19483_() { return category; }
    public int m_19484_() { return color; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_8093_() { return false; }

    /** The game's tick intervals of the vanilla effects that act over time. */
    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19605_) { int k = 50 >> amplifier; return k <= 0 || duration % k == 0; }
        if (this == MobEffects.f_19614_) { int k = 25 >> amplifier; return k <= 0 || duration % k == 0; }
        if (this == MobEffects.f_19615_) { int k = 40 >> amplifier; return k <= 0 || duration % k == 0; }
        if (this == MobEffects.f_19612_) return true;
        return m_8093_() && duration >= 1;
    }

    /** The vanilla effects' ticks: regeneration heals, poison and wither hurt, hunger tires a player, instant health and damage, saturation feeds. */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19615_) {
            // Wither hurts with the same damage source as poison here. The game uses its own
            // wither damage source.
            entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19612_) {
            if (entity instanceof net.minecraft.world.entity.player.Player p) p.causeFoodExhaustion(0.005F * (amplifier + 1));
        } else if (this == MobEffects.f_19618_) {
            if (!entity.m_9236_().f_46443_ && entity instanceof net.minecraft.world.entity.player.Player p) p.m_36324_().m_38707_(amplifier + 1, 1.0F);
        } else if (this == MobEffects.f_19601_ && !entity.m_21222_() || this == MobEffects.f_19602_ && entity.m_21222_()) {
            entity.m_5634_(Math.max(4 << amplifier, 0));
        } else if (this == MobEffects.f_19602_ || this == MobEffects.f_19601_) {
            entity.m_6469_(entity.m_269291_().m_269425_(), 6 << amplifier);
        }
    }
    /**
     * The game scales instant health and damage by the health factor (how near the splash was) and
     * blames the given sources for the damage. Here all three are ignored, so the full tick amount
     * applies.
     */
    public void m_19461_(@Nullable Entity source, @Nullable Entity indirect, LivingEntity entity, int amplifier, double health) { m_6742_(entity, amplifier); }
    /** effect.<namespace>.<path> of its registry id, as the game names it (the class name while unregistered). */
    public String m_19481_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? "effect." + getClass().getSimpleName().toLowerCase() : "effect." + id.m_135827_() + "." + id.m_135815_();
    }
    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    /** Client extensions (icons, rendering) are not used here. */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientMobEffectExtensions> consumer) {}

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), m_19481_(), amount, operation));
        return this;
    }


    /**
     * When health boost is removed, the game also lowers health to the reduced maximum. That step
     * is missing here.
     */
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        if (this == MobEffects.f_19617_) entity.m_7911_(entity.m_6103_() - 4 * (amplifier + 1));
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = map.m_22146_(a);
            if (inst != null) inst.m_22120_(m.m_22209_());
        });
    }

    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        if (this == MobEffects.f_19617_) entity.m_7911_(entity.m_6103_() + 4 * (amplifier + 1));
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = map.m_22146_(a);
            if (inst != null) {
                inst.m_22120_(m.m_22209_());
                inst.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
            }
        });
    }
}
