package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.mixin.ArrowPickupItemInvoker;
import com.allenia.goldswands.potion.ModPotions;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When a Mana Tipped Arrow hits a player (via ProjectileImpactEvent), restore mana to the
 * player that was hit. The tier is read from the potion on the arrow's own pickup item
 * ({@link ArrowPickupItemInvoker#goldswands$getPickupItem()}).
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaArrowEvents {

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof Arrow arrow)) return;
        if (arrow.m_9236_().m_5776_()) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof Player target)) return;

        ItemStack asItem = ((ArrowPickupItemInvoker) arrow).goldswands$getPickupItem();
        int tier = ModPotions.tierOf(PotionUtils.m_43579_(asItem));
        if (tier == 0) return; // not a mana tipped arrow

        Item manaPotion = manaPotionFor(tier);
        if (manaPotion instanceof ManaPotionItem mp) {
            // restore amount is read for the player that was hit
            ManaEvents.addMana(target, mp.getRestoreAmount(target));
            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.4F);
        }
    }

    private static Item manaPotionFor(int tier) {
        return switch (tier) {
            case 1 -> ModItems.MANA_POTION.get();
            case 2 -> ModItems.MANA_POTION_II.get();
            default -> ModItems.MANA_POTION_III.get();
        };
    }
}
