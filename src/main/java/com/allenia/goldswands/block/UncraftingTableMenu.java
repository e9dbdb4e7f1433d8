/*
 * Builds the uncrafting screen's slot layout and keeps a one-item input container, a nine-slot
 * grid and two fields in step. A change to the input notifies this menu, which on the server calls
 * refresh to find a matching shaped or shapeless recipe, fill the grid with one item per
 * ingredient, arm preview and record previewCost. Taking any grid stack, whether by click or
 * shift-click, runs commitIfPreview first; it clears preview and shrinks the input by previewCost.
 * That input change calls refresh again, which returns early while committed parts remain, and the
 * next preview is built only once the grid is empty.
 */
package com.allenia.goldswands.block;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Uncrafting Table: put an item into the input slot and the nine grid slots
 * are "previewed" with the ingredients of a crafting recipe that makes it, at a
 * cost of one recipe output's worth of the item. Nothing is consumed until the
 * player actually takes an item from the grid — only then is the cost removed
 * from the input and the parts become the player's. Until that commit the
 * preview is fully reversible: closing the screen discards it, and no grid slot
 * accepts input.
 */
public class UncraftingTableMenu extends AbstractContainerMenu {

    /**
     * Slot indices follow the order the constructor adds slots: input 0, grid 1..9, 27 storage
     * slots at 10..36 and the hotbar at 37..45. The END values are exclusive bounds for the merges
     * in m_7648_.
     */
    private static final int INPUT = 0;
    private static final int GRID_START = 1, GRID_END = 10;   // 1..9 (3x3)
    private static final int INV_START = 10, INV_END = 46;    // 27 storage + 9 hotbar

    /**
     * Ties the menu to the table's position; it is used by the validity check and when returning
     * items on close.
     */
    private final ContainerLevelAccess access;
    /**
     * Taken from the inventory's player so refresh can look up recipes and tell server from
     * client.
     */
    private final Level level;

