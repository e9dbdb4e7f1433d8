/*
 * Forge listener that settles which projectile an AcidCrossbowItem fires. Ammo matching
 * Items.f_42518_ passes through unchanged. Anything else is swapped for either a fresh one-item
 * stack of that ammo or ItemStack.f_41583_, depending on the shooter's f_35937_ ability flag.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingGetProjectileEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidCrossbowEvents {

    /**
     * Restricts the Acid Crossbow's ammo to slime balls. Any other projectile is
     * replaced by nothing; in Creative a fresh slime ball stack is supplied instead.
     */
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        // Projectile lookups for every other weapon are left untouched.
        if (!(event.getProjectileWeaponItemStack().m_41720_() instanceof AcidCrossbowItem)) return;
        // Ammo that already matches is kept exactly as found.
        if (event.getProjectileItemStack().m_150930_(Items.f_42518_)) return;

        // A shooter that is not a Player is always treated as lacking the flag, so it gets
        // ItemStack.f_41583_.
        boolean creative = event.getEntity() instanceof Player player
                && player.m_150110_().f_35937_;
        event.setProjectileItemStack(creative ? new ItemStack(Items.f_42518_) : ItemStack.f_41583_);
    }
}
