/*
 * Handles pick-block presses on the client for players who are not in creative. It resolves the
 * targeted block or entity to an item stack, then stops when nothing is targeted, the block is
 * air, or the stack is empty. It also stops when the inventory already has a matching slot or no
 * pouch holds the item. Only when all of these checks pass does it send the stack to the server
 * and cancel the event. Every early return leaves the key press to the default pick handling.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.PouchPickBlock;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.PouchPickBlockPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Pick-block for blocks and entities whose item the player's inventory doesn't already contain: if a pouch
 * holds the item, the request goes to the server via {@link PouchPickBlockPacket}. Everything else is left
 * to vanilla.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PouchPickBlockClient {

    private PouchPickBlockClient() {}

    @SubscribeEvent
    public static void onPick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isPickBlock()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91074_.m_150110_().f_35937_) return; // creative is left to vanilla

        // Starts empty, so a hit that is neither a block nor an entity falls through to the
        // empty-stack return below.
        ItemStack like = ItemStack.f_41583_;
        HitResult hit = mc.f_91077_;
        if (hit == null) return;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = ((BlockHitResult) hit).m_82425_();
            BlockState state = mc.f_91073_.m_8055_(pos);
            if (state.m_60795_()) return; // nothing to pick
            // Asks the block state for its pick stack, passing the hit and the player, so the item
            // is whatever the block reports for picking rather than simply the block's own item.
            like = state.getCloneItemStack(hit, mc.f_91073_, pos, mc.f_91074_);
        } else if (hit.m_6662_() == HitResult.Type.ENTITY) {
            like = ((EntityHitResult) hit).m_82443_().getPickedResult(hit);
        }
        // A null or empty result ends here, and the default pick still runs.
        if (like == null || like.m_41619_()) return;

        if (mc.f_91074_.m_150109_().m_36030_(like) != -1) return; // already in the inventory
        if (!PouchPickBlock.pouchesHold(mc.f_91074_, like)) return; // no pouch holds it

        // The server moves the item; nothing is changed locally.
        ModNetwork.CHANNEL.sendToServer(new PouchPickBlockPacket(like));
        // Cancel so vanilla doesn't handle the pick as well, and don't swing.
        event.setCanceled(true);
        // Both settings apply only on the path that sent the packet.
        event.setSwingHand(false);
    }
}
