// Stand-in's own part of the start for screens and the HUD: opens the screen of a menu the server opened (MenuScreens, with the extra data it wrote), keeps the client's menu in step with the server's (its slots shown again when the server changes them; merchant offers included, listed as the trading screen shows them), and plays the screen words (inventory, tab, click, clickat, button, type, close, curios, mouse, hud, jei: what JEI's overlay shows) through the screen, mouse and game-mode paths a player's input takes.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe;
import mezz.jei.library.JeiRecords;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import net.minecraft.core.registries.Registries;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

final class ScreenInput {
    private static boolean showSlots;

    private ScreenInput() {}

    /** The client side of the server's open-screen packet: builds the client's menu from the extra data and opens its screen. */
    static void openScreen(LocalGame game, ServerPlayer.OpenScreen packet, Component title) {
        open(game.minecraft, packet.type(), packet, title);
    }

    private static <T extends AbstractContainerMenu> void open(Minecraft mc, MenuType<T> type, ServerPlayer.OpenScreen packet, Component title) {
        Optional<MenuScreens.ScreenConstructor<T, ?>> factory = MenuScreens.getScreenFactory(type, mc, packet.containerId(), title);
        if (factory.isEmpty()) {
            System.out.println("[menu] " + title.getString() + " (no screen for " + ForgeRegistries.MENU_TYPES.getKey(type) + ")");
            return;
        }
        T menu;
        try {
            menu = type.create(packet.containerId(), mc.f_91074_.m_150109_(), packet.extraData());
        } catch (RuntimeException e) {
            System.out.println("[menu] " + title.getString() + ": the client could not build the menu (" + e + ")");
            return;
        }
        Screen screen = factory.get().m_96214_(menu, mc.f_91074_.m_150109_(), title);
        mc.f_91074_.f_36096_ = menu;
        mc.m_91152_(screen);
        showSlots = true;
    }

    /** The client side of the merchant-offers packet: the open merchant menu of that window takes the offers, level and XP; the trades are listed as the screen shows them (the number is the trade's button). */
    static void merchantOffers(LocalGame game, ServerPlayer.MerchantOffersPacket packet) {
        if (!(game.minecraft.f_91074_.f_36096_ instanceof net.minecraft.world.inventory.MerchantMenu menu) || menu.f_38840_ != packet.containerId()) return;
        menu.setOffers(packet.offers());
        menu.setXp(packet.xp());
        menu.setMerchantLevel(packet.level());
        for (int i = 0; i < packet.offers().size(); i++) {
            net.minecraft.world.item.trading.MerchantOffer o = packet.offers().get(i);
            System.out.println("[trade] " + (i + 1) + ": " + name(o.m_45358_()) + (o.m_45364_().m_41619_() ? "" : " + " + name(o.m_45364_()))
                    + " -> " + name(o.m_45368_()) + (o.m_45380_() ? " (out of stock)" : " (" + o.m_45371_() + "/" + o.m_45373_() + " used)"));
        }
    }

    /** The server closed the menu: the client goes back to its inventory menu and closes the screen. */
    static void closeScreen(LocalGame game) {
        Minecraft mc = game.minecraft;
        mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
        if (mc.f_91080_ != null) mc.m_91152_(null);
    }

    /** The server menu's contents copied to the client's menu of the same window, as the game's container packets do; the client's game mode and build ability follow the server's, as the game-event and abilities packets do. */
    static void syncMenu(LocalGame game) {
        net.minecraft.world.level.GameType mode = game.player.f_8941_.m_9290_();
        if (game.minecraft.f_91072_.m_105295_() != mode) game.minecraft.f_91072_.m_105279_(mode);
        game.minecraft.f_91074_.m_150110_().f_35937_ = game.player.m_150110_().f_35937_;
        AbstractContainerMenu server = game.player.f_36096_, client = game.minecraft.f_91074_.f_36096_;
        if (server.f_38840_ == client.f_38840_ && server.syncTo(client)) showSlots = true;
        if (showSlots) {
            showSlots = false;
            printSlots(game.minecraft);
        }
    }

