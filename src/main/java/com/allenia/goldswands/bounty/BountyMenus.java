/*
 * Runs the Bounty Board chest menus and the chat-driven wizard for posting a bounty. openBoard
 * draws one page of open bounties from BountyData with controls in the bottom row. Its click
 * handler accepts, drops, cancels or hands in bounties, collects mailbox items, or starts the
 * wizard. The wizard goes openPostType, then askTarget, then askReward, filling one Bounty object
 * along the way. Only askReward stores it with BountyData.add, after the coin reward has been
 * taken from the balance or the item reward from the hand, so a wizard left part-way leaves
 * nothing behind.
 */
package com.allenia.goldswands.bounty;

import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.economy.ChestGui;
import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.KnownPlayers;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.ServerEcoState;
import com.allenia.goldswands.economy.pwarp.ChatPrompts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Bounty Board GUI: a paginated chest of open bounties, clicking one
 * accepts it, the post-a-bounty wizard, and the owner/mailbox flows.
 */
public final class BountyMenus {
    /**
     * Bounties fill slots 0 to 44, the first five rows; slots 45 to 53 are the controls that
     * fillBoard places.
     */
    private static final int PAGE_SIZE = 45; // 6 rows, minus the control row

    /**
     * Holds only static methods and is never created.
     */
    private BountyMenus() {}

    /* ------------------------------------------------------------------ board */

    public static void openBoard(ServerPlayer player, int page) {
        // The six-row chest is drawn by fillBoard; later redraws call gui.refill with the same
        // method.
        ChestGui.open(player, Component.m_237113_("Bounty Board"), 6, gui -> fillBoard(gui, player, page));
    }

    /**
     * Draws one page for the viewer and installs the click handler. The handler captures the page
     * list and page number from this draw, so after any action it calls refill to draw again with
     * fresh data.
     */
    private static void fillBoard(ChestGui gui, ServerPlayer viewer, int page) {
        MinecraftServer server = viewer.f_8924_;
        BountyData data = BountyData.get(server);
        // The page list below is a subList view of this copy, not of the store, so a slot keeps
        // pointing at the bounty it showed.
        List<BountyData.Bounty> list = new ArrayList<>(data.all());
        // Ceiling division with at least one page: 0 bounties gives 1 page, 45 gives 1, 46 gives
        // (46+44)/45 = 2.
        int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the requested page into range; asking for page 5 when there are 2 pages draws
        // page index 1, and a negative page draws 0.
        int p = Math.max(0, Math.min(page, pages - 1));

        // On page index 1 with 50 bounties this is indices 45 to 49, five icons in slots 0 to 4.
        List<BountyData.Bounty> shown = list.subList(p * PAGE_SIZE,
                Math.min(list.size(), (p + 1) * PAGE_SIZE));
        for (int i = 0; i < shown.size(); i++) gui.set(i, icon(shown.get(i), viewer));

        // Controls (row 6).
        if (p > 0) gui.set(45, ChestGui.button(Items.f_42412_, Component.m_237113_("Previous page")));
        gui.set(47, ChestGui.button(Items.f_42614_,
                Component.m_237113_("Post a bounty").m_130940_(ChatFormatting.GOLD),
                ChestGui.line("The reward is taken as soon as you post.", ChatFormatting.GRAY)));

        // The count in the button label is the size of the viewer's mailbox list at draw time;
        // collecting refreshes it through refill.
        int mail = data.mailbox(viewer.m_20148_()).size();
        gui.set(49, ChestGui.button(Items.f_42009_,
                Component.m_237113_("Collect deliveries (" + mail + ")"),
                ChestGui.line("Items players brought for your bounties.", ChatFormatting.GRAY)));

        gui.set(51, ChestGui.button(Items.f_42516_,
                Component.m_237113_(list.size() + " open bounties"),
                ChestGui.line("Page " + (p + 1) + " of " + pages, ChatFormatting.GRAY)));
        if (p < pages - 1) gui.set(53, ChestGui.button(Items.f_42412_, Component.m_237113_("Next page")));
        gui.fillEmpty(ChestGui.filler());

        // The click index maps straight to a page position for slots below the number shown; a
        // click on an empty bounty slot falls through every branch and does nothing.
        gui.onClick((player, slot, type, button) -> {
            if (slot < shown.size()) {
                BountyData.Bounty b = shown.get(slot);
                // Bounties with no poster are never treated as owned.
                boolean own = b.poster != null && b.poster.equals(player.m_20148_());
                // Right-click by the poster cancels. The board is redrawn only when
                // Bounties.cancel returns true, so a failed cancel leaves the view as it was.
                if (own && button == 1) {
                    if (Bounties.cancel(player.f_8924_, b, player)) {
                        gui.refill(g -> fillBoard(g, player, p));
                    }
                } else if (b.type == BountyData.Type.DELIVER_ITEM) {
                    // A poster's own left-click also lands here or in the toggle branch; deliver
                    // itself refuses when canClaim fails.
                    deliver(player, b);
                    gui.refill(g -> fillBoard(g, player, p));
                } else {
                    // Any other type toggles the clicker's acceptance, which icon shows as the
                    // accept or drop hint.
                    Bounties.toggleAccepted(player.f_8924_, b, player);
                    gui.refill(g -> fillBoard(g, player, p));
                }
            } else if (slot == 45 && p > 0) {
                gui.refill(g -> fillBoard(g, player, p - 1));
            } else if (slot == 53 && p < pages - 1) {
                gui.refill(g -> fillBoard(g, player, p + 1));
            } else if (slot == 47) {
                // Opening another chest from inside a click is deferred through ChestGui.later
                // instead of being run in the handler.
                ChestGui.later(player, () -> openPostType(player));
            } else if (slot == 49) {
                // Empties the mailbox into the inventory, then redraws so the delivery count drops
                // to 0.
                collect(player);
                gui.refill(g -> fillBoard(g, player, p));
            }
        });
    }

