/*
 * Lets a player view and edit the spell list stored on a tome, or trade the whole tome for
 * experience. The tome's LearnedSpells string list is mirrored into a ring of fifteen single-item
 * slots. Every sync pass compares the tome slot with a saved copy: if the tome changed, it
 * rebuilds the ring; otherwise it writes the ring back into a fresh copy of the tome. Spell keys
 * become item stacks through the item registry, with one placeholder item standing in for blank
 * entries, and turn back into keys the same way. The ring holds only a view of the NBT, so it is
 * emptied before the menu closes and only the tome is returned.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.TomeUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container handler for the Spell Extractor.
 *
 * A tome sits in the center slot; the spells it has learned are shown in a
 * ring of 15 slots around it. Taking spells out of the ring removes them from
 * the tome, and the absorb button consumes the tome in exchange for experience.
 */
public class SpellExtractorMenu extends AbstractContainerMenu {

    // ── Slot geometry ─────────────────────────────────────────────────────────
    // Tome slot sits at the center of the ring.
    // Output slots are arranged in a circle around it.
    public static int RADIUS = 58;
    /**
     * Ring centre in screen pixels; every slot position below subtracts 8 so the slot sits centred
     * on its computed point.
     */
    public static int CENTER_X = 110;
    public static int CENTER_Y = 82;

    /**
     * Nine 18-pixel columns span 162 pixels, so starting 81 left of centre puts the grid centred
     * under the ring at x = 110 - 81 = 29. The grid starts 20 pixels below the ring's lowest
     * point, at y = 82 + 58 + 20 = 160, and the hotbar row sits 58 lower at 218.
     */
    public static int INV_LEFT = CENTER_X - 81;
    public static int INV_TOP  = CENTER_Y + RADIUS + 20;

    // Slot ordering:
    //   0        → tome slot (center)
    //   1 – 15   → output slots (ring)

    private static final String TAG_SPELLS = "LearnedSpells";

    /**
     * SLOT_COUNT is the tome slot plus the fifteen ring slots. It is both the container size and
     * the first menu index that belongs to the player inventory, and the quick-move code relies on
     * that boundary.
     */
    public static final int SLOT_COUNT        = 16;
    public static final int TOME_SLOT         = 0;
    public static final int OUTPUT_SLOT_COUNT = 15;

    /**
     * Built fresh for each menu rather than taken from the block, so nothing in it outlasts the
     * menu except what is handed back to the player on close.
     */
    private final Container container;
    /**
     * Ties the menu to the extractor's level and position; used for the reach check and to run the
     * close-time cleanup.
     */
    private final ContainerLevelAccess access;

    // Tracks the last tome we know about so we can detect a tome-in-slot change
    // and repopulate the spell slots accordingly.
    private ItemStack lastKnownTome = ItemStack.f_41583_;
    private final Player player;