    /** Plays one screen word; false when nothing was done (a message says why). */
    static boolean play(LocalGame game, String[] w, String line) {
        Minecraft mc = game.minecraft;
        Screen screen = mc.f_91080_;
        switch (w[0]) {
            case "inventory" -> {
                mc.m_91152_(mc.f_91072_.m_105295_() == net.minecraft.world.level.GameType.CREATIVE
                        ? new CreativeModeInventoryScreen(mc.f_91074_) : new InventoryScreen(mc.f_91074_));
                if (mc.f_91080_ instanceof CreativeModeInventoryScreen creative) {
                    List<String> ids = new ArrayList<>();
                    for (CreativeModeTab tab : CreativeModeInventoryScreen.tabs()) ids.add(tabId(tab));
                    System.out.println("[tabs] " + String.join(", ", ids));
                    printTab(creative);
                }
                GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
                mc.f_91080_.m_88315_(graphics, 0, 0, 1.0F);
                // The game's GuiGraphics draws to the window and keeps no record of text, while
                // this stub's GuiGraphics hands back the strings the screen drew through
                // drawnText(), so a windowless session can print them.
                for (String text : graphics.drawnText()) System.out.println("[screen] " + text);
                showSlots = true;
            }
            case "tab" -> {
                if (!(screen instanceof CreativeModeInventoryScreen creative)) return no("the creative inventory is not open");
                CreativeModeTab tab = w.length > 1 ? RegistryManager.ACTIVE.getRegistry(Registries.f_279569_).getValue(new ResourceLocation(w[1])) : null;
                if (tab == null) return no("no such tab");
                creative.m_98560_(tab);
                printTab(creative);
            }
            case "click" -> {
                if (!(screen instanceof AbstractContainerScreen<?> container) || w.length < 2) return no("no menu open");
                int id = Integer.parseInt(w[1]);
                AbstractContainerMenu menu = container.m_6262_();
                if (id < 0 || id >= menu.f_38839_.size()) return no("no such slot");
                Slot slot = menu.m_38853_(id);
                // The game's Screen has no shiftDown field: it asks the keyboard through
                // hasShiftDown(). Here shift is set only for this one click and cleared in the
                // finally block, so a later click is not taken as shifted even if the press
                // throws.
                Screen.shiftDown = line.endsWith(" shift");
                try {
                    press(mc, container.getGuiLeft() + slot.f_40220_ + 8, container.getGuiTop() + slot.f_40221_ + 8,
                            w.length > 2 && w[2].matches("\\d") ? Integer.parseInt(w[2]) : 0);
                } finally {
                    Screen.shiftDown = false;
                }
                showSlots = true;
            }
            case "button" -> {
                String label = line.substring(w[0].length()).strip();
                AbstractWidget found = null;
                if (screen != null) for (GuiEventListener l : screen.m_6702_()) {
                    if (l instanceof AbstractWidget b && !(l instanceof EditBox) && b.f_93624_ && b.m_6035_().getString().equalsIgnoreCase(label)) { found = b; break; }
                }
                if (found != null) {
                    press(mc, found.m_252754_() + found.m_5711_() / 2.0, found.m_252907_() + found.m_93694_() / 2.0, 0);
                } else if (!clickRow(mc, screen, label)) {
                    return no("no button \"" + label + "\"" + labels(screen));
                }
            }
            case "clickat" -> {
                if (screen == null) return no("no screen open");
                if (w.length < 3) return no("clickat <x> <y> [button]");
                press(mc, Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                showSlots = true;
            }
            case "type" -> {
                List<EditBox> boxes = new ArrayList<>();
                if (screen != null) for (GuiEventListener l : screen.m_6702_()) if (l instanceof EditBox box && box.f_93624_) boxes.add(box);
                boolean numbered = w.length > 2 && w[1].matches("\\d+");
                int n = numbered ? Integer.parseInt(w[1]) : 1;
                if (n < 1 || n > boxes.size()) return no("no edit box " + n);
                EditBox box = boxes.get(n - 1);
                String text = w.length < 2 ? "" : line.substring(line.indexOf(w[numbered ? 2 : 1], w[0].length() + (numbered ? w[1].length() + 1 : 0)));
                press(mc, box.m_252754_() + box.m_5711_() / 2.0, box.m_252907_() + box.m_93694_() / 2.0, 0);
                for (int i = box.m_94155_().length(); i > 0; i--) screen.m_7933_(259, 0, 0);
                for (char c : text.toCharArray()) screen.m_5534_(c, 0);
            }
            case "close" -> {
                if (screen == null) return no("no screen open");
                screen.m_7933_(256, 0, 0);
            }
            case "curios" -> {
                if (w.length < 2) return no("name a Curios slot");
                return curios(game.player, w[1]);
            }
            case "mouse" -> {
                if (w.length < 3) return no("mouse <dx> <dy>");
                mc.f_91067_.m_91561_(0L, mc.f_91067_.m_91589_() + Double.parseDouble(w[1]), mc.f_91067_.m_91594_() + Double.parseDouble(w[2]));
            }
            case "hud" -> hud(game);
            case "jei" -> {
                ResourceLocation uid = w.length > 1 ? ResourceLocation.m_135820_(w[1]) : null;
                if (w.length > 1 && uid == null) return no("not a valid JEI category id: " + w[1]);
                return jei(game, uid);
            }
            default -> { return false; }
        }
        return true;
    }

    private static boolean no(String why) {
        System.out.println("[start] " + why);
        return false;
    }

    /** A left or right mouse press and release at a screen position. */
    private static void press(Minecraft mc, double x, double y, int button) {
        mc.f_91067_.m_91561_(0L, x, y);
        mc.f_91067_.m_91530_(0L, button, 1, 0);
        mc.f_91067_.m_91530_(0L, button, 0, 0);
    }

    /** Clicks the row of a list whose narration is the label, scrolling the list (mouse wheel) until the row is in view. */
    private static boolean clickRow(Minecraft mc, Screen screen, String label) {
        if (screen != null) for (GuiEventListener l : screen.m_6702_()) {
            if (!(l instanceof AbstractSelectionList<?> list)) continue;
            for (int i = 0; i < list.m_6702_().size(); i++) {
                if (!(list.m_6702_().get(i) instanceof ObjectSelectionList.Entry<?> e) || !e.m_142172_().getString().equalsIgnoreCase(label)) continue;
                double x = list.m_5747_() + list.m_5759_() / 2.0;
                for (int n = 0; n < 1000 && !list.m_5953_(x, list.m_7610_(i) + list.getItemHeight() / 2.0); n++) {
                    mc.f_91067_.m_91561_(0L, x, list.m_7610_(0) < 0 ? 0 : list.m_7610_(0));
                    mc.f_91067_.m_91526_(0L, 0, list.m_7610_(i) < 0 ? 1 : -1);
                }
                press(mc, x, list.m_7610_(i) + list.getItemHeight() / 2.0, 0);
                return true;
            }
        }
        return false;
    }

    private static String labels(Screen screen) {
        List<String> out = new ArrayList<>();
        if (screen != null) for (GuiEventListener l : screen.m_6702_()) {
            if (l instanceof AbstractWidget b && !(l instanceof EditBox) && b.f_93624_) out.add(b.m_6035_().getString());
            if (l instanceof AbstractSelectionList<?> list) for (Object e : list.m_6702_()) {
                if (e instanceof ObjectSelectionList.Entry<?> entry) out.add(entry.m_142172_().getString());
            }
        }
        return out.isEmpty() ? "" : " (buttons: " + String.join(", ", out) + ")";
    }

    private static String tabId(CreativeModeTab tab) {
        return String.valueOf(RegistryManager.ACTIVE.getRegistry(Registries.f_279569_).getKey(tab));
    }

    private static void printTab(CreativeModeInventoryScreen creative) {
        List<String> items = new ArrayList<>();
        for (ItemStack stack : creative.shownItems()) items.add(name(stack));
        System.out.println("[tab] " + tabId(creative.selectedTab()) + ": " + String.join(", ", items));
    }

    /** The open menu's slots that hold something, as the screen shows them. */
    private static void printSlots(Minecraft mc) {
        if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> container)) return;
        List<String> out = new ArrayList<>();
        List<Slot> slots = container.m_6262_().f_38839_;
        for (int i = 0; i < slots.size(); i++) if (slots.get(i).m_6657_()) out.add(i + ": " + name(slots.get(i).m_7993_()));
        ItemStack carried = container.m_6262_().m_142621_();
        System.out.println("[slots] " + (out.isEmpty() ? "all empty" : String.join(", ", out)) + (carried.m_41619_() ? "" : "; carried " + name(carried)));
    }

    private static String name(ItemStack stack) {
        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        String potion = stack.m_41782_() && stack.m_41783_().m_128441_("Potion") ? "{Potion:" + stack.m_41783_().m_128461_("Potion") + "}" : "";
        List<String> enchantments = new ArrayList<>();
        net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(stack).forEach((e, level) -> enchantments.add(ForgeRegistries.ENCHANTMENTS.getKey(e) + " " + level));
        return (stack.m_41613_() == 1 ? "" : stack.m_41613_() + " ") + id + potion + (enchantments.isEmpty() ? "" : "{" + String.join(", ", enchantments) + "}");
    }

    /** Puts the held item into the first free slot of that Curios slot kind, as the Curios screen would (the slot's validators decide). */
    private static boolean curios(ServerPlayer player, String id) {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) return no("nothing held");
        Optional<ICurioStacksHandler> handler = CuriosApi.getCuriosInventory(player).resolve().flatMap(inv -> inv.getStacksHandler(id));
        if (handler.isEmpty()) return no("no Curios slot " + id);
        IDynamicStackHandler stacks = handler.get().getStacks();
        for (int i = 0; i < stacks.getSlots(); i++) {
            if (!stacks.getStackInSlot(i).m_41619_()) continue;
            if (!stacks.isItemValid(i, held)) return no(name(held) + " does not fit the " + id + " slot");
            stacks.setStackInSlot(i, held.m_41620_(1));
            System.out.println("[curios] " + id + " " + i + ": " + name(stacks.getStackInSlot(i)));
            return true;
        }
        return no("the " + id + " slot is full");
    }

    /** What JEI's overlay shows of the plugins it loaded: each recipe category (JEI's own brewing one too) with its recipe count and the information pages (each item and its text), or one category's catalysts and recipes, inputs then output, as the category lays them out. */
    @SuppressWarnings("unchecked")
    private static boolean jei(LocalGame game, ResourceLocation uid) {
        for (JeiRecords jei : game.mod.jei()) {
            Set<RecipeType<?>> types = new LinkedHashSet<>(jei.categories.keySet());
            types.addAll(jei.recipes.keySet());
            for (RecipeType<?> type : types) {
                IRecipeCategory<Object> category = (IRecipeCategory<Object>) jei.categories.get(type);
                List<Object> recipes = jei.recipes.getOrDefault(type, List.of());
                if (uid == null) System.out.println("[jei] " + type.getUid() + (category == null ? "" : " (" + category.getTitle().getString() + ")") + ": " + recipes.size() + " recipes");
                if (!type.getUid().equals(uid)) continue;
                List<ItemStack> catalysts = jei.catalysts.getOrDefault(type, List.of());
                if (!catalysts.isEmpty()) System.out.println("[jei] catalysts: " + String.join(", ", catalysts.stream().map(ScreenInput::name).toList()));
                for (Object recipe : recipes) {
                    List<String> in = new ArrayList<>(), out = new ArrayList<>();
                    if (category == null && recipe instanceof IJeiBrewingRecipe b) {
                        in.add(names(b.getPotionInputs()));
                        in.add(names(b.getIngredients()));
                        out.add(name(b.getPotionOutput()));
                    } else if (category != null) for (JeiRecords.Slot slot : JeiRecords.layout(category, recipe)) {
                        if (slot.role == RecipeIngredientRole.INPUT) in.add(names(slot.stacks));
                        else if (slot.role == RecipeIngredientRole.OUTPUT) out.add(names(slot.stacks));
                    }
                    System.out.println("[jei] " + String.join(" + ", in) + " -> " + String.join(" + ", out));
                }
                return true;
            }
            if (uid != null) continue;
            System.out.println("[jei] " + jei.info.size() + " information pages");
            for (JeiRecords.Info info : jei.info) {
                List<String> text = new ArrayList<>();
                for (Component line : info.lines()) text.add(line.getString());
                System.out.println("[jei] info " + (info.ingredient() instanceof ItemStack stack ? name(stack) : info.ingredient()) + ": " + String.join(" ", text));
            }
        }
        return uid == null || no("no JEI category " + uid);
    }

    /** A slot's stacks as JEI cycles through them. */
    private static String names(List<ItemStack> stacks) {
        List<String> out = new ArrayList<>();
        for (ItemStack stack : stacks) out.add(name(stack));
        return String.join(" | ", out);
    }

    /** Draws the HUD once and prints the text it drew, then what the F3 screen and the HUD show of the player. */
    private static void hud(LocalGame game) {
        Minecraft mc = game.minecraft;
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        ((ForgeGui) mc.f_91065_).m_280421_(graphics, 1.0F);
        for (String text : graphics.drawnText()) System.out.println("[hud] " + text);
        ServerPlayer p = game.player;
        System.out.printf("[hud] XYZ: %.3f / %.5f / %.3f%n", p.m_20185_(), p.m_20186_(), p.m_20189_());
        System.out.println("[hud] Dimension: " + p.m_9236_().m_46472_().m_135782_());
        System.out.println("[hud] Health: " + p.m_21223_() + "/" + p.m_21233_() + "  Food: " + p.m_36324_().m_38702_() + "  Level: " + mc.f_91074_.f_36078_);
        if (p.m_6060_()) System.out.println("[hud] On fire: " + (p.m_20094_() + 19) / 20 + "s");
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance e : p.m_21220_()) {
            effects.add(ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_()) + " " + (e.m_19564_() + 1) + " (" + (e.m_267577_() ? "endless" : e.m_19557_() / 20 + "s") + ")");
        }
        System.out.println("[hud] Effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        var inv = mc.f_91074_.m_150109_();
        List<String> hotbar = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = inv.m_8020_(i);
            hotbar.add((i == inv.f_35977_ ? ">" : "") + i + " " + (stack.m_41619_() ? "-" : name(stack)));
        }
        System.out.println("[hud] Hotbar: " + String.join(", ", hotbar));
    }
}
