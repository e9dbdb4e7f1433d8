/*
 * Handles right-clicks on blocks in the End, on the server side only. When the held item matches
 * and the clicked core block has bedrock directly below, it consumes one item unless the player
 * has the instabuild ability. It then cancels the normal interaction and swaps the core for an End
 * Gateway whose exit is a fixed main-island position. Finally it spawns particles and plays a
 * sound at the block.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * In the End, using the activation item on a gateway core block that sits on
 * bedrock turns the core into an End Gateway whose exit leads back to the
 * main island.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class EndStructureEvents {

    private EndStructureEvents() {}

    /**
     * Every gateway made here gets this same exit, wherever the core was.
     */
    private static final BlockPos MAIN_ISLAND = new BlockPos(100, 60, 0);

    @SubscribeEvent
    public static void onUse(final PlayerInteractEvent.RightClickBlock event) {
        // The ServerLevel pattern limits this to the server side, where the world may be changed.
        if (!(event.getLevel() instanceof final ServerLevel level) || level.m_46472_() != Level.f_46430_) return;
        if (!event.getItemStack().m_150930_(Items.f_42545_)) return;
        final BlockPos core = event.getPos();
        if (!level.m_8055_(core).m_60713_(Blocks.f_50723_)
                || !level.m_8055_(core.m_7495_()).m_60713_(Blocks.f_50752_)) return;
        if (!event.getEntity().m_150110_().f_35937_) event.getItemStack().m_41774_(1);
        // Cancelling keeps the normal block interaction and item use from also running on this
        // click.
        event.setCanceled(true);
        // Place an End Gateway with its exit set to the main island.
        level.m_7731_(core, Blocks.f_50446_.m_49966_(), 3);
        // The exit is set only if the placed block produced a gateway block entity at that
        // position.
        if (level.m_7702_(core) instanceof final TheEndGatewayBlockEntity gateway) gateway.m_59955_(MAIN_ISLAND, false);
        level.m_8767_(ParticleTypes.f_123810_, core.m_123341_() + 0.5D, core.m_123342_() + 0.5D, core.m_123343_() + 0.5D,
                40, 0.6D, 0.6D, 0.6D, 0.1D);
        level.m_5594_(null, core, SoundEvents.f_11860_, SoundSource.BLOCKS, 1.0F, 1.2F);
    }
}
