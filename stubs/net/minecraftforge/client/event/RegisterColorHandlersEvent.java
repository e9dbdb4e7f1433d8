// Stand-in for Forge's RegisterColorHandlersEvent: collects the tint handler of each block (mod bus).
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors;

        public Block(Map<net.minecraft.world.level.block.Block, BlockColor> colors) { this.colors = colors; }

        /**
         * Fills the map handed in; Forge's event registers with the game's BlockColors instead.
         */
        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block b : blocks) colors.put(b, blockColor);
        }
    }
}
