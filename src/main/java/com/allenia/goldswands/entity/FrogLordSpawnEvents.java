/*
 * Turns an ordinary frog into a Frog Lord when a player interacts with it while holding one of two
 * mod items. The single static handler runs on entity interaction and filters by target and held
 * item. It then cancels the vanilla interaction on every side. Only on a ServerLevel does it build
 * the lord at the frog's spot, remove the frog, add the lord, award an advancement, use up one
 * item and play sounds and particles.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class FrogLordSpawnEvents {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Targets that are already a FrogLordEntity are skipped, so a lord can never be converted
        // again.
        if (!(event.getTarget() instanceof Frog frog) || frog instanceof FrogLordEntity) {
            return;
        }
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        boolean goo = held.m_150930_(ModItems.SLIMEY_MANA_GOO.get());
        boolean spawner = held.m_150930_(ModItems.ACIDIC_SLIME_SPAWNER.get());
        // Any other held stack leaves the normal frog interaction untouched.
        if (!goo && !spawner) {
            return;
        }

        Level level = event.getLevel();
        // Cancelled before the server check, so the frog's own interaction never runs on either
        // side, even though only the server creates the lord.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.m_5776_()));
        if (level instanceof ServerLevel serverLevel) {
            FrogLordEntity lord = ModEntities.FROG_LORD.get().m_20615_(serverLevel);
            // A null lord aborts after the event is already cancelled, so the frog stays and the
            // item is kept.
            if (lord == null) return;
            lord.m_7678_(frog.m_20185_(), frog.m_20186_(), frog.m_20189_(), frog.m_146908_(), 0.0F);
            lord.m_6518_(serverLevel, serverLevel.m_6436_(frog.m_20183_()), MobSpawnType.TRIGGERED, null, null);
            // The frog is removed before the lord is added, so both are never in the level
            // together.
            frog.m_146870_();
            serverLevel.m_7967_(lord);
            ModAdvancements.award(player, "ribbit_roulette", "done");

            // One item is used only when this abilities flag is false; otherwise the stack is left
            // as is.
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }

            serverLevel.m_6263_(null, lord.m_20185_(), lord.m_20186_(), lord.m_20189_(),
                    SoundEvents.f_215692_, SoundSource.HOSTILE, 2.0F, 0.5F);
            serverLevel.m_6263_(null, lord.m_20185_(), lord.m_20186_(), lord.m_20189_(),
                    SoundEvents.f_215690_, SoundSource.HOSTILE, 6.0F, 0.4F);
            // 200 particles are spread 6 blocks on each axis, centred 2 above the lord's y
            // coordinate.
            serverLevel.m_8767_(ParticleTypes.f_123753_, lord.m_20185_(), lord.m_20186_() + 2.0, lord.m_20189_(), 200, 6.0, 6.0, 6.0, 0.2);
        }
    }
}
