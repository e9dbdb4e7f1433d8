// Stand-in for Minecraft's DamageSources: builds damage sources of the vanilla types, each the holder of its type in the world's damage type registry (so it answers the registry's tags).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) { this.damageTypes = registryAccess.m_175515_(Registries.f_268580_); }

    private Holder<DamageType> type(ResourceKey<DamageType> key) { return damageTypes.m_246971_(key); }

    private DamageSource of(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }
    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(type(key), direct, causing); }

    public DamageSource m_269264_() { return of(DamageTypes.GENERIC); }
    public DamageSource m_269341_() { return of(DamageTypes.f_268724_); }
    public DamageSource m_287172_() { return of(DamageTypes.GENERIC_KILL); }
    public DamageSource m_269425_() { return of(DamageTypes.f_268515_); }
    public DamageSource m_269387_() { return of(DamageTypes.f_268631_); }
    public DamageSource m_269549_() { return of(DamageTypes.f_268468_); }
    public DamageSource m_269548_() { return of(DamageTypes.f_268450_); }
    public DamageSource m_269063_() { return of(DamageTypes.f_268722_); }
    public DamageSource m_269515_() { return of(DamageTypes.f_268659_); }
    public DamageSource m_269109_() { return of(DamageTypes.OUT_OF_BORDER); }
    public DamageSource fall() { return of(DamageTypes.f_268513_); }
    public DamageSource starve() { return of(DamageTypes.f_268444_); }
    public DamageSource m_269104_(@Nullable Entity direct, @Nullable Entity causing) { return source(DamageTypes.f_268530_, direct, causing); }
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.f_268566_, mob, mob); }
    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, player, player); }
    public DamageSource m_269285_(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity, entity); }
    /**
     * The explosion argument is ignored here. The game's version takes the direct and causing
     * entity from a non-null explosion, but this stub always gives a plain explosion source with
     * neither.
     */
    public DamageSource m_269093_(@Nullable net.minecraft.world.level.Explosion explosion) { return source(DamageTypes.EXPLOSION, null, null); }
    public DamageSource playerAttack(Player player) { return m_269075_(player); }
    public DamageSource m_269374_(Entity entity) { return source(DamageTypes.f_268440_, entity, entity); }
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
    public DamageSource m_269299_(Entity projectile, @Nullable Entity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource m_269390_(Entity thrown, @Nullable Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource m_269525_(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource m_269453_(Entity fireball, @Nullable Entity owner) { return source(owner == null ? DamageTypes.f_268468_ : DamageTypes.FIREBALL, fireball, owner); }
}
