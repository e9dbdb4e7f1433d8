// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity that is a container with a menu and an optional custom name.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    @Nullable private Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract Component m_6820_();
    protected abstract AbstractContainerMenu m_6555_(int id, Inventory inventory);

    public void m_58638_(Component name) { this.name = name; }
    public Component m_7755_() { return name != null ? name : m_6820_(); }
    @Override public Component m_5446_() { return m_7755_(); }
    public @Nullable Component m_7770_() { return name; }
    /**
     * This stub has no lock check and passes every request to the subclass's menu. Minecraft
     * returns null when a locked container cannot be opened by the player, and it also saves and
     * loads the lock.
     */
    @Override public @Nullable AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return m_6555_(id, inventory); }
    @Override public boolean m_6542_(Player player) { return !m_58901_() && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0; }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("CustomName", 8)) name = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (name != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(name));
    }
}
