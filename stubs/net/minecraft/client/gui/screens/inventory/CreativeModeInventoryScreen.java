// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory over the player's inventory menu, with the creative tabs and the items of the selected tab (no item picker or destroy slots to click); hotbars save and load through the hotbar manager; drawing is a no-op.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.inventory.Hotbar;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryManager;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    private static CreativeModeTab f_98507_;
    private Slot f_98512_;
    private final List<ItemStack> items = new ArrayList<>();

    public CreativeModeInventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237119_());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        List<CreativeModeTab> tabs = tabs();
        if (!tabs.isEmpty()) m_98560_(f_98507_ != null && tabs.contains(f_98507_) ? f_98507_ : tabs.get(0));
    }

    /** The creative tabs in registry order (vanilla first). */
    public static List<CreativeModeTab> tabs() {
        List<CreativeModeTab> tabs = new ArrayList<>();
        RegistryManager.ACTIVE.getRegistry(Registries.f_279569_).forEach(tabs::add);
        return tabs;
    }

    /** Selects a tab: its display items are what the screen lists. */
    public void m_98560_(CreativeModeTab tab) {
        f_98507_ = tab;
        items.clear();
        items.addAll(tab.m_261235_());
    }

    public CreativeModeTab selectedTab() {
        return f_98507_;
    }

    /** The items the selected tab lists. */
    public List<ItemStack> shownItems() {
        return items;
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
