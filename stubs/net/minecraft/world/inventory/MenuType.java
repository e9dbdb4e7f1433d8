// Stand-in for Minecraft's MenuType: the generic chest/furnace/crafting/brewing stand/merchant menu kinds and any menu kind that builds its menu from a window id and the player inventory (Forge's extra-data factory included).
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    /**
     * Unlike Minecraft, these menu kinds are not put into any registry.
     */
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39957_, id, inv, 1), net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<ChestMenu> f_39958_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39958_, id, inv, 2), net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39959_, id, inv, 3), net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39960_, id, inv, 4), net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<ChestMenu> f_39961_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39961_, id, inv, 5), net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39962_, id, inv, 6), net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<FurnaceMenu> FURNACE = new MenuType<>(FurnaceMenu::new, net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>(CraftingMenu::new, net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<BrewingStandMenu> BREWING_STAND = new MenuType<>(BrewingStandMenu::new, net.minecraft.world.flag.FeatureFlags.f_244332_);
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>(MerchantMenu::new, net.minecraft.world.flag.FeatureFlags.f_244332_);

    private final MenuSupplier<T> constructor;

    /**
     * The flags are dropped here, while Minecraft's MenuType keeps them as the features the menu
     * kind requires.
     */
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
