// Stand-in for Minecraft's DamageTypeTags: the damagetype tag keys the project names, each under its game id; their contents are the game's tag data (data/minecraft/tags/damage_type), bound by the tag loader.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268415_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_explosion"));
    public static final TagKey<DamageType> f_268419_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "always_hurts_ender_dragons"));
    public static final TagKey<DamageType> f_268437_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_resistance"));
    public static final TagKey<DamageType> f_268490_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_armor"));
    public static final TagKey<DamageType> f_268524_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_projectile"));
    public static final TagKey<DamageType> f_268725_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_lightning"));
    public static final TagKey<DamageType> f_268731_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "witch_resistant_to"));
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_invulnerability"));
    public static final TagKey<DamageType> f_268745_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_fire"));
}
