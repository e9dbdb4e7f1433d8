// Stand-in for Minecraft's EnderMan: a Monster that may carry a block; no teleporting.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    @javax.annotation.Nullable private net.minecraft.world.level.block.state.BlockState carried;

    @javax.annotation.Nullable public net.minecraft.world.level.block.state.BlockState m_32530_() { return carried; }
}
