package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.ManaIngrainedShieldItem;
import com.allenia.goldswands.items.WildfireShieldItem;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Axe handling for the mod's shields. When an axe blow is blocked with the
 * mana-ingrained shield, the attacker's axe takes half its maximum durability
 * as wear and the attacker is thrown back hard. When it is blocked with the
 * wildfire shield, the attacker is pushed back lightly.
 *
 * Mechanism: injects at the vanilla {@code Player.blockUsingShield} HEAD and
 * cancels it, skipping the vanilla knockback and shield-disable handling for
 * these shields.
 */
@Mixin(Player.class)
public abstract class PlayerBlockUsingShieldMixin {

    /** Knockback strength applied to the attacker on a successful block. */
    private static final double KNOCKBACK_STRENGTH = 3.0;

    @Inject(
            method = "blockUsingShield(Lnet/minecraft/world/entity/LivingEntity;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void goldswands$manaShieldAxeCounter(LivingEntity attacker, CallbackInfo ci) {
        Player victim = (Player) (Object) this;
        if (victim.m_9236_().m_5776_()) return;

        if (!(victim.m_21211_().m_41720_() instanceof ManaIngrainedShieldItem)) return;

        ItemStack weapon = attacker.m_21205_();
        if (!(weapon.m_41720_() instanceof AxeItem)) return;

        // Axe-blocked: the axe takes half its maximum durability as wear, the
        // attacker is pushed back hard, and the block sounds. No fire.
        int halfDurability = Math.max(1, weapon.m_41776_() / 2);
        weapon.m_41622_(halfDurability, attacker, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        knockBack(victim, attacker);
        victim.m_9236_().m_5594_(null, victim.m_20183_(),
                SoundEvents.f_12346_,
                SoundSource.PLAYERS, 1.0F, 0.8F);

        ci.cancel();
    }

    @Inject(
            method = "blockUsingShield(Lnet/minecraft/world/entity/LivingEntity;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void goldswands$wildfireShieldAxeImmunity(LivingEntity attacker, CallbackInfo ci) {
        Player victim = (Player) (Object) this;
        if (victim.m_9236_().m_5776_()) return;

        if (!(victim.m_21211_().m_41720_() instanceof WildfireShieldItem)) return;

        ItemStack weapon = attacker.m_21205_();
        if (!(weapon.m_41720_() instanceof AxeItem)) return;

        // Push the attacker back directly; cancelling skips vanilla's
        // shield-disable handling.
        double dx = victim.m_20185_() - attacker.m_20185_();
        double dz = victim.m_20189_() - attacker.m_20189_();
        attacker.m_147240_(0.5, dx, dz);

        ci.cancel();
    }

    /**
     * Pushes the attacker away from the victim, with a fallback direction
     * from the victim's facing when the two stand on the same spot.
     */
    private void knockBack(Player victim, LivingEntity attacker) {
        double dx = victim.m_20185_() - attacker.m_20185_();
        double dz = victim.m_20189_() - attacker.m_20189_();
        if (dx * dx + dz * dz < 1.0E-4) {
            // Overlapping — fall back to the player's facing so there's a direction.
            dx = -Mth.m_14031_(victim.m_146908_() * ((float) Math.PI / 180F));
            dz =  Mth.m_14089_(victim.m_146908_() * ((float) Math.PI / 180F));
        }
        attacker.m_147240_(KNOCKBACK_STRENGTH, dx, dz);
    }
}