    /**
     * Builds the display stack for one bounty as seen by this viewer: a per-type icon, the
     * description as the name, and lore about poster, reward, progress and what a click will do.
     */
    private static ItemStack icon(BountyData.Bounty b, ServerPlayer viewer) {
        ItemStack s = switch (b.type) {
            case KILL_PLAYER -> new ItemStack(Items.f_42383_);
            case HIT_PLAYER -> new ItemStack(Items.f_42420_);
            case FIND_PLAYER -> new ItemStack(Items.f_42522_);
            case FIND_LOCATION -> new ItemStack(Items.f_42676_);
            case DELIVER_ITEM -> {
                // An item id that no longer resolves shows a fallback icon instead of failing.
                Item it = Bounties.item(b.objectId);
                yield new ItemStack(it == null ? Items.f_42127_ : it);
            }
            case KILL_MOBS -> {
                // Mob bounties show the spawn egg for the stored entity id; an unknown id or a mob
                // without an egg falls back to a fixed item.
                EntityType<?> t = ForgeRegistries.ENTITY_TYPES
                        .getValue(ResourceLocation.m_135820_(b.objectId));
                SpawnEggItem egg = t == null
                        ? null : SpawnEggItem.m_43213_(t);
                yield new ItemStack(egg == null ? Items.f_42500_ : egg);
            }
        };
        s.m_41714_(Bounties.describe(b).m_6881_().m_130940_(ChatFormatting.GOLD));
        List<Component> lore = new ArrayList<>();
        lore.add(ChestGui.line("Posted by " + b.posterName, ChatFormatting.GRAY));
        lore.add(Component.m_237113_("Reward: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Bounties.rewardText(b).m_6881_().m_130940_(ChatFormatting.GREEN)));
        // Acceptance is tracked per player, so two viewers can see different hints on the same
        // bounty.
        boolean accepted = b.accepted.contains(viewer.m_20148_());
        if (b.type == BountyData.Type.KILL_MOBS && accepted) {
            // Progress is kept per player and counts as 0 until the first kill; for example 3
            // kills on a 10-mob bounty reads "Your kills: 3/10".
            lore.add(ChestGui.line("Your kills: " + b.progress.getOrDefault(viewer.m_20148_(), 0)
                    + "/" + b.count, ChatFormatting.AQUA));
        }
        // Delivery bounties need no accepting, so the hand-in hint is shown even when canClaim
        // would refuse the viewer.
        if (b.type == BountyData.Type.DELIVER_ITEM) {
            lore.add(ChestGui.line("Click to hand the items in.", ChatFormatting.YELLOW));
        } else if (Bounties.canClaim(b, viewer)) {
            lore.add(accepted
                    ? ChestGui.line("Accepted - click to drop it.", ChatFormatting.GREEN)
                    : ChestGui.line("Click to accept. Nothing counts until you do.", ChatFormatting.YELLOW));
        }
        // Only the poster sees the right-click cancel line, matching the owner test in the click
        // handler.
        if (b.poster != null && b.poster.equals(viewer.m_20148_())) {
            lore.add(ChestGui.line("Your bounty - right-click to cancel and get the reward back.",
                    ChatFormatting.RED));
        }
        return ChestGui.addLore(s, lore.toArray(new Component[0]));
    }

    /**
     * Hands in a delivery bounty. A first pass counts matching items across every inventory slot;
     * a second pass removes exactly the required count. Nothing is taken unless the full amount is
     * present.
     */
    private static void deliver(ServerPlayer player, BountyData.Bounty b) {
        Item item = Bounties.item(b.objectId);
        // A bounty whose item id no longer resolves does nothing when clicked.
        if (item == null) return;
        if (!Bounties.canClaim(b, player)) {
            player.m_213846_(Component.m_237113_("That's your own bounty.").m_130940_(ChatFormatting.RED));
            return;
        }
        Inventory inv = player.m_150109_();
        int have = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(item)) have += inv.m_8020_(i).m_41613_();
        }
        // Stops before taking anything, so a short player keeps all their items.
        if (have < b.count) {
            player.m_213846_(Component.m_237113_("You need " + b.count + "x "
                    + Bounties.itemName(b.objectId) + " (you have " + have + ").")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        int left = b.count;
        BountyData data = BountyData.get(player.f_8924_);
        // Takes from slots in order until the count is met; with count 5 and stacks of 3 then 4,
        // it takes 3 and then 2, leaving 2 in the second stack.
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_150930_(item)) continue;
            int take = Math.min(left, s.m_41613_());
            ItemStack taken = s.m_41620_(take);
            left -= take;
            // Each taken portion is a separate mailbox entry, so one hand-in can show up as
            // several stacks when collected.
            if (b.poster != null) data.mail(b.poster, taken);
        }
        inv.m_6596_();
        // Runs only after the items are removed, so completion always follows a full hand-in.
        Bounties.complete(player.f_8924_, b, player);
    }