    /**
     * The override notifies this menu on every change, so inserting, removing or shrinking the
     * input item is what drives refresh.
     */
    private final SimpleContainer input = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            UncraftingTableMenu.this.m_6199_(this);
        }
    };
    /**
     * Holds either an uncommitted preview or parts the player already owns; the preview field
     * tells which.
     */
    private final SimpleContainer grid = new SimpleContainer(9);

    /**
     * True only between an armed refresh and the first take from the grid. While it is true, the
     * grid items are not the player's and are discarded on close.
     */
    private boolean preview;       // is the grid showing a recipe preview?
    /**
     * Equals the recipe's output count. For example, with a recipe yielding four of the item, four
     * input items pay for one set of parts.
     */
    private int previewCost;       // input items consumed when the grid is committed

    /**
     * Does anything only for a ServerPlayer. The position given as the last argument is written to
     * the buffer that the FriendlyByteBuf constructor reads back on the client.
     */
    public static void openMenu(Player player, BlockPos pos) {
        if (player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp,
                    new SimpleMenuProvider(
                            (id, inv, p) -> new UncraftingTableMenu(id, inv,
                                    ContainerLevelAccess.m_39289_(p.m_9236_(), pos)),
                            Component.m_237115_("container.goldswands.uncrafting_table")),
                    pos);
        }
    }

    /**
     * Client-side constructor: rebuilds the access from the block position sent by openMenu.
     */
    public UncraftingTableMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                ContainerLevelAccess.m_39289_(playerInventory.f_35978_.m_9236_(), extraData.m_130135_()));
    }

    public UncraftingTableMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(ModMenuTypes.UNCRAFTING_TABLE.get(), containerId);
        this.access = access;
        this.level = playerInventory.f_35978_.m_9236_();

        // Input slot (0): put the item being dismantled here.
        m_38897_(new Slot(input, 0, 124, 35));
        // 3x3 preview grid (1..9): filled by the preview, committed on take.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // The grid index runs row-major as c + r*3. For example, row 1, column 2 is index
                // 5, drawn at x 66, y 35.
                m_38897_(new GridSlot(grid, c + r * 3, 30 + c * 18, 17 + r * 18));
            }
        }
        // Player inventory + hotbar.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Storage rows start at inventory index 9 because indices 0..8 are the hotbar,
                // added by the next loop.
                m_38897_(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            m_38897_(new Slot(playerInventory, c, 8 + c * 18, 142));
        }
    }

    /** Read-only preview slot; taking a stack commits the pending uncraft. */
    private class GridSlot extends Slot {
        GridSlot(Container container, int index, int x, int y) { super(container, index, x, y); }

        /**
         * Refuses all placement, so a preview can never be topped up or swapped for other items.
         */
        @Override public boolean m_5857_(ItemStack stack) { return false; }

        @Override
        public void m_142406_(Player player, ItemStack stack) {
            // Consume the input on the FIRST output taken for this preview, so commit
            // charges the player once no matter how many stacks they pull from the grid.
            UncraftingTableMenu.this.commitIfPreview(player);
            super.m_142406_(player, stack);
            // Show the next preview once every part of the recipe has been taken.
            if (!player.m_9236_().m_5776_() && UncraftingTableMenu.this.grid.m_7983_()) {
                UncraftingTableMenu.this.refresh();
            }
        }
    }

    /** Lock in the previewed uncraft: consume the cost from the input. Server-side only. */
    private void commitIfPreview(Player player) {
        // Client calls, and every take after the first, return here, so the cost is charged once
        // per preview.
        if (player.m_9236_().m_5776_() || !preview) return;
        preview = false; // set first to avoid reentrancy via the input listener
        // Shrinks the input stack by the recipe's output count, for example from 10 to 6 when
        // previewCost is 4.
        input.m_8020_(0).m_41774_(previewCost);
        // The change notice reaches refresh, which finds committed parts in the grid and leaves
        // them alone.
        input.m_6596_();
    }

    @Override
    public void m_6199_(Container container) {
        super.m_6199_(container);
        // Only input changes trigger a recompute, and only on the server; grid changes get the
        // base handling alone.
        if (container == input && !level.m_5776_()) {
            refresh();
        }
    }

    /** Recompute the preview from whatever is currently in the input slot. */
    private void refresh() {
        // Committed parts still sitting in the grid: don't clobber them with a new preview.
        if (!preview && !grid.m_7983_()) {
            return;
        }
        // Dropping the old grid is harmless here, because execution reaches this point only with
        // an armed preview or an empty grid.
        grid.m_6211_();
        preview = false;

        ItemStack item = input.m_8020_(0);
        if (item.m_41619_()) {
            m_38946_(); // clear any preview shown from an earlier item
            return;
        }

        CraftingRecipe recipe = recipeFor(item);
        if (recipe == null) {
            m_38946_(); // unknown item: nothing to uncraft
            return;
        }
        // The output count doubles as the cost. For example, a recipe making 4 planks needs at
        // least 4 planks in the input.
        int crafts = recipe.m_8043_(level.m_9598_()).m_41613_();
        if (item.m_41613_() < crafts) {
            m_38946_();
            return; // not enough to cover one craft's output
        }

        NonNullList<Ingredient> ings = recipe.m_7527_();
        // Shapeless recipes lay their ingredients out three per row.
        int width = (recipe instanceof ShapedRecipe sr) ? sr.m_44220_() : 3;
        // Ingredients past the ninth are ignored. An ingredient with no matching items leaves its
        // slot blank, which keeps shaped positions intact.
        for (int i = 0; i < ings.size() && i < 9; i++) {
            ItemStack[] options = ings.get(i).m_43908_();
            if (options.length == 0) continue;
            // Shaped recipes are anchored top-left in the 3x3 grid; shapeless pack in order.
            int slot = (recipe instanceof ShapedRecipe) ? (i / width) * 3 + (i % width) : i;
            // Uses the first listed option, copied and cut to a single item.
            ItemStack one = options[0].m_41777_();
            one.m_41764_(1);
            grid.m_6836_(slot, one);
        }
        // Only arm the preview if the recipe actually produced something for the grid.
        preview = !grid.m_7983_();
        previewCost = crafts;
        m_38946_(); // sync the new grid contents to the client
    }

    /** Find a shaped/shapeless crafting recipe whose result is the given item. */
    private CraftingRecipe recipeFor(ItemStack item) {
        List<CraftingRecipe> all = level.m_7465_().m_44013_(RecipeType.f_44107_);
        // Keeps shaped and shapeless recipes whose result item matches and that have at least one
        // non-empty ingredient. When several match, the smallest id string wins, so the choice is
        // stable. Returns null when nothing matches.
        return all.stream()
                .filter(r -> r instanceof ShapedRecipe || r instanceof ShapelessRecipe)
                .filter(r -> r.m_8043_(level.m_9598_()).m_150930_(item.m_41720_()))
                .filter(r -> r.m_7527_().stream().anyMatch(i -> !i.m_43947_()))
                .min(Comparator.comparing(r -> r.m_6423_().toString()))
                .orElse(null);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        // Grid and input stacks go to the player inventory, filling from the last slot (the true
        // flag); inventory stacks go to the input slot.
        if (index >= GRID_START && index < GRID_END) {
            // Grid slot: move as much as fits into the player's inventory.
            if (!m_38903_(stack, INV_START, INV_END, true)) {
                return ItemStack.f_41583_;
            }
            slot.m_40234_(stack, copy);
        } else if (index == INPUT) {
            if (!m_38903_(stack, INV_START, INV_END, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Player inventory: move into the table's input slot.
            if (!m_38903_(stack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
        }

        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Returns empty when nothing moved, which ends the shift-click loop.
        if (stack.m_41613_() == copy.m_41613_()) {
            return ItemStack.f_41583_;
        }
        // Let the slot react to the take; grid slots commit the preview here.
        slot.m_142406_(player, stack);
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        access.m_39292_((lvl, pos) -> {
            // The input item goes back to the player…
            m_150411_(player, input);
            // …and so do committed parts; an uncommitted preview is just discarded.
            if (!preview) {
                m_150411_(player, grid);
            }
            // Clearing afterwards ensures a discarded preview leaves nothing behind in the grid.
            grid.m_6211_();
        });
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while the table block is still at the access position and the
        // player is in range.
        return m_38889_(access, player, ModBlocks.UNCRAFTING_TABLE.get());
    }
}
