// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs the project names (tools and utilities, combat) and the food and drinks tab that lists every potion, registered before the mods' tabs, each with the vanilla entries the stand-in has items for (potions and tipped arrows for every registered potion, as the game generates them).
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("combat");
    public static final ResourceKey<CreativeModeTab> f_256839_ = key("food_and_drinks");

    private static ResourceKey<CreativeModeTab> key(String name) { return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", name)); }

    /** Registers the vanilla tabs (once), as the game's registries do before any mod registers. */
    public static void bootstrap() {
        var registry = RegistryManager.ACTIVE.getRegistry(Registries.f_279569_);
        if (registry.containsKey(f_256869_.m_135782_())) return;
        registry.register(f_256869_.m_135782_(), CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.tools"))
                .m_257737_(() -> new ItemStack(Items.f_42395_)).m_257501_((params, out) -> {
                    out.m_246326_(Items.f_42429_);
                    out.m_246326_(Items.f_42394_);
                    out.m_246326_(Items.f_42395_);
                    out.m_246326_(Items.f_42396_);
                    out.m_246326_(Items.f_42397_);
                    out.m_246326_(Items.f_42446_);
                    out.m_246326_(Items.f_42447_);
                    out.m_246326_(Items.f_42448_);
                    out.m_246326_(Items.f_42455_);
                    out.m_246326_(Items.f_42574_);
                    out.m_246326_(Items.f_42522_);
                }).m_257652_());
        registry.register(f_256797_.m_135782_(), CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.combat"))
                .m_257737_(() -> new ItemStack(Items.f_42383_)).m_257501_((params, out) -> {
                    out.m_246326_(Items.f_42420_);
                    out.m_246326_(Items.f_42425_);
                    out.m_246326_(Items.f_42383_);
                    out.m_246326_(Items.f_42428_);
                    out.m_246326_(Items.f_42396_);
                    out.m_246326_(Items.f_42713_);
                    out.m_246326_(Items.f_42740_);
                    out.m_246326_(Items.f_42411_);
                    out.m_246326_(Items.f_42717_);
                    out.m_246326_(Items.f_42412_);
                    out.m_246326_(Items.f_42737_);
                    potions(out, Items.f_42738_);
                }).m_257652_());
        registry.register(f_256839_.m_135782_(), CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.foodAndDrink"))
                .m_257737_(() -> new ItemStack(Items.f_42436_)).m_257501_((params, out) -> {
                    out.m_246326_(Items.f_42410_);
                    out.m_246326_(Items.f_42436_);
                    out.m_246326_(Items.f_42437_);
                    out.m_246326_(Items.f_42406_);
                    out.m_246326_(Items.f_42455_);
                    out.m_246326_(Items.f_42787_);
                    potions(out, Items.f_42589_);
                    potions(out, Items.f_42736_);
                }).m_257652_());
    }

    /** One stack of the item per registered potion but the empty one. */
    private static void potions(CreativeModeTab.Output out, Item item) {
        for (Potion potion : ForgeRegistries.POTIONS) {
            if (potion != Potions.f_43598_) out.m_246342_(PotionUtils.m_43549_(new ItemStack(item), potion));
        }
    }
}
