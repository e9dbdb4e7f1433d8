/*
 * A heavy sword with three extra behaviours. Each player hit has a small chance to start a void
 * puncture. Its sweep reaches wider than normal. A nested Forge subscriber scales damage dealt by
 * a player holding it. Puncture state lives in VoidPunctureEvents: the hit hook starts it, and the
 * damage handler only queries it, so a target punctured by this sword takes more from later hits.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.VoidPunctureEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** The void's judgment given edge. Hellforged steel that whispers. */
public class VoidChampionGreatswordItem extends SwordItem {

    /**
     * Compared with a random float in [0, 1), so roughly one hit in twenty starts a puncture.
     */
    private static final float PUNCTURE_CHANCE = 0.05f;

    public VoidChampionGreatswordItem() {
        // HellforgedTier with a damage bonus of 15 and an attack-speed modifier of -3.2.
        super(HellforgedTier.INSTANCE, 15, -3.2f,
                new Item.Properties().m_41486_());
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target,
                           LivingEntity attacker) {
        // Rolled only on the server side, and only when the attacker is a player, using that
        // player's random source.
        if (!attacker.m_9236_().m_5776_() && attacker instanceof Player player
                && player.m_217043_().m_188501_() < PUNCTURE_CHANCE) {
            VoidPunctureEvents.start(target, player);
        }
        // The superclass handling runs whether or not a puncture started.
        return super.m_7579_(stack, target, attacker);
    }

    // Wide sweep: the target's box grown 3 blocks sideways and half a block vertically.
    @Override
    @org.jetbrains.annotations.NotNull
    public AABB getSweepHitBox(
            @org.jetbrains.annotations.NotNull ItemStack stack,
            @org.jetbrains.annotations.NotNull Player player,
            @org.jetbrains.annotations.NotNull Entity target) {
        return target.m_20191_().m_82377_(3.0, 0.5, 3.0);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Adds only this one translated line, coloured dark purple.
        tooltip.add(Component.m_237115_(
                "item.goldswands.void_champions_greatsword.desc")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Boosts direct hits made with this sword: doubled against punctured
     * targets, and a further × 1.5 against targets under the checked effect.
     */
    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class Events {

        private Events() {}

        @SubscribeEvent
        public static void onHurt(LivingHurtEvent event) {
            // Both the direct and the causing entity must be the same player, so damage from
            // projectiles a holder fires is ignored.
            if (!(event.getSource().m_7640_() instanceof Player player)
                    || event.getSource().m_7639_() != player) {
                return;
            }
            // Checks the item held at the moment damage is applied, not what made the hit.
            if (!(player.m_21205_().m_41720_() instanceof VoidChampionGreatswordItem)) {
                return;
            }
            var target = event.getEntity();
            float damage = event.getAmount();
            // The multipliers stack: a punctured target under the effect takes 2 × 1.5 = 3 times,
            // so 10 damage becomes 30.
            if (VoidPunctureEvents.isPunctured(target)) damage *= 2.0f;
            if (target.m_21023_(MobEffects.f_19620_)) {
                damage *= 1.5f;
            }
            // Writing the amount back to the event is the only way the change takes effect.
            event.setAmount(damage);
        }
    }

}