    /**
     * Moves every stored delivery into the player's inventory. The mailbox list is cleared in
     * place, and the data is then marked changed so the empty mailbox is saved.
     */
    private static void collect(ServerPlayer player) {
        BountyData data = BountyData.get(player.f_8924_);
        List<ItemStack> mail = data.mailbox(player.m_20148_());
        if (mail.isEmpty()) {
            player.m_213846_(Component.m_237113_("Nothing to collect.").m_130940_(ChatFormatting.GRAY));
            return;
        }
        for (ItemStack s : mail) player.m_150109_().m_150079_(s);
        mail.clear();
        data.m_77762_();
    }

    /* ----------------------------------------------------------------- wizard */

    private static void openPostType(ServerPlayer player) {
        // Type picker for a new bounty. The click slot decides the type through the switch below;
        // the slots match the buttons placed here, and any other slot maps to null.
        ChestGui.open(player, Component.m_237113_("Post a bounty"), 3, gui -> {
            gui.set(10, ChestGui.button(Items.f_42383_, Component.m_237113_("Kill a player")));
            gui.set(11, ChestGui.button(Items.f_42420_, Component.m_237113_("Hit a player")));
            gui.set(12, ChestGui.button(Items.f_42522_,
                    Component.m_237113_("Find a player"),
                    ChestGui.line("Done when someone gets within 8 blocks of them.", ChatFormatting.GRAY)));
            gui.set(14, ChestGui.button(Items.f_42500_,
                    Component.m_237113_("Hunt mobs"),
                    ChestGui.line("Kill a number of one kind of mob.", ChatFormatting.GRAY)));
            gui.set(15, ChestGui.button(Items.f_42009_,
                    Component.m_237113_("Bring items"),
                    ChestGui.line("Handed in at any Bounty Board; you collect them.",
                            ChatFormatting.GRAY)));
            gui.set(16, ChestGui.button(Items.f_42676_,
                    Component.m_237113_("Find a location"),
                    ChestGui.line("A biome, a structure, or a player's base.", ChatFormatting.GRAY),
                    ChestGui.line("Whoever finds it is paid; you're sent where it is.",
                            ChatFormatting.GRAY)));
            gui.set(22, ChestGui.button(Items.f_42412_, Component.m_237113_("Back")));
            gui.fillEmpty(ChestGui.filler());
            gui.onClick((clicker, slot, type, button) -> {
                BountyData.Type t = switch (slot) {
                    case 10 -> BountyData.Type.KILL_PLAYER;
                    case 11 -> BountyData.Type.HIT_PLAYER;
                    case 12 -> BountyData.Type.FIND_PLAYER;
                    case 14 -> BountyData.Type.KILL_MOBS;
                    case 15 -> BountyData.Type.DELIVER_ITEM;
                    case 16 -> BountyData.Type.FIND_LOCATION;
                    default -> null;
                };
                // Back reopens the board at its first page, deferred like every other menu switch.
                if (slot == 22) {
                    ChestGui.later(clicker, () -> openBoard(clicker, 0));
                } else if (t != null) {
                    // A chosen type leaves the chest and goes on to a chat question through
                    // askTarget; filler clicks have a null type and are ignored.
                    clicker.m_6915_();
                    askTarget(clicker, t);
                }
            });
        });
    }

