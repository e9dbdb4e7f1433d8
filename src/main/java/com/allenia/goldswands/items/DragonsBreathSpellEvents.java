/*
 * Marks dragon's-breath clouds as the spell's when they join a server level, then cancels attacks
 * from marked clouds on their owner or, for a player owner, on that player's body from
 * MageEntity.bodyOf. A cloud counts as the spell's only if a DragonFireball with SPELL_TAG and the
 * same owner lies within 4 blocks of the cloud's box as it joins. The fireball's tag must
 * therefore already be set by then. Dragon Snout clouds pass the particle check too, and are
 * tagged only if such a fireball is nearby.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.MageEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge bus wiring for the dragon's-breath spell.
 *
 * <p>Dragon's-breath clouds that appear next to one of the caster's tagged spell fireballs are
 * tagged as well, and tagged clouds never hurt their caster or the caster's mage body.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class DragonsBreathSpellEvents {

    /**
     * Shared tag: set on fireballs outside this class and copied onto qualifying clouds here.
     */
    public static final String SPELL_TAG = "goldswands_spell_dragons_breath";

    @SubscribeEvent
    public static void onCloudJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof AreaEffectCloud cloud) {
            // Only clouds using the dragon's-breath particle can come from the spell.
            if (cloud.m_19745_().m_6012_() != ParticleTypes.f_123799_) {
                return;
            }
            LivingEntity owner = cloud.m_19749_();
            if (owner == null) {
                return;
            }
            // The cloud's box is grown by 4 in every direction, and a single matching fireball is
            // enough.
            boolean fromSpell = !event.getLevel().m_6443_(DragonFireball.class,
                    cloud.m_20191_().m_82400_(4.0D),
                    ball -> ball.m_19880_().contains(SPELL_TAG) && ball.m_19749_() == owner).isEmpty();
            if (fromSpell) {
                cloud.m_20049_(SPELL_TAG);
            }
            return;
        }

    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7640_() instanceof AreaEffectCloud cloud)) {
            return;
        }
        if (!cloud.m_19880_().contains(SPELL_TAG)) {
            return;
        }
        LivingEntity owner = cloud.m_19749_();
        if (owner == null) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // The owner check comes first; the body lookup runs only when the owner is a player.
        if (victim == owner || owner instanceof Player p && MageEntity.bodyOf(p) == victim) {
            event.setCanceled(true);
        }
    }
}
