/*
 * Forge event handler that turns a living Biggerfly into Mothera when a player interacts with it
 * while holding Destruction Energy. It checks the target and the held item, then cancels the
 * normal interaction on both sides. On the server it then creates Mothera at the fly's place,
 * copies the fly's variant and custom name, removes the fly and adds her. It uses up one item
 * unless instabuild is set, and plays sounds and particles.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Summons Mothera: interacting with a living Biggerfly while holding a Destruction Energy
 * turns that Biggerfly into Mothera in place.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class MotheraSpawnEvents {

    /**
     * Interacting with a living Biggerfly (not already Mothera) while holding a Destruction
     * Energy replaces that Biggerfly with Mothera. The energy is consumed unless the player
     * has instabuild.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Every filter returns without cancelling, so any other interaction with the fly, or one
        // using another item, goes ahead as normal.
        if (!(event.getTarget() instanceof BiggerflyEntity fly)) {
            return;
        }
        // Already Mothera or dead -> no-op.
        if (fly instanceof MotheraEntity || !fly.m_6084_()) {
            return;
        }
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        if (!held.m_150930_(ModItems.DESTRUCTION_ENERGY.get())) {
            return;
        }
        Level level = event.getLevel();
        // The event is cancelled on both sides, before the server check, so the client also skips
        // the normal interaction; the result passed depends on m_5776_.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.m_5776_()));
        if (!(level instanceof ServerLevel serverLevel)) {
            return; // the summon itself happens on the server
        }

        MotheraEntity mothera = ModEntities.MOTHERA.get().m_20615_(serverLevel);
        if (mothera == null) {
            return;
        }
        // She is centred vertically on the fly: its feet plus half its height minus half hers, so
        // a taller Mothera is lowered to share the fly's middle.
        mothera.m_7678_(fly.m_20185_(), fly.m_20186_() + fly.m_20206_() * 0.5 - mothera.m_20206_() * 0.5,
                fly.m_20189_(), fly.m_146908_(), 0f);
        // Spawn setup runs before the variant and name are copied, so the copied values are the
        // last ones set.
        mothera.m_6518_(serverLevel, serverLevel.m_6436_(fly.m_20183_()), MobSpawnType.TRIGGERED, null, null);
        // She keeps the colour of the butterfly she used to be.
        mothera.setVariant(fly.getVariant());
        if (fly.m_8077_()) {
            mothera.m_6593_(fly.m_7770_());
        }

        // The butterfly is replaced by her: remove it without a death.
        fly.m_146870_();
        // The fly is removed before she is added, so the two never exist in the level together.
        serverLevel.m_7967_(mothera);

        // Consume the energy (kept with instabuild).
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        // Two sounds play at her feet position, then 300 particles burst around her centre, spread
        // over 0.4 of her width and height.
        serverLevel.m_6263_(null, mothera.m_20185_(), mothera.m_20186_(), mothera.m_20189_(),
                SoundEvents.f_12563_, SoundSource.HOSTILE, 3.0F, 1.6F);
        serverLevel.m_6263_(null, mothera.m_20185_(), mothera.m_20186_(), mothera.m_20189_(),
                SoundEvents.f_12232_, SoundSource.HOSTILE, 6.0F, 0.4F);
        // A particle burst at her centre so the spawn visibly registers.
        serverLevel.m_8767_(ParticleTypes.f_123799_, mothera.m_20185_(),
                mothera.m_20186_() + mothera.m_20206_() * 0.5, mothera.m_20189_(),
                300, mothera.m_20205_() * 0.4, mothera.m_20206_() * 0.4, mothera.m_20205_() * 0.4, 0.05);
    }

}
