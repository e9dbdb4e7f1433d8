// Stand-in for Minecraft's MobEffects: the vanilla effects with their categories, colours and attribute modifiers, entered into the mob effect registry under their minecraft: ids as the class loads.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19596_ = reg("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 3402751).m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19597_ = reg("slowness", new MobEffect(MobEffectCategory.HARMFUL, 9154528).m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19598_ = reg("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 14270531).m_19472_(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19599_ = reg("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 4866583).m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19600_ = reg("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 16762624).m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19601_ = reg("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 16262179) { @Override public boolean m_8093_() { return true; } });
    public static final MobEffect f_19602_ = reg("instant_damage", new MobEffect(MobEffectCategory.HARMFUL, 11101546) { @Override public boolean m_8093_() { return true; } });
    public static final MobEffect f_19603_ = reg("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 16646020));
    public static final MobEffect f_19604_ = reg("nausea", new MobEffect(MobEffectCategory.HARMFUL, 5578058));
    public static final MobEffect f_19605_ = reg("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 13458603));
    public static final MobEffect f_19606_ = reg("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 9520880));
    public static final MobEffect f_19607_ = reg("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 16750848));
    public static final MobEffect f_19608_ = reg("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 10017472));
    public static final MobEffect f_19609_ = reg("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 16185078));
    public static final MobEffect f_19610_ = reg("blindness", new MobEffect(MobEffectCategory.HARMFUL, 2039587));
    public static final MobEffect f_19611_ = reg("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 12779366));
    public static final MobEffect f_19612_ = reg("hunger", new MobEffect(MobEffectCategory.HARMFUL, 5797459));
    public static final MobEffect f_19613_ = reg("weakness", new MobEffect(MobEffectCategory.HARMFUL, 4738376).m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19614_ = reg("poison", new MobEffect(MobEffectCategory.HARMFUL, 8889187));
    public static final MobEffect f_19615_ = reg("wither", new MobEffect(MobEffectCategory.HARMFUL, 7561558));
    public static final MobEffect f_19616_ = reg("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 16284963).m_19472_(Attributes.f_22276_, "5D6F0BA2-1186-46AC-B896-C61C5CEE99CC", 4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19617_ = reg("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 2445989));
    public static final MobEffect f_19618_ = reg("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 16262179) { @Override public boolean m_8093_() { return true; } });
    public static final MobEffect f_19619_ = reg("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 9740385));
    public static final MobEffect f_19620_ = reg("levitation", new MobEffect(MobEffectCategory.HARMFUL, 13565951));
    public static final MobEffect f_19621_ = reg("luck", new MobEffect(MobEffectCategory.BENEFICIAL, 3381504).m_19472_(Attributes.f_22286_, "03C3C89D-7037-4B42-869F-B146BCB64D2E", 1.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19590_ = reg("unluck", new MobEffect(MobEffectCategory.HARMFUL, 12624973).m_19472_(Attributes.f_22286_, "CC5AF142-2BD2-4215-B636-2605AED11727", -1.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19591_ = reg("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 15978425));
    public static final MobEffect f_19592_ = reg("conduit_power", new MobEffect(MobEffectCategory.BENEFICIAL, 1950417));
    public static final MobEffect f_19593_ = reg("dolphins_grace", new MobEffect(MobEffectCategory.BENEFICIAL, 8954814));
    public static final MobEffect f_19594_ = reg("bad_omen", new MobEffect(MobEffectCategory.NEUTRAL, 745784));
    public static final MobEffect f_19595_ = reg("hero_of_the_village", new MobEffect(MobEffectCategory.BENEFICIAL, 4521796));
    /**
     * The game gives darkness a factor-data supplier that drives its fading; none is set here.
     */
    public static final MobEffect f_216964_ = reg("darkness", new MobEffect(MobEffectCategory.HARMFUL, 2696993));
    /**
     * This is an extra name, not in the game's class, for the same effect as f_19591_.
     */
    public static final MobEffect SLOW_FALLING = f_19591_;

    /**
     * Registers by name only. The game also gives each vanilla effect a fixed numeric id, starting
     * from 1 for speed.
     */
    private static MobEffect reg(String name, MobEffect effect) {
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register(new net.minecraft.resources.ResourceLocation("minecraft", name), effect);
        return effect;
    }
}
