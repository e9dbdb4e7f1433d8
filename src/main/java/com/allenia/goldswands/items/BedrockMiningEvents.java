/*
 * Adds an extra bedrock drop when a survival player breaks bedrock on the server with a Cursed
 * Pickaxe in the main hand, by listening to Forge's block-break event.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drops a single bedrock item when a non-creative player breaks bedrock with the Cursed Pickaxe.
 * Runs at LOWEST priority and skips cancelled breaks.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class BedrockMiningEvents {

    private BedrockMiningEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // The level must be a Level so a drop can be spawned, and the client side is skipped so
        // only the server creates the item.
        if (event.isCanceled() || !(event.getLevel() instanceof Level level) || level.m_5776_()) {
            return;
        }
        if (!event.getState().m_60713_(Blocks.f_50752_)) {
            return;
        }
        // Creative-mode breaks give nothing.
        if (event.getPlayer().m_7500_()) {
            return;
        }
        if (!(event.getPlayer().m_21205_().m_41720_() instanceof CursedPickaxeItem)) {
            return;
        }
        // The bedrock stack is popped at the broken block's position as a dropped item entity.
        Block.m_49840_(level, event.getPos(), new ItemStack(Items.f_41829_));
    }
}