    /**
     * Client-side constructor: reads the block position that openMenu writes into the extra data
     * buffer and builds an access for the player's own level.
     */
    public SpellExtractorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        this(containerId,
                playerInventory,
                ContainerLevelAccess.m_39289_(
                        playerInventory.f_35978_.m_9236_(),
                        buf.m_130135_()));    }

    /**
     * Slots are added in a fixed order: tome, ring, inventory rows, then hotbar. Menu indices 0, 1
     * to 15, 16 to 42 and 43 to 51 therefore match the ranges used by quick-move.
     */
    public SpellExtractorMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(ModMenuTypes.SPELL_EXTRACTOR.get(), containerId);
        this.access = access;
        this.player = playerInventory.f_35978_;
        // One tome slot plus the ring of spell slots.
        this.container = new net.minecraft.world.SimpleContainer(SLOT_COUNT);
        this.container.m_5856_(playerInventory.f_35978_);

        // ── Tome slot (center) ────────────────────────────────────────────────
        this.m_38897_(new TomeSlot(container, TOME_SLOT, CENTER_X - 8, CENTER_Y - 8));

        // ── Output slots (ring around the tome) ───────────────────────────────
        double angleStep = (2 * Math.PI) / OUTPUT_SLOT_COUNT;
        // Ring slots are 2π/15 (24 degrees) apart, starting at -π/2 so slot 1 is at the top. For i
        // = 0 the point is (110, 24), giving slot position (102, 16). Because screen y grows
        // downward, increasing angles run clockwise.
        for (int i = 0; i < OUTPUT_SLOT_COUNT; i++) {
            double angle = i * angleStep - Math.PI / 2;
            int x = (int) Math.round(CENTER_X + Math.cos(angle) * RADIUS) - 8;
            int y = (int) Math.round(CENTER_Y + Math.sin(angle) * RADIUS) - 8;
            this.m_38897_(new OutputSlot(container, 1 + i, x, y));
        }

        // ── Player inventory ──────────────────────────────────────────────────
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInventory,
                        9 + col + row * 9,
                        INV_LEFT + col * 18,
                        INV_TOP + row * 18));

        // ── Hot bar ───────────────────────────────────────────────────────────
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInventory,
                    col,
                    INV_LEFT + col * 18,
                    INV_TOP + 58));

        // Initial lastKnownTome (may be empty on a fresh open).
        this.lastKnownTome = container.m_8020_(TOME_SLOT).m_41777_();
    }

    /** Open the Spell Extractor GUI for the given player at the given block position. */
    public static void openMenu(net.minecraft.world.entity.player.Player player, net.minecraft.core.BlockPos pos) {
        // Only a server player gets a screen; on the client this does nothing. The buffer writer
        // sends the position that the buffer-reading constructor reads back.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            net.minecraftforge.network.NetworkHooks.openScreen(sp,
                    new net.minecraft.world.SimpleMenuProvider(
                            (id, inv, p) -> new SpellExtractorMenu(id, inv,
                                    ContainerLevelAccess.m_39289_(player.m_9236_(), pos)),
                            net.minecraft.network.chat.Component.m_237115_("container.goldswands.spell_extractor")),
                    (java.util.function.Consumer<net.minecraft.network.FriendlyByteBuf>) buf -> buf.m_130064_(pos));
        }
    }

    // ── Button ID constant ────────────────────────────────────────────────────
    public static final int ABSORB_BUTTON_ID = 0;

    @Override
    public boolean m_6366_(Player player, int id) {
        // Button 0 is the only id handled here; performAbsorb's result reports whether the click
        // did anything, and other ids go to the parent.
        if (id == ABSORB_BUTTON_ID) {
            return performAbsorb(player);
        }
        return super.m_6366_(player, id);
    }

    /** Base experience levels granted for absorbing each tome type, before per-spell bonuses. */
    private static int baseAbsorbLevels(net.minecraft.world.item.Item tomeItem) {
        // Tiers: apprentice 1, the listed special tomes 9, TomeOfFalseRealms 90, everything else
        // 5. The first matching test wins, so order matters only if one of these types extends
        // another.
        if (tomeItem instanceof ApprenticeTomeItem) return 1;
        if (tomeItem instanceof com.allenia.goldswands.items.SculkTomeItem
         || tomeItem instanceof PillagerTomeItem
         || tomeItem instanceof AcidTomeItem
         || tomeItem instanceof com.allenia.goldswands.items.HermitTomeItem
         || tomeItem instanceof com.allenia.goldswands.items.ClericTomeItem
         || tomeItem instanceof com.allenia.goldswands.items.ConquerorTomeItem
         || tomeItem instanceof com.allenia.goldswands.items.VoidTomeItem
         || tomeItem instanceof com.allenia.goldswands.items.DracosianTomeItem) return 9;
        if (tomeItem instanceof com.allenia.goldswands.items.TomeOfFalseRealmsItem) return 90;
        if (tomeItem instanceof GamblerTomeItem) return 5;
        return 5;
    }

    /**
     * Consume the tome in slot 0 and turn it into experience.
     *
     * The player receives the tome type's base levels plus one level for
     * every learned spell, and one experience point for every blank entry.
     */
    private boolean performAbsorb(Player player) {
        // Returns false without side effects when the slot is empty or holds a non-tome.
        ItemStack tomeStack = container.m_8020_(TOME_SLOT);
        if (tomeStack.m_41619_() || !TomeUtil.isTome(tomeStack.m_41720_())) return false;

        // Blank entries (goldswands:blank) are stored in the same LearnedSpells
        // tag as real spells but are counted separately.
        int baseLevels = baseAbsorbLevels(tomeStack.m_41720_());
        // Reads the list stored on the tome, not the ring, so the reward reflects the ring as of
        // the last sync pass.
        List<String> spells = readLearnedSpells(tomeStack);
        int extracted = 0;
        int blankSlots = 0;
        for (String key : spells) {
            if ("goldswands:blank".equals(key)) blankSlots++;
            else extracted++;
        }

        // Example: an apprentice tome holding three spells and two blanks grants 1 + 3 = 4 levels
        // here and 2 points below.
        player.m_6749_(baseLevels + extracted);

        // Blank entries are worth experience points rather than levels.
        if (blankSlots > 0) {
            player.m_6756_(blankSlots);
        }

        // Consume the tome and clear all spell slots.
        container.m_6836_(TOME_SLOT, ItemStack.f_41583_);
        // The ring is cleared and the baseline reset to empty. The next sync then sees an empty
        // slot that matches the baseline, so it neither rebuilds the ring nor writes anything
        // back.
        for (int i = 0; i < OUTPUT_SLOT_COUNT; i++)
            container.m_6836_(1 + i, ItemStack.f_41583_);

        lastKnownTome = ItemStack.f_41583_;
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Reach and block-type check against the extractor at the stored position.
        return m_38889_(access, player, ModBlocks.SPELL_EXTRACTOR.get());
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
        // Flush any remaining slot changes back to the tome, clear the spell
        // slots and hand the tome back to the player.
        access.m_39292_((level, pos) -> {
            // The ring items are only a view of the tome's list. Handing them out alongside the
            // tome would give the player every spell twice.
            syncTomeAndSlots();
            for (int i = 0; i < OUTPUT_SLOT_COUNT; i++)
                container.m_6836_(1 + i, ItemStack.f_41583_);
            m_150411_(player, container);
        });
    }

    // ── Tome ↔ slot sync ─────────────────────────────────────────────────────
    //
    // When the tome slot changes, the spell slots are repopulated from the
    // tome's stored LearnedSpells. When the spell slots change, the stored
    // LearnedSpells on the tome is rewritten from the slots' contents.

    @Override
    public void m_38946_() {
        // Sync runs before the parent call, so any tome or ring changes it makes are included in
        // the same pass.
        syncTomeAndSlots();
        super.m_38946_();
    }

    /** Detect tome-in-slot change and repopulate spell slots, then save slot
     *  contents back to the tome's NBT. */
    private void syncTomeAndSlots() {
        ItemStack currentTome = container.m_8020_(TOME_SLOT);
        // Compared by item and tag data, so any change to the spell list counts as a different
        // tome unless lastKnownTome is updated along with it.
        boolean sameTome = ItemStack.m_150942_(currentTome, lastKnownTome);

        if (!sameTome) {
            // New tome detected (or removal). Repopulate spell slots from the
            // new tome's stored LearnedSpells.
            for (int i = 0; i < OUTPUT_SLOT_COUNT; i++)
                container.m_6836_(1 + i, ItemStack.f_41583_);
            repopulateFromTome(currentTome);
            // Stored as a copy so later edits to the live stack cannot move the baseline.
            lastKnownTome = currentTome.m_41777_();
            return;
        }

        // Same tome in the slot. Check for changes in spell slots and write
        // back to the NBT.
        if (currentTome.m_41619_()) return;

        // Write-back only happens when the tome matches the baseline, so a freshly inserted tome
        // is never overwritten by whatever the ring held before.
        ItemStack updatedTome = writeSlotsBackToTome(currentTome);
        if (updatedTome != null) {
            // If the slots now contain fewer spells than the tome originally
            // had, the player extracted at least one — award the advancement.
            if (readLearnedSpells(updatedTome).size() < readLearnedSpells(currentTome).size()) {
                com.allenia.goldswands.advancement.ModAdvancements.award(player, "second_thoughts", "extracted");
            }
            // Slot and baseline are updated together; otherwise the next pass would see a changed
            // tome and rebuild the ring from scratch.
            container.m_6836_(TOME_SLOT, updatedTome);
            lastKnownTome = updatedTome.m_41777_();
        }
    }

    /**
     * Fill spell slots from a tome's stored LearnedSpells. Truncates to
     * OUTPUT_SLOT_COUNT slots if more spells are stored than the ring has room.
     */
    private void repopulateFromTome(ItemStack tome) {
        if (tome.m_41619_()) return;
        List<String> spells = readLearnedSpells(tome);
        // Entries fill slots 1 upward in list order. A key whose item is not registered yields an
        // empty stack, so its slot stays empty.
        for (int i = 0; i < spells.size() && i < OUTPUT_SLOT_COUNT; i++) {
            container.m_6836_(1 + i, resolveKeyToStack(spells.get(i)));
        }
    }

    /**
     * Compare the current spell-slot contents against the tome's stored
     * LearnedSpells. If they differ, return an updated copy of the tome.
     * If they match, return null.
     */
    @Nullable
    private ItemStack writeSlotsBackToTome(ItemStack tome) {
        List<String> currentEntries = readLearnedSpells(tome);
        List<String> newEntries = new ArrayList<>();
        // Slots are read from 1 to 15 and empty ones are skipped, which closes gaps: spells in
        // slots 1 and 3 become a two-entry list. The ring keeps its gaps on screen until the tome
        // is next rebuilt.
        for (int i = 0; i < OUTPUT_SLOT_COUNT; i++) {
            ItemStack s = container.m_8020_(1 + i);
            if (s.m_41619_()) continue;
            String key = resolveStackToKey(s);
            if (key != null) newEntries.add(key);
        }
        // Entries past the ring's fifteen slots are never shown, so they are kept as they are.
        for (int i = OUTPUT_SLOT_COUNT; i < currentEntries.size(); i++) newEntries.add(currentEntries.get(i));

        // List equality depends on order, so just moving a spell to an earlier slot changes the
        // stored order and produces a new tome.
        if (newEntries.equals(currentEntries)) return null;

        // Only a copy is modified; the caller decides whether to place it in the slot.
        ItemStack tomeCopy = tome.m_41777_();
        ListTag list = new ListTag();
        for (String e : newEntries) list.add(StringTag.m_129297_(e));
        tomeCopy.m_41784_().m_128365_(TAG_SPELLS, list);
        return tomeCopy;
    }

    // ── NBT helpers ──────────────────────────────────────────────────────────

    private static List<String> readLearnedSpells(ItemStack tome) {
        List<String> out = new ArrayList<>();
        CompoundTag tag = tome.m_41783_();
        // A tome with no tag has no spells, and absorb counts the empty list as zero entries.
        if (tag == null) return out;
        ListTag list = tag.m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    /** Blank entries are shown as their placeholder item; keys of items that
     *  are no longer registered resolve to an empty stack. */
    private static ItemStack resolveKeyToStack(String key) {
        // Blank keys map to one shared placeholder item, and resolveStackToKey maps that item
        // back, so blanks survive a round trip through the ring.
        if ("goldswands:blank".equals(key)) return new ItemStack(net.minecraft.world.item.Items.f_42516_);
        net.minecraft.world.item.Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
        return item != null ? new ItemStack(item) : ItemStack.f_41583_;
    }

    @Nullable
    private static String resolveStackToKey(ItemStack stack) {
        net.minecraft.world.item.Item item = stack.m_41720_();
        if (item == net.minecraft.world.item.Items.f_42516_) return "goldswands:blank";
        // Any registered item yields its registry id; a null result makes callers skip the stack.
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        return id != null ? id.toString() : null;
    }

    // ── Quick-move behaviour ──────────────────────────────────────────────────
    //
    // Shift-clicking a container slot moves its contents to the player
    // inventory. From the player inventory only tomes can be shift-clicked,
    // and only into the tome slot.

    @NotNull
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Indices below SLOT_COUNT are the tome and ring; everything from there up is the player's
        // inventory and hotbar.
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stackInSlot = sourceSlot.m_7993_();
        ItemStack copy = stackInSlot.m_41777_();

        if (index < SLOT_COUNT) {
            // From container slots → player inventory.
            if (!this.m_38903_(stackInSlot, SLOT_COUNT, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            // From player inventory → only into the tome slot (and only tomes).
            if (!TomeUtil.isTome(stackInSlot.m_41720_())) return ItemStack.f_41583_;
            // The tome slot is the only target, so spells can never be shift-clicked into the
            // ring; they reach it only by hand, where OutputSlot's checks run.
            if (!this.m_38903_(stackInSlot, TOME_SLOT, TOME_SLOT + 1, false))
                return ItemStack.f_41583_;
        }

        // The move changes stackInSlot in place. An emptied source is cleared, otherwise the slot
        // is marked changed. The copy taken before the move is returned.
        if (stackInSlot.m_41619_()) sourceSlot.m_5852_(ItemStack.f_41583_);
        else sourceSlot.m_6654_();

        return copy;
    }

    // ── Custom slots ──────────────────────────────────────────────────────────

    /** Only accepts spell tomes (via TomeUtil.isTome). */
    private static class TomeSlot extends Slot {
        TomeSlot(net.minecraft.world.Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(@NotNull ItemStack stack) {
            // Only tomes may be placed here; taking a tome out is handled below.
            return TomeUtil.isTome(stack.m_41720_());
        }

        @Override
        public void m_142406_(Player player, @NotNull ItemStack stack) {
            // Write the spell slots' contents into the tome as it is taken out.
            List<String> before = readLearnedSpells(stack);
            int beforeCount = before.size();
            java.util.List<String> finalEntries = new ArrayList<>();
            for (int i = 0; i < OUTPUT_SLOT_COUNT; i++) {
                ItemStack s = f_40218_.m_8020_(1 + i);
                if (s.m_41619_()) continue;
                String e = resolveStackToKey(s);
                if (e != null) finalEntries.add(e);
            }
            for (int i = OUTPUT_SLOT_COUNT; i < before.size(); i++) finalEntries.add(before.get(i));
            ListTag list = new ListTag();
            for (String e : finalEntries) list.add(StringTag.m_129297_(e));
            stack.m_41784_().m_128365_(TAG_SPELLS, list);
            // Fewer entries than the tome held before means at least one spell was taken out while
            // it sat here.
            if (finalEntries.size() < beforeCount) {
                com.allenia.goldswands.advancement.ModAdvancements.award(player, "second_thoughts", "extracted");
            }
            super.m_142406_(player, stack);
        }
    }

    /** Accepts single spell items that are compatible with the tome
     *  and are not already present elsewhere in this menu. */
    private static class OutputSlot extends Slot {
        OutputSlot(net.minecraft.world.Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public int m_6641_() { return 1; }

        @Override
        public int m_5866_(@NotNull ItemStack stack) { return 1; }

        @Override
        public boolean m_5857_(@NotNull ItemStack stack) {
            // Must have a tome in the tome slot. Spells can ONLY be inserted
            // alongside an existing tome.
            ItemStack tome = f_40218_.m_8020_(TOME_SLOT);
            if (tome.m_41619_()) return false;
            // Items with no registry key are refused before the compatibility check.
            String resolved = SpellExtractorMenu.resolveStackToKey(stack);
            if (resolved == null) return false;
            // Tome must accept this spell.
            if (!ForeignSpellRegistry.isKeyCompatibleWithTome(tome.m_41720_(), resolved)) return false;
            // Never accept duplicate entries — otherwise a player could slide
            // the same spell into several slots and effectively multiply it.
            for (int i = 0; i < OUTPUT_SLOT_COUNT; i++) {
                int otherIdx = 1 + i;
                // This slot's own index is skipped, so placing an item into the slot it already
                // occupies is not seen as a duplicate.
                if (otherIdx == this.m_150661_()) continue;
                ItemStack other = f_40218_.m_8020_(otherIdx);
                if (!other.m_41619_()
                        && resolved.equals(SpellExtractorMenu.resolveStackToKey(other)))
                    return false;
            }
            return true;
        }
    }
}
