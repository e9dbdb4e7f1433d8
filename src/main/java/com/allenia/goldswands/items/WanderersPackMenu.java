/*
 * Runs the Wanderer's Pack storage screen by mirroring the pack's stored items in a 27-slot
 * container placed above the player's inventory. The server constructor loads the held pack's
 * saved stacks into the container, then writes the contents back to the pack on every change and
 * once more on close. The client constructor starts empty and reads only the locked slot index.
 * Clicks, number-key swaps and shift-clicks all refuse to move the inventory slot that holds the
 * open pack. The menu stays open only while that same stack is still in the opening hand.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModMenuTypes;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu backing the Wanderer's Pack storage GUI.
 *
 * Layout:
 *   - 27-slot pack inventory at the top (3 rows x 9).
 *   - Standard 36-slot player inventory at the bottom.
 *
 * The pack NBT is updated to match the container contents whenever they change and on close.
 */
public class WanderersPackMenu extends AbstractContainerMenu {

    private final SimpleContainer container;
    /**
     * Empty in the client instance, so save returns at once there.
     */
    private final ItemStack pack;
    private final InteractionHand hand;
    private final int lockedInvSlot; // player inventory slot holding the open pack
    private final Player player;

    /** Client-side constructor: contents arrive via slot sync packets. */
    public WanderersPackMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The client builds an empty pack and a null hand, but it reads the locked slot index from
        // the buffer so that it blocks the same slot as the server.
        this(id, inv, new SimpleContainer(27), ItemStack.f_41583_, null, buf.m_130242_());
    }

    /** Server-side constructor: pack screen only opens while held. */
    public WanderersPackMenu(int id, Inventory inv, InteractionHand hand, int lockedInvSlot) {
        this(id, inv, new SimpleContainer(27),
                inv.f_35978_.m_21120_(hand), hand, lockedInvSlot);
        NonNullList<ItemStack> saved = WanderersPackItem.load(pack);
        for (int i = 0; i < saved.size(); i++) {
            container.m_6836_(i, saved.get(i));
        }
        // The listener is added only after the loop, so loading the saved stacks does not write
        // partial contents back to the pack.
        container.m_19164_(c -> save());
    }

    private WanderersPackMenu(int id, Inventory inv, SimpleContainer container, ItemStack pack, InteractionHand hand, int lockedInvSlot) {
        super(ModMenuTypes.WANDERERS_PACK.get(), id);
        this.container = container;
        this.pack = pack;
        this.hand = hand;
        this.lockedInvSlot = lockedInvSlot;
        this.player = inv.f_35978_;

        container.m_5856_(inv.f_35978_);

        // Pack slots: 3 rows of 9.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Pack slot index is col + row * 9 at 18-pixel spacing. For example, row 1 col 2
                // is index 11 at x 44, y 36. Only stacks that WanderersPackItem.fits accepts may
                // be placed here.
                m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return WanderersPackItem.fits(stack);
                    }
                });
            }
        }
        int invTop = 85;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 become menu slots 27–53. The hotbar below, indices 0–8,
                // becomes menu slots 54–62 at y 143.
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, invTop + row * 18) {
                    @Override
                    public boolean m_8010_(Player p) {
                        return !locked(this);
                    }
                });
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inv, col, 8 + col * 18, invTop + 58) {
                @Override
                public boolean m_8010_(Player p) {
                    return !locked(this);
                }
            });
        }
    }

    /** The pack's own slot in the player inventory cannot be moved while the pack is open. */
    private boolean locked(Slot slot) {
        // Pack slots never match, because their container is the pack container and not the
        // player's inventory.
        return slot.f_40218_ == player.m_150109_() && slot.m_150661_() == lockedInvSlot;
    }

    private void save() {
        if (pack.m_41619_()) return;
        NonNullList<ItemStack> stacks = NonNullList.m_122780_(27, ItemStack.f_41583_);
        for (int i = 0; i < stacks.size(); i++) {
            stacks.set(i, container.m_8020_(i));
        }
        WanderersPackItem.save(pack, stacks);
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player p) {
        // The bounds check lets negative ids, such as clicks outside the window, reach super
        // without indexing the slot list.
        if (slotId >= 0 && slotId < f_38839_.size() && locked(f_38839_.get(slotId))) return;
        // For a swap, button is the target inventory index, so this stops a number key from
        // pulling the pack out of its slot.
        if (type == ClickType.SWAP && button == lockedInvSlot) return; // number key over locked slot
        super.m_150399_(slotId, button, type, p);
    }

    @Override
    public ItemStack m_7648_(Player p, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_() || locked(slot)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Pack slots move to player slots, filled from the end so the hotbar is tried first.
        // Player slots move into pack slots 0–26. A failed move returns the empty stack and
        // changes nothing.
        int packEnd = 27;
        if (index < packEnd) {
            if (!m_38903_(stack, packEnd, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, packEnd, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player p) {
        if (hand == null) return true; // client-side instance: there is no held pack to check
        // This compares object identity, so if the stack is moved or replaced in that hand, the
        // menu closes.
        return p.m_6084_() && p.m_21120_(hand) == pack;
    }

    @Override
    public void m_6877_(Player p) {
        super.m_6877_(p);
        // Runs after super so the last contents are stored even without a container change.
        save();
    }
}
