/*
 * Registers the mod's menu types in a deferred register under "goldswands", one per screen. The
 * entries exist only after register hands the register to the mod event bus.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.items.WanderersPackMenu;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "goldswands");

    /**
     * IForgeMenuType.create wraps a factory that also receives the extra buffer sent by the server
     * when the menu opens.
     */
    public static final RegistryObject<MenuType<UncraftingTableMenu>> UNCRAFTING_TABLE =
            MENU_TYPES.register("uncrafting_table",
                    () -> IForgeMenuType.create(UncraftingTableMenu::new));

    public static final RegistryObject<MenuType<WanderersPackMenu>> WANDERERS_PACK =
            MENU_TYPES.register("wanderers_pack",
                    () -> IForgeMenuType.create(WanderersPackMenu::new));

    public static final RegistryObject<MenuType<ArcaneAnvilMenu>> ARCANE_ANVIL =
            MENU_TYPES.register("arcane_anvil",
                    () -> IForgeMenuType.create(ArcaneAnvilMenu::new));

    /**
     * Unlike the others, this uses a plain MenuType with the f_244332_ flag set, so its
     * constructor gets no extra opening buffer.
     */
    public static final RegistryObject<MenuType<ImprovedEnchantmentMenu>> IMPROVED_ENCHANTING_TABLE =
            MENU_TYPES.register("improved_enchanting_table",
                    () -> new MenuType<>(ImprovedEnchantmentMenu::new, FeatureFlags.f_244332_));

    public static final RegistryObject<MenuType<SpellExtractorMenu>> SPELL_EXTRACTOR =
            MENU_TYPES.register("spell_extractor",
                    () -> IForgeMenuType.create(SpellExtractorMenu::new));

    public static void register(IEventBus eventBus) {
        MENU_TYPES.register(eventBus);
    }
}