    /**
     * Starts the bounty with type and poster, then asks in chat for the type's target. Each answer
     * handler fills only the fields its type uses and calls askReward on success. On a bad answer
     * it sends a red message and returns, which ends the wizard without asking again.
     */
    private static void askTarget(ServerPlayer player, BountyData.Type type) {
        BountyData.Bounty b = new BountyData.Bounty();
        b.type = type;
        b.poster = player.m_20148_();
        b.posterName = player.m_36316_().getName();
        // Nothing has been charged at this step, so cancelling a prompt needs no refund.
        Runnable cancelled = () -> {};

        switch (type) {
            case KILL_PLAYER, HIT_PLAYER, FIND_PLAYER ->
                ChatPrompts.ask(player, Component.m_237113_("Type the target player's name.")
                        .m_130940_(ChatFormatting.GOLD), text -> {
                    // Only players KnownPlayers can find by name are accepted, so an unknown name
                    // is rejected even if the player could exist.
                    Optional<GameProfile> target =
                            KnownPlayers.byName(player.f_8924_, text.trim());
                    if (target.isEmpty()) {
                        player.m_213846_(Component.m_237113_("No player called " + text
                                + " has been on this server.").m_130940_(ChatFormatting.RED));
                        return;
                    }
                    // Self-bounties are compared by profile id, not by name.
                    if (target.get().getId().equals(player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("You can't put a bounty on yourself.")
                                .m_130940_(ChatFormatting.RED));
                        return;
                    }
                    b.target = target.get().getId();
                    b.targetName = target.get().getName();
                    askReward(player, b);
                }, cancelled);

            case FIND_LOCATION ->
                ChatPrompts.ask(player, Component.m_237113_(
                        "What should be found? 'biome cherry_grove', 'structure ancient_city', or 'base <player>'.")
                        .m_130940_(ChatFormatting.GOLD), text -> {
                    // A split limit of 2 keeps the rest of the answer as one name, so 'base
                    // <player>' and 'biome cherry_grove' both give exactly two parts.
                    String[] parts = text.trim().split("\\s+", 2);
                    if (parts.length != 2) {
                        player.m_213846_(Component.m_237113_(
                                "Write 'biome <name>', 'structure <name>' or 'base <player>'.")
                                .m_130940_(ChatFormatting.RED));
                        return;
                    }
                    String what = parts[0].toLowerCase(Locale.ROOT);
                    String name = parts[1].trim();
                    switch (what) {
                        case "biome", "structure" -> {
                            // A name without a namespace gets 'minecraft:', so 'cherry_grove'
                            // becomes minecraft:cherry_grove, while 'mod:thing' is kept as typed.
                            ResourceLocation id =
                                    ResourceLocation.m_135820_(
                                            name.contains(":") ? name : "minecraft:" + name);
                            // The registry is picked by the first word, so a biome name typed
                            // after 'structure' is checked against the wrong registry and
                            // rejected.
                            Registry<Object> reg = player.f_8924_
                                    .m_206579_().m_175515_(what.equals("biome")
                                            ? Registries.f_256952_
                                            : Registries.f_256944_);
                            // A null id is treated as no match, the same as an id missing from the
                            // registry.
                            if (id == null || !reg.m_7804_(id)) {
                                player.m_213846_(Component.m_237113_(
                                        "There's no " + what + " called '" + name + "'.")
                                        .m_130940_(ChatFormatting.RED));
                                return;
                            }
                            // For biomes and structures, kind holds the first word and objectId
                            // holds the full namespaced id.
                            b.kind = what;
                            b.objectId = id.toString();
                        }
                        case "base" -> {
                            Optional<GameProfile> target =
                                    KnownPlayers.byName(player.f_8924_, name);
                            if (target.isEmpty()) {
                                player.m_213846_(Component.m_237113_("No player called "
                                        + name + " has been on this server.")
                                        .m_130940_(ChatFormatting.RED));
                                return;
                            }
                            if (target.get().getId().equals(player.m_20148_())) {
                                player.m_213846_(Component.m_237113_(
                                        "You already know where your own base is.")
                                        .m_130940_(ChatFormatting.RED));
                                return;
                            }
                            // The target's home is resolved once, at posting time. Its position
                            // and dimension are copied into the bounty, so later changes to the
                            // target's home do not move it.
                            BaseLocator.Home home = BaseLocator.home(player.f_8924_,
                                    target.get().getId());
                            if (home == null) {
                                player.m_213846_(Component.m_237113_(target.get().getName()
                                        + " has no base (no bed or respawn anchor set).")
                                        .m_130940_(ChatFormatting.RED));
                                return;
                            }
                            b.kind = "base";
                            b.target = target.get().getId();
                            b.targetName = target.get().getName();
                            b.pos = home.pos();
                            b.dimension = home.dimension();
                        }
                        // Any first word other than biome, structure or base returns before
                        // askReward, so no bounty is made.
                        default -> {
                            player.m_213846_(Component.m_237113_(
                                    "Write 'biome <name>', 'structure <name>' or 'base <player>'.")
                                    .m_130940_(ChatFormatting.RED));
                            return;
                        }
                    }
                    // Reached only from the biome, structure and base branches, which all return
                    // early on error.
                    askReward(player, b);
                }, cancelled);

            case DELIVER_ITEM ->
                ChatPrompts.ask(player, Component.m_237113_(
                        "Type the item and how many, e.g. 'diamond 5' ('hand 5' = what you're holding).")
                        .m_130940_(ChatFormatting.GOLD), text -> {
                    // No split limit here, so an answer with three words, such as 'diamond 5
                    // more', is rejected.
                    String[] parts = text.trim().split("\\s+");
                    Item item = null;
                    if (parts.length == 2) {
                        // 'hand' uses the type of the held item, ignoring its count; an empty hand
                        // gives null. Other names get the 'minecraft:' namespace when none is
                        // typed.
                        item = parts[0].equalsIgnoreCase("hand")
                                ? (player.m_21205_().m_41619_()
                                        ? null : player.m_21205_().m_41720_())
                                : Bounties.item(parts[0].contains(":")
                                        ? parts[0] : "minecraft:" + parts[0]);
                    }
                    int n = parts.length == 2 ? parseCount(parts[1]) : -1;
                    // A bad name, a bad count, an empty hand and one further excluded item all
                    // share the same format message.
                    if (item == null || item == Items.f_41852_ || n <= 0) {
                        player.m_213846_(Component.m_237113_(
                                "Write it as '<item> <count>', e.g. 'diamond 5'.")
                                .m_130940_(ChatFormatting.RED));
                        return;
                    }
                    // The item is stored by its registry key, so a bounty made with 'hand' is
                    // saved the same way as one typed by name.
                    b.objectId = ForgeRegistries.ITEMS.getKey(item).toString();
                    b.count = n;
                    askReward(player, b);
                }, cancelled);

            case KILL_MOBS ->
                ChatPrompts.ask(player, Component.m_237113_("Type the mob and how many, e.g. 'zombie 10'.")
                        .m_130940_(ChatFormatting.GOLD), text -> {
                    String[] parts = text.trim().split("\\s+");
                    // Both mob and count must parse; 'zombie' alone or 'zombie ten' is rejected.
                    EntityType<?> mob = parts.length == 2 ? mobType(parts[0]) : null;
                    int n = parts.length == 2 ? parseCount(parts[1]) : -1;
                    if (mob == null || n <= 0) {
                        player.m_213846_(Component.m_237113_(
                                "Write it as '<mob> <count>', e.g. 'zombie 10'.")
                                .m_130940_(ChatFormatting.RED));
                        return;
                    }
                    b.objectId = ForgeRegistries.ENTITY_TYPES
                            .getKey(mob).toString();
                    b.count = n;
                    askReward(player, b);
                }, cancelled);
        }
    }

