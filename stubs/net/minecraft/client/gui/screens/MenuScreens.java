// Stand-in for Minecraft's MenuScreens: the real registry of menu type -> screen constructor (the generic chest menus, the furnace, the crafting table, the brewing stand and the merchant have the game's screens); create() builds the menu's screen and opens it; Forge's getScreenFactory finds the constructor for a menu opened with extra data.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /**
     * Only the ten menu types in the static block have screens here; Minecraft also registers
     * anvils, beacons, hoppers, shulker boxes and others, which find no constructor here.
     */
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.f_39957_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.f_39958_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.f_39959_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.f_39960_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.f_39961_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.f_39962_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        m_96206_(MenuType.FURNACE, net.minecraft.client.gui.screens.inventory.FurnaceScreen::new);
        m_96206_(MenuType.CRAFTING, net.minecraft.client.gui.screens.inventory.CraftingScreen::new);
        m_96206_(MenuType.BREWING_STAND, net.minecraft.client.gui.screens.inventory.BrewingStandScreen::new);
        m_96206_(MenuType.MERCHANT, net.minecraft.client.gui.screens.inventory.MerchantScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.put(type, constructor) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void m_96201_(MenuType<T> type, Minecraft minecraft, int id, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        // A type with no screen is dropped silently here, while Minecraft logs a warning for it.
        if (constructor == null) return;
        constructor.m_96209_(title, type, minecraft, id);
    }

    /** Forge: the screen constructor registered for the menu type, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> java.util.Optional<ScreenConstructor<T, ?>> getScreenFactory(MenuType<T> type, Minecraft minecraft, int id, Component title) {
        return java.util.Optional.ofNullable((ScreenConstructor<T, ?>) SCREENS.get(type));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        default void m_96209_(Component title, MenuType<T> type, Minecraft minecraft, int id) {
            U screen = m_96214_(type.m_39985_(id, minecraft.f_91074_.m_150109_()), minecraft.f_91074_.m_150109_(), title);
            minecraft.f_91074_.f_36096_ = screen.m_6262_();
            minecraft.m_91152_(screen);
        }

        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
