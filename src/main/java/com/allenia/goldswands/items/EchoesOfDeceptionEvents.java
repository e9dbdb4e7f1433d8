/*
 * Repeats attacks by a marked caster, with EchoesOfDeceptionState deciding how many repeats occur.
 * Ability items call notifyAbilityUsed themselves and may pass the count to echoAgainstPlayer for
 * direct damage. Entity-based attacks are caught as they join a server level: the caster is taken
 * from the entity's owner, the cast is recorded under the entity type's registry id, and one clone
 * is spawned per echo returned. Clones appear around the caster, not at the original's position.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.EchoesOfDeceptionState;
import com.allenia.goldswands.spells.ModDamageSources;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge bus wiring for Echoes of Deception.
 *
 * <p>Two responsibilities:
 * <ol>
 *     <li>Provide {@link #notifyAbilityUsed} that ability items call after their own effect —
 *         records the cast in {@link EchoesOfDeceptionState} and returns the number of echoes
 *         that should fire.</li>
 *     <li>Listen to {@link EntityJoinLevelEvent} for magic attack entities (evoker fangs,
 *         thrown potions, llama spit, hurting projectiles, shulker bullets and vexes) so those
 *         attacks echo while their caster is marked.</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class EchoesOfDeceptionEvents {

    /** Damage applied to the player per echo. */
    private static final float PLAYER_ECHO_DAMAGE = 6.0F;

    /** Echo copies spawn on a small circle around the caster. */
    private static final double ECHO_SPAWN_RADIUS = 1.5D;

    /**
     * Public hook for ability items. Should be called after the caster's ability has taken
     * effect. Returns the number of echoes to deal; 0 if the caster isn't marked.
     */
    public static int notifyAbilityUsed(LivingEntity caster, String spellKey) {
        // Unmarked casters get 0 and no cast is recorded.
        if (!EchoesOfDeceptionState.isMarked(caster)) {
            return 0;
        }
        return EchoesOfDeceptionState.recordCast(caster, spellKey);
    }

    /**
     * Inflict N echoes' worth of true damage against a player, with sound and particles.
     */
    public static void echoAgainstPlayer(Player player, int echoes) {
        // Zero or negative counts and client-side players are ignored.
        if (echoes <= 0) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        DamageSource source = ModDamageSources.trueDamage(level, player);
        // Damage scales linearly in one hit: 3 echoes deal 18. Particles scale the same way, 36
        // for 3 echoes.
        player.m_6469_(source, PLAYER_ECHO_DAMAGE * echoes);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_8767_(ParticleTypes.f_123771_,
                player.m_20185_(), player.m_20186_() + player.m_20206_() / 2.0D, player.m_20189_(),
                12 * echoes, 0.3D, 0.4D, 0.3D, 0.02D);
    }

    /**
     * Forge event: an entity is joining a level. If it is one of the magic families and
     * its caster is marked, spawn one copy of it per echo.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        // The type filter runs before the caster lookup and the mark check, so the many other
        // entities joining the level cost little.
        if (!isMagicAttackEntity(entity)) return;

        LivingEntity caster = resolveCaster(entity);
        if (caster == null) return;
        if (!EchoesOfDeceptionState.isMarked(caster)) return;

        // The spell key is the entity type id, such as minecraft:evoker_fangs, so each attack type
        // is recorded under its own key.
        ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (typeKey == null) return;

        int echoes = EchoesOfDeceptionState.recordCast(caster, typeKey.toString());
        if (echoes <= 0) return;

        // Each clone later joins the level and reaches this handler again.
        for (int i = 0; i < echoes; i++) {
            spawnEcho(entity, caster);
        }
    }

    private static boolean isMagicAttackEntity(Entity entity) {
        return entity instanceof EvokerFangs
                || entity instanceof ThrownPotion
                || entity instanceof LlamaSpit
                || entity instanceof AbstractHurtingProjectile
                || entity instanceof ShulkerBullet
                || entity instanceof Vex;
    }

    /**
     * Fangs and vexes are checked before the Projectile case. A projectile with no owner, or a
     * non-living one, yields null and produces no echoes.
     */
    private static LivingEntity resolveCaster(Entity entity) {
        if (entity instanceof EvokerFangs fangs) return fangs.m_19749_();
        if (entity instanceof Vex vex) return vex.m_19749_();
        if (entity instanceof Projectile proj && proj.m_19749_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    private static void spawnEcho(Entity original, LivingEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        // Builds a new entity of the same type and loads the original's saved data into it, so the
        // clone starts with the original's state.
        Entity clone = original.m_6095_().m_20615_(level);
        if (clone == null) return;

        CompoundTag tag = new CompoundTag();
        original.m_20240_(tag);
        clone.m_20258_(tag);
        // Echo gets a fresh UUID so it doesn't collide with the still-flying original.
        clone.m_20084_(UUID.randomUUID());

        // Picks a random point on a 1.5-block circle around the caster, 0.1 above its feet. Angle
        // 0 gives (x + 1.5, z) and angle π/2 gives (x, z + 1.5). The clone takes the caster's yaw
        // and zero pitch.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double px = caster.m_20185_() + Math.cos(angle) * ECHO_SPAWN_RADIUS;
        double pz = caster.m_20189_() + Math.sin(angle) * ECHO_SPAWN_RADIUS;
        clone.m_7678_(px, caster.m_20186_() + 0.1D, pz, caster.m_146908_(), 0.0F);

        // These changes follow the data copy, so they are what the clone keeps. With a
        // projectile's owner cleared, resolveCaster returns null when the clone joins, so
        // projectile echoes are not echoed again.
        if (clone instanceof EvokerFangs fangs) {
            fangs.m_36938_(null);
        } else if (clone instanceof Projectile proj) {
            // Echo projectiles lose their owner and start at rest.
            proj.m_5602_(null);
            proj.m_20256_(Vec3.f_82478_);
        }
        // Mob copies target the caster.
        if (clone instanceof Mob mob) {
            mob.m_6710_(caster);
        }

        // Adding the clone fires EntityJoinLevelEvent, which onEntityJoin handles like any other
        // joining entity.
        level.m_7967_(clone);
    }
}