    /**
     * Last wizard step: takes the reward and then stores the bounty. With the economy on, the
     * answer can be a coin amount or 'item'; with it off, only 'item' works. The reward is taken
     * before BountyData.add, so a posted bounty always holds its reward.
     */
    private static void askReward(ServerPlayer player, BountyData.Bounty b) {
        boolean eco = ServerEcoState.isEnabled(player.f_8924_);
        Component q = eco
                ? Component.m_237113_("Reward: type an amount of Coins (e.g. 250), or 'item' to offer "
                        + "the stack in your hand.")
                : Component.m_237113_("Reward: hold the item stack you're offering and type 'item'.");
        ChatPrompts.ask(player, q.m_6881_().m_130940_(ChatFormatting.GOLD), text -> {
            String t = text.trim();
            // 'item' works whether the economy is on or off.
            if (t.equalsIgnoreCase("item")) {
                ItemStack hand = player.m_21205_();
                if (hand.m_41619_()) {
                    player.m_213846_(Component.m_237113_("You're not holding anything.")
                            .m_130940_(ChatFormatting.RED));
                    return;
                }
                // A copy of the held stack becomes the reward before the main hand is emptied, so
                // the bounty keeps the items the player gave up.
                b.rewardItem = hand.m_41777_();
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            } else if (eco) {
                long cents;
                try {
                    // Dollar signs and commas are stripped before parsing, so '$1,250' reads as
                    // 1250; any other text is a format error.
                    cents = Money.fromDollars(Double.parseDouble(t.replace("$", "").replace(",", "")));
                } catch (NumberFormatException e) {
                    player.m_213846_(Component.m_237113_("Type a number of Coins, or 'item'.")
                            .m_130940_(ChatFormatting.RED));
                    return;
                }
                // Zero and negative amounts are refused before the balance is touched.
                if (cents <= 0) {
                    player.m_213846_(Component.m_237113_("The reward has to be more than $0.")
                            .m_130940_(ChatFormatting.RED));
                    return;
                }
                // The balance is checked first and then lowered by the reward, so a player can't
                // post more coins than they hold.
                if (EcoBalances.get(player.f_8924_, player.m_20148_()) < cents) {
                    player.m_213846_(Component.m_237113_("You don't have "
                            + Money.format(cents) + ".").m_130940_(ChatFormatting.RED));
                    return;
                }
                // Coins are deducted at posting; the bounty keeps the amount in rewardCents.
                EcoBalances.add(player.f_8924_, player.m_20148_(), -cents); // escrow
                b.rewardCents = cents;
            } else {
                player.m_213846_(Component.m_237113_("Type 'item' while holding the reward.")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            // The bounty is stamped with a time value taken from the server just before it is
            // stored.
            b.created = player.f_8924_.m_129783_().m_46467_();
            // The only place a new bounty enters BountyData.
            BountyData.get(player.f_8924_).add(b);
            player.m_213846_(Component.m_237113_("Bounty posted: ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Bounties.describe(b).m_6881_().m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Bounties.rewardText(b).m_6881_().m_130940_(ChatFormatting.GREEN)));
        }, () -> {}); // reward not yet taken, nothing to refund
    }

    /**
     * Resolves a typed mob name, adding 'minecraft:' when there is no namespace. It returns null
     * for unknown ids, for types in the MISC category and for one further excluded type, so
     * KILL_MOBS only ever targets types outside MISC.
     */
    private static EntityType<?> mobType(String name) {
        ResourceLocation id = ResourceLocation
                .m_135820_(name.contains(":") ? name : "minecraft:" + name);
        if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            return null;
        }
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(id);
        return t == null || t.m_20674_() == MobCategory.MISC
                || t == EntityType.f_20532_ ? null : t;
    }

    /**
     * Returns the count when it is an integer from 1 to 10,000, otherwise -1; '0', '20000' and
     * 'ten' all give -1, which the callers reject.
     */
    private static int parseCount(String s) {
        try {
            int n = Integer.parseInt(s);
            return n > 0 && n <= 10_000 ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
