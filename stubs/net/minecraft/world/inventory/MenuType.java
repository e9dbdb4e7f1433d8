// Stand-in for Minecraft's MenuType: a menu kind that builds its menu from a window id and the player inventory (Forge's extra-data factory included).
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }

    public T m_39985_(int windowId, Inventory inventory) { return constructor.m_39994_(windowId, inventory); }

    /** Forge: builds the client menu from the extra data the server wrote. */
    public T create(int windowId, Inventory inventory, FriendlyByteBuf extraData) {
        if (constructor instanceof net.minecraftforge.network.IContainerFactory<T> f) return f.create(windowId, inventory, extraData);
        return m_39985_(windowId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int windowId, Inventory inventory);
    }
}
