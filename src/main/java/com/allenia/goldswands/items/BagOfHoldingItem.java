/*
 * Implements a bundle-like container item whose contents live in the stack's tag as a list of
 * entries, each a one-item snapshot plus an int holding the real count, so a stored count can
 * exceed a stack's size. Inventory clicks, right-click use, the public helpers and the tooltip all
 * go through add, removeOne and getContents. These keep the most recently added or merged entry at
 * the front, so removal is last-in, first-out. Capacity is by weight: each item weighs 64 divided
 * by its max stack size, nested bags weigh 4 plus their contents, and the total stays within
 * MAX_WEIGHT. The Items key is removed whenever the list empties.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.BundleTooltip;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class BagOfHoldingItem extends Item {
   private static final String TAG_ITEMS = "Items";
   private static final String TAG_REAL_COUNT = "GoldswandsCount";
   private static final int WEIGHT_BASIS = 64;
   /**
    * Equal to Integer.MAX_VALUE; the bar width divides by this same value.
    */
   public static final int MAX_WEIGHT = 2147483647;
   private static final int BAG_IN_BAG_WEIGHT = 4;

   public BagOfHoldingItem(Properties props) {
      super(props);
   }

   /**
    * Decodes one stored entry: the snapshot restores the item and its tags, then the count comes
    * from the real counter when present. Entries without the counter keep the snapshot's own
    * count, so a byte Count of -56 comes back as 200.
    */
   public static ItemStack readEntry(CompoundTag tag) {
      ItemStack stack = ItemStack.m_41712_(tag);
      if (tag.m_128441_("GoldswandsCount")) {
         stack.m_41764_(tag.m_128451_("GoldswandsCount"));
      } else {
         // Without a real counter, a negative byte Count is read back as its unsigned low byte.
         int raw = tag.m_128445_("Count");
         if (raw < 0) {
            stack.m_41764_(raw & 0xFF);
         }
      }
      return stack;
   }

   // The real size goes into our own int tag; the stored snapshot itself keeps a Count of 1.
   private static CompoundTag writeEntry(ItemStack stack, int count) {
      // Works on a one-item copy, so the caller's stack keeps its count.
      CompoundTag tag = stack.m_255036_(1).m_41739_(new CompoundTag());
      tag.m_128405_("GoldswandsCount", count);
      return tag;
   }

   /**
    * Sums the real counts of all entries as a long.
    */
   public static long totalItemCount(ItemStack bag) {
      return getContents(bag).mapToLong(ItemStack::m_41613_).sum();
   }

   /**
    * Handles right-clicking a slot while holding the bag; the slot's own item is the variable
    * named carried. An empty slot receives the front entry, and whatever the slot refuses goes
    * back in through add. A slot holding an item that may go into containers gives up as many as
    * the weight room allows. Returns true for every right-click with a single bag, even when
    * nothing moved.
    */
   @Override
   public boolean m_142207_(ItemStack stack, Slot destination, ClickAction action, Player player) {
      if (stack.m_41613_() != 1 || action != ClickAction.SECONDARY) {
         return false;
      }
      ItemStack carried = destination.m_7993_();
      if (carried.m_41619_()) {
         playRemoveOneSound(player);
         removeOne(stack).ifPresent(removed -> add(stack, destination.m_150659_(removed)));
      } else if (carried.m_41720_().m_142095_()) {
         // Take from the slot only as many as fit by weight.
         int room = (MAX_WEIGHT - getContentWeight(stack)) / getWeight(carried);
         // The slot hands over at most room items, and add reports how many it actually stored.
         int moved = add(stack, destination.m_150647_(carried.m_41613_(), room, player));
         if (moved > 0) {
            playInsertSound(player);
         }
      }
      return true;
   }

   /**
    * Handles right-clicking the bag in a slot while the cursor holds a stack, and only when the
    * slot allows this player to modify it. With an empty cursor the front entry goes onto the
    * cursor; otherwise the cursor stack is added and shrunk by the amount accepted. Any other
    * click falls through to normal handling.
    */
   @Override
   public boolean m_142305_(ItemStack stack, ItemStack carried, Slot destination, ClickAction action, Player player, SlotAccess carriedAccess) {
      if (stack.m_41613_() != 1) {
         return false;
      }
      if (action == ClickAction.SECONDARY && destination.m_150651_(player)) {
         if (carried.m_41619_()) {
            removeOne(stack).ifPresent(removed -> {
               playRemoveOneSound(player);
               carriedAccess.m_142104_(removed);
            });
         } else {
            int moved = add(stack, carried);
            if (moved > 0) {
               playInsertSound(player);
               // Shrinking only after add leaves any part that didn't fit on the cursor.
               carried.m_41774_(moved);
            }
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Right-click use empties the whole bag and fails when the bag has no Items key; on success the
    * result is sided by whether the level is client-side.
    */
   @Override
   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      if (dropContents(stack, player)) {
         playDropContentsSound(player);
         player.m_36246_(Stats.f_12982_.m_12902_(this));
         return InteractionResultHolder.m_19092_(stack, level.m_5776_());
      } else {
         return InteractionResultHolder.m_19100_(stack);
      }
   }

   @Override
   public boolean m_142522_(ItemStack bag) {
      return getContentWeight(bag) > 0;
   }

   /**
    * Width is 1 + 12 × weight / MAX_WEIGHT in long arithmetic, capped at 13. A weight of 64 still
    * gives width 1, and MAX_WEIGHT gives 13.
    */
   @Override
   public int m_142158_(ItemStack bag) {
      return Math.min(1 + (int)(12L * (long)getContentWeight(bag) / 2147483647L), 13);
   }

   /**
    * Packs red 0.4, green 0.4 and blue 1.0 into one RGB int, computed once.
    */
   private static final int BAR_COLOR = Mth.m_14159_(0.4F, 0.4F, 1.0F);

   @Override
   public int m_142159_(ItemStack bag) {
      return BAR_COLOR;
   }

   /**
    * Returns how many items of stack were stored without shrinking stack; callers shrink or re-add
    * the rest themselves. Empty stacks and items that refuse container storage add nothing.
    */
   private static int add(ItemStack bag, ItemStack stack) {
      if (stack.m_41619_() || !stack.m_41720_().m_142095_()) {
         return 0;
      }

      CompoundTag tag = bag.m_41784_();
      if (!tag.m_128441_("Items")) {
         tag.m_128365_("Items", new ListTag());
      }
      int currentWeight = getContentWeight(bag);
      int perItem = getWeight(stack);
      // Partial stacks fit as much as they can rather than all-or-nothing.
      int amount = Math.min(stack.m_41613_(), (MAX_WEIGHT - currentWeight) / perItem);
      if (amount == 0) {
         return 0;
      }

      ListTag items = tag.m_128437_("Items", 10);
      Optional<CompoundTag> existing = getMatchingItem(stack, items);
      if (existing.isPresent()) {
         // Merge into the existing entry's real counter and move it to the front.
         CompoundTag existingTag = existing.get();
         ItemStack existingStack = readEntry(existingTag);
         // Removing the entry and reinserting it at index 0 puts the last touched entry where
         // removeOne takes from.
         items.remove(existingTag);
         items.add(0, writeEntry(existingStack, existingStack.m_41613_() + amount));
      } else {
         items.add(0, writeEntry(stack, amount));
      }

      return amount;
   }

   /**
    * A match needs the same item and tags as the decoded entry; the count is ignored.
    */
   private static Optional<CompoundTag> getMatchingItem(ItemStack stack, ListTag items) {
      // Bundles and bags are never merged with an existing entry.
      return !stack.m_150930_(Items.f_151058_) && !(stack.m_41720_() instanceof BagOfHoldingItem)
         ? items.stream()
            .filter(CompoundTag.class::isInstance)
            .map(CompoundTag.class::cast)
            .filter(entry -> ItemStack.m_150942_(readEntry(entry), stack))
            .findFirst()
         : Optional.empty();
   }

   /**
    * Per-item weight used for room checks: a 64-size stack weighs 1, a 16-size stack 4, an
    * unstackable item 64. Bags and bundles weigh BAG_IN_BAG_WEIGHT plus what they hold, so
    * capacity counts nested contents.
    */
   private static int getWeight(ItemStack stack) {
      if (!stack.m_150930_(Items.f_151058_) && !(stack.m_41720_() instanceof BagOfHoldingItem)) {
         // Bee nests and hives holding bees weigh as much as a full stack.
         if ((stack.m_150930_(Items.f_42786_) || stack.m_150930_(Items.f_42785_)) && stack.m_41782_()) {
            CompoundTag beEntityTag = BlockItem.m_186336_(stack);
            if (beEntityTag != null && !beEntityTag.m_128437_("Bees", 10).isEmpty()) {
               return WEIGHT_BASIS;
            }
         }
         // Weight scales inversely with the max stack size.
         return WEIGHT_BASIS / stack.m_41741_();
      }
      return BAG_IN_BAG_WEIGHT + getContentWeight(stack);
   }

   /**
    * 100 cobblestone at weight 1 plus 2 ender pearls at weight 4 gives 108.
    */
   private static int getContentWeight(ItemStack stack) {
      return getContents(stack).mapToInt(content -> getWeight(content) * content.m_41613_()).sum();
   }

   /**
    * Takes from the front entry, at most one max stack, and writes the remainder back at index 0.
    * With 150 stored of a 64-size item it returns 64 and leaves 86.
    */
   private static Optional<ItemStack> removeOne(ItemStack bag) {
      CompoundTag tag = bag.m_41784_();
      if (!tag.m_128441_("Items")) {
         return Optional.empty();
      }

      ListTag items = tag.m_128437_("Items", 10);
      if (items.isEmpty()) {
         return Optional.empty();
      }

      CompoundTag first = items.m_128728_(0);
      ItemStack stored = readEntry(first);
      int taken = Math.min(stored.m_41613_(), stored.m_41741_());
      ItemStack result = stored.m_255036_(taken);
      items.remove(0);
      if (stored.m_41613_() > taken) {
         items.add(0, writeEntry(stored, stored.m_41613_() - taken));
      }

      // Dropping the empty key keeps use() from treating an emptied bag as having contents.
      if (items.isEmpty()) {
         bag.m_41749_("Items");
      }

      return Optional.of(result);
   }

   // Moves one stack out of the bag: on the player's own screen into the main inventory, otherwise into the inventory on the other side of the menu.
   public static boolean dumpOneStack(AbstractContainerMenu menu, Slot bagSlot, Player player) {
      // Acts only on a single bag in bagSlot and returns true only if some items left the bag.
      ItemStack bag = bagSlot.m_7993_();
      if (!(bag.m_41720_() instanceof BagOfHoldingItem) || bag.m_41613_() != 1) {
         return false;
      }
      Optional<ItemStack> removed = removeOne(bag);
      if (removed.isEmpty()) {
         return false;
      }
      ItemStack remaining = removed.get();
      int before = remaining.m_41613_();
      boolean ownScreen = menu instanceof InventoryMenu;
      // Off the player's own screen, targets are the slots on the other side of the menu from the
      // bag.
      boolean bagFromPlayer = bagSlot.f_40218_ == player.m_150109_();
      List<Slot> targets = new ArrayList<>();
      for (Slot slot : menu.f_38839_) {
         // Skips the bag's own slot and crafting result slots.
         if (slot == bagSlot || slot instanceof ResultSlot) {
            continue;
         }
         boolean fromPlayer = slot.f_40218_ == player.m_150109_();
         // On the player's own screen only the first 36 player inventory slots are targets.
         boolean ok = ownScreen ? (fromPlayer && slot.m_150661_() < 36) : fromPlayer != bagFromPlayer;
         if (ok) {
            targets.add(slot);
         }
      }
      // Top up matching stacks before opening fresh slots, like a shift-click.
      for (Slot slot : targets) {
         if (remaining.m_41619_()) {
            break;
         }
         if (slot.m_6657_() && ItemStack.m_150942_(slot.m_7993_(), remaining)) {
            remaining = slot.m_150659_(remaining);
         }
      }
      for (Slot slot : targets) {
         if (remaining.m_41619_()) {
            break;
         }
         if (!slot.m_6657_()) {
            remaining = slot.m_150659_(remaining);
         }
      }
      // Comparing counts rather than emptiness also treats a partial move as success.
      boolean moved = remaining.m_41613_() != before;
      // Whatever didn't fit goes back into the bag.
      if (!remaining.m_41619_()) {
         // The leftover is re-added at the front, so the next dump tries the same item again.
         add(bag, remaining);
      }
      // Marks the bag slot changed so the edited tag is picked up.
      bagSlot.m_6654_();
      if (moved) {
         // Pitch varies randomly between 0.8 and 1.2.
         player.m_5496_(SoundEvents.f_184216_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
      }
      return moved;
   }

   /**
    * Decoded copies carry real counts, so a stack may exceed its max stack size.
    */
   public static List<ItemStack> contentsOf(ItemStack bag) {
      return getContents(bag).toList();
   }

   // Remove exactly one item identical to 'like'.
   public static boolean takeOneLike(ItemStack bag, ItemStack like) {
      // A null tag means nothing was ever stored; a tag without Items reads as an empty list, so
      // the loop doesn't run.
      CompoundTag tag = bag.m_41783_();
      if (tag == null) {
         return false;
      }
      ListTag items = tag.m_128437_("Items", 10);
      for (int i = 0; i < items.size(); i++) {
         ItemStack stored = readEntry(items.m_128728_(i));
         // The first match wins, which is the most recently added such entry.
         if (ItemStack.m_150942_(stored, like)) {
            if (stored.m_41613_() > 1) {
               items.set(i, writeEntry(stored, stored.m_41613_() - 1));
            } else {
               items.remove(i);
            }
            if (items.isEmpty()) {
               bag.m_41749_("Items");
            }
            return true;
         }
      }
      return false;
   }

   // Take at most max (and at most one max stack) of the first stored item matching 'like', preferring an exact match.
   public static ItemStack takeUpToLike(ItemStack bag, ItemStack like, int max) {
      CompoundTag tag = bag.m_41783_();
      if (tag == null) {
         return ItemStack.f_41583_;
      }
      ListTag items = tag.m_128437_("Items", 10);
      // Pass 0 insists on the same item and tags; pass 1, reached only if nothing matched exactly, needs just the same item.
      int found = -1;
      for (int pass = 0; pass < 2 && found < 0; pass++) {
         for (int i = 0; i < items.size(); i++) {
            ItemStack stored = readEntry(items.m_128728_(i));
            boolean match = pass == 0 ? ItemStack.m_150942_(stored, like) : ItemStack.m_41656_(stored, like);
            if (match) {
               found = i;
               break;
            }
         }
      }
      if (found < 0) {
         return ItemStack.f_41583_;
      }
      ItemStack stored = readEntry(items.m_128728_(found));
      // With max 100 and 200 stored of a 64-size item it takes 64 and leaves 136; with max 10 and
      // 5 stored it takes 5 and removes the entry.
      int taken = Math.min(Math.min(max, stored.m_41741_()), stored.m_41613_());
      if (stored.m_41613_() > taken) {
         items.set(found, writeEntry(stored, stored.m_41613_() - taken));
      } else {
         items.remove(found);
      }
      if (items.isEmpty()) {
         bag.m_41749_("Items");
      }
      return stored.m_255036_(taken);
   }

   // Adds as much of the stack as fits; returns whether all of it fit.
   public static boolean insert(ItemStack bag, ItemStack stack) {
      // Because add never shrinks stack, an empty stack stores 0 of 0 and returns true.
      int moved = add(bag, stack);
      return moved == stack.m_41613_();
   }

   /**
    * Returns true whenever an Items key exists. Only a server player actually drops items, but the
    * key is cleared on both sides, so both sides see the bag as empty.
    */
   private static boolean dropContents(ItemStack stack, Player player) {
      CompoundTag tag = stack.m_41784_();
      if (!tag.m_128441_("Items")) {
         return false;
      }

      if (player instanceof ServerPlayer) {
         ListTag items = tag.m_128437_("Items", 10);

         for (int i = 0; i < items.size(); i++) {
            ItemStack itemStack = readEntry(items.m_128728_(i));
            int remaining = itemStack.m_41613_();
            // Drop in chunks of at most one max stack each.
            while (remaining > 0) {
               // 150 of a 64-size item drops as 64, 64 and 22.
               int chunk = Math.min(remaining, itemStack.m_41741_());
               player.m_36176_(itemStack.m_255036_(chunk), true);
               remaining -= chunk;
            }
         }
      }

      stack.m_41749_("Items");
      return true;
   }

   /**
    * Lazy stream of decoded entries; an untagged bag yields nothing.
    */
   private static Stream<ItemStack> getContents(ItemStack stack) {
      CompoundTag tag = stack.m_41783_();
      if (tag == null) {
         return Stream.empty();
      } else {
         ListTag items = tag.m_128437_("Items", 10);
         return items.stream().map(CompoundTag.class::cast).map(BagOfHoldingItem::readEntry);
      }
   }

   /**
    * Reuses the bundle tooltip with the decoded items and the total weight.
    */
   public Optional<TooltipComponent> m_142422_(ItemStack stack) {
      NonNullList<ItemStack> items = NonNullList.m_122779_();
      getContents(stack).forEach(items::add);
      return Optional.of(new BundleTooltip(items, getContentWeight(stack)));
   }

   @Override
   public void m_142023_(ItemEntity entity) {
      ItemUtils.m_150952_(entity, getContents(entity.m_32055_()).flatMap(BagOfHoldingItem::splitStacks));
   }

   // Splits a decoded entry into parts of at most one max stack each.
   private static Stream<ItemStack> splitStacks(ItemStack stack) {
      List<ItemStack> parts = new ArrayList<>();
      for (int left = stack.m_41613_(); left > 0; left -= stack.m_41741_()) {
         parts.add(stack.m_255036_(Math.min(left, stack.m_41741_())));
      }
      return parts.stream();
   }

   /**
    * Same random pitch range as the other sounds, 0.8 to 1.2.
    */
   private void playRemoveOneSound(Entity entity) {
      entity.m_5496_(SoundEvents.f_184216_, 0.8F, 0.8F + entity.m_9236_().m_213780_().m_188501_() * 0.4F);
   }

   private void playInsertSound(Entity entity) {
      entity.m_5496_(SoundEvents.f_184215_, 0.8F, 0.8F + entity.m_9236_().m_213780_().m_188501_() * 0.4F);
   }

   private void playDropContentsSound(Entity entity) {
      entity.m_5496_(SoundEvents.f_184214_, 0.8F, 0.8F + entity.m_9236_().m_213780_().m_188501_() * 0.4F);
   }
}
