/*
 * Builds DamageSource objects for the mod's custom damage types and combines three spell states
 * into one damage multiplier. Each factory resolves its key against the level's damage-type
 * registry at call time, so the level's registry must hold that key. The source wraps the resolved
 * type together with whatever entities the caller passes. A single entity is used as both the
 * direct and the causing entity; arrow damage is the one case that keeps the two apart.
 */
package com.allenia.goldswands.spells;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ModDamageSources {
    /**
     * Keys of the mod's damage types in the goldswands namespace; they become holders only inside
     * the factory methods below.
     */
    private static final ResourceKey<DamageType> FALSE_GOD_SPELL = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "false_god_spell"));
    private static final ResourceKey<DamageType> SOUL_ABSORPTION = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "soul_absorption"));
    private static final ResourceKey<DamageType> SOUL_RUPTURE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "soul_rupture"));
    private static final ResourceKey<DamageType> ANGELIC_BLESSING = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "angelic_blessing"));
    private static final ResourceKey<DamageType> SECOND_SUN = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "second_sun"));
    private static final ResourceKey<DamageType> GAMBLERS_FALLACY = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "gamblers_fallacy"));
    private static final ResourceKey<DamageType> BARBARIANS_WRATH = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "barbarians_wrath"));
    private static final ResourceKey<DamageType> FROG_LORD_TONGUE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "frog_lord_tongue"));
    private static final ResourceKey<DamageType> CREEPER_SOUL = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "creeper_soul"));
    private static final ResourceKey<DamageType> ETERNAL_FLAME = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "eternal_flame"));
    private static final ResourceKey<DamageType> STONEBIRD_COLLISION = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "stonebird_collision"));
    private static final ResourceKey<DamageType> DECAYED_SKELETON_ARROW = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "decayed_skeleton_arrow"));
    private static final ResourceKey<DamageType> BLEED = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "bleed"));

    /**
     * Static factories only.
     */
    private ModDamageSources() {}

    /** Bleed damage with no attacker. */
    public static DamageSource bleed(final Level level) {
        // No entity is attached, so nothing is credited with the damage.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(BLEED));
    }

    public static DamageSource decayedSkeletonArrow(final Level level, final Entity arrow, final Entity shooter) {
        final Holder.Reference<DamageType> holder = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DECAYED_SKELETON_ARROW);
        // The arrow is the direct entity and the shooter the causing one, so the damage is
        // credited to the shooter.
        return new DamageSource(holder, arrow, shooter);
    }

    /** Ordinary player attack damage, or true damage while False God is
     * active for the player or the current cast is guaranteed by Perfect Lie. */
    public static DamageSource spellSource(final Level level, final Player player) {
        final boolean guaranteed = FalseGodState.isActive(player) || PerfectLieState.isGuaranteedThisCast();
        // Either flag switches to the FALSE_GOD_SPELL type; otherwise the level's standard
        // player-attack source for this player is returned.
        return guaranteed ? trueDamage(level, player) : level.m_269111_().m_269075_(player);
    }

    public static DamageSource trueDamage(final Level level, final Player player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(FALSE_GOD_SPELL);
        // The player is both the direct and the causing entity.
        return new DamageSource(dmgType, player);
    }

    public static DamageSource soulAbsorptionKill(final Level level, final Player player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(SOUL_ABSORPTION);
        return new DamageSource(dmgType, player);
    }

    public static boolean isSoulRupture(final DamageSource source) {
        // True only for sources whose type key is SOUL_RUPTURE, such as those built by
        // soulRuptureKill.
        return source.m_276093_(SOUL_RUPTURE);
    }

    public static DamageSource soulRuptureKill(final Level level, final Player player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(SOUL_RUPTURE);
        return new DamageSource(dmgType, player);
    }

    public static DamageSource angelicBlessingSacrifice(final Level level, final Entity player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(ANGELIC_BLESSING);
        // Accepts any Entity despite the parameter name, and that entity fills both source roles.
        return new DamageSource(dmgType, player);
    }

    public static DamageSource secondSun(final Level level, final Entity player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(SECOND_SUN);
        return new DamageSource(dmgType, player);
    }

    public static DamageSource barbariansWrath(final Level level) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(BARBARIANS_WRATH);
        // Carries no entity, like bleed.
        return new DamageSource(dmgType);
    }

    public static DamageSource frogLordTongue(final Level level, final Entity frog) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(FROG_LORD_TONGUE);
        return new DamageSource(dmgType, frog);
    }

    public static DamageSource gamblersFallacy(final Level level, final Entity player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(GAMBLERS_FALLACY);
        return new DamageSource(dmgType, player);
    }

    public static DamageSource creeperSoul(final Level level, final Entity player) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(CREEPER_SOUL);
        return new DamageSource(dmgType, player);
    }

    public static DamageSource eternalFlame(final Level level, @Nullable final Entity owner) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(ETERNAL_FLAME);
        // A null owner produces a source with no entity instead of passing null into the
        // constructor.
        return owner != null ? new DamageSource(dmgType, owner) : new DamageSource(dmgType);
    }

    public static DamageSource stonebirdCollision(final Level level, final Entity attacker) {
        final Holder.Reference<DamageType> dmgType = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(STONEBIRD_COLLISION);
        return new DamageSource(dmgType, attacker);
    }

    /** Product of the False God, Conviction and Dragon Rage damage
     * multipliers. */
    public static float damageMultiplier() {
        // Example: factors of 2, 1.5 and 1 give 3. Because it is a product, any factor of 0 makes
        // the result 0.
        return FalseGodState.currentMultiplier() * ConvictionState.currentMultiplier() * DragonRageState.currentMultiplier();
    }
}
