// Stand-in for Minecraft's SignBlockEntity: front and back text and the waxed flag; no editing screen.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds both sides' text and a waxed flag, but, unlike the game's sign, saves neither.
 */
public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText(), back = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.f_58924_, pos, state); }
    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public SignText m_277142_() { return front; }
    public SignText m_277159_() { return back; }
    public boolean m_276956_(SignText text, boolean front) { if (front) this.front = text; else back = text; m_6596_(); return true; }
    public boolean m_277031_(boolean waxed) { if (this.waxed == waxed) return false; this.waxed = waxed; m_6596_(); return true; }
}
