// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory over the player's inventory menu (no item tabs, so no creative or destroy slots); hotbars save and load through the hotbar manager; drawing is a no-op.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.inventory.Hotbar;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    private Slot f_98512_;

    public CreativeModeInventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237119_());
    }

    private boolean m_98553_(Slot slot) {
        return false;
    }

    @Override
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        slotClicked(slot, slotId, button, type);
    }

    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        super.m_6597_(slot, slotId, button, type);
    }

    @Override
    public void m_7861_() {
        removed();
    }

    public void removed() {
        super.m_7861_();
    }

    public static void handleHotbarLoadOrSave(Minecraft minecraft, int index, boolean load, boolean save) {
        LocalPlayer player = minecraft.f_91074_;
        Hotbar hotbar = minecraft.m_91303_().m_90806_(index);
        if (load) {
            for (int i = 0; i < Inventory.m_36059_(); ++i) {
                ItemStack stack = hotbar.get(i).m_41777_();
                player.m_150109_().m_6836_(i, stack);
                minecraft.f_91072_.m_105241_(stack, 36 + i);
            }
        } else if (save) {
            for (int i = 0; i < Inventory.m_36059_(); ++i) {
                hotbar.set(i, player.m_150109_().m_8020_(i).m_41777_());
            }
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
