/*
 * Lets an amulet wearer eat one food item at a time, checked on each server player's end-of-tick
 * at a staggered cadence and only for players who are not in creative and have hunger room.
 * onPlayerTick scans two inventory sections and the contents of any bag of holding found there. It
 * asks regularFood whether each stack qualifies and value how good it is, and keeps the best food
 * whose hunger fits the remaining room. One copy is then taken from its source and eaten, and any
 * leftover goes back to the inventory. Nothing is kept between calls.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.BagOfHoldingItem;
import com.allenia.goldswands.items.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BowlFoodItem;
import net.minecraft.world.item.HoneyBottleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Auto-Feed Amulet. Every ten ticks, if the wearer has hunger room, eat the most valuable plain food that fits.
 * "Most valuable" = hunger restored first, saturation as the tie-breaker.
 * <ul>
 *   <li>Only plain foods count: no effects, nothing that can always be eaten, and only the vanilla food item
 *       classes.</li>
 *   <li>One item is eaten per check; whatever it leaves behind (bowl, bottle) goes back into the inventory.</li>
 *   <li>Food inside a bag of holding in the inventory counts too.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AutoFeedAmulet {
	private AutoFeedAmulet() {}

	/** Tick cadence: runs every tenth tick. */
	private static final int CHECK_TICKS = 10;
	/** Full food bar. */
	private static final int FULL = 20;

	/**
	 * The plain food this stack provides, or null. The exact-class check keeps out every food item with its own
	 * item class and eating behaviour.
	 */
	@Nullable
	private static FoodProperties regularFood(ItemStack stack, ServerPlayer player) {
		if(stack.m_41619_() || !stack.m_41614_())
			return null;
		Class<?> itemClass = stack.m_41720_().getClass();
		// Exact class comparison rather than instanceof rejects every subclass of these four item
		// classes, even when it is food.
		if(itemClass != Item.class && itemClass != BowlFoodItem.class && itemClass != ItemNameBlockItem.class
				&& itemClass != HoneyBottleItem.class)
			return null;
		FoodProperties food = stack.getFoodProperties(player);
		return food != null && !food.m_38747_() && food.m_38749_().isEmpty() ? food : null;
	}

	/** Food quality: hunger points, plus a tenth of the saturation modifier. */
	private static double value(FoodProperties food) {
		// Example: 6 hunger with modifier 0.6 scores 6.06 and beats 5 hunger with any modifier
		// under 10, so hunger decides and saturation only breaks ties.
		return food.m_38744_() + food.m_38745_() / 10.0;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if(event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		// The sum of the two values must be a multiple of CHECK_TICKS, so 37 + 3 = 40 checks now
		// while 38 + 3 = 41 waits.
		if((player.f_19797_ + player.m_19879_()) % CHECK_TICKS != 0 || !player.m_6084_() || player.m_5833_())
			return;
		// creative players and players with a full bar don't need feeding
		if(player.m_150110_().f_35937_ || !player.m_36324_().m_38721_())
			return;
		// only the wearer auto-eats
		if(!AmuletSlot.isWearing(player, ModItems.AUTO_FEED_AMULET.get()))
			return;

		// With 14 of 20 filled, room is 6: a 6-hunger food qualifies, an 8-hunger one is skipped
		// even if it scores higher.
		int room = FULL - player.m_36324_().m_38702_();
		Inventory inv = player.m_150109_();
		ItemStack best = ItemStack.f_41583_;
		ItemStack bestBag = ItemStack.f_41583_;
		// Starts at -1 so the first qualifying food with a score of 0 or more is taken.
		double bestValue = -1;
		// Best stack that *fits* into the remaining hunger room, not the best stack outright.
		for(List<ItemStack> section : List.of(inv.f_35974_, inv.f_35976_))
			for(ItemStack stack : section)
				if(stack.m_41720_() instanceof BagOfHoldingItem) {
					// Bag contents are scored like loose stacks; the strict comparison keeps the
					// earliest of equally valued foods across the whole scan.
					for(ItemStack inside : BagOfHoldingItem.contentsOf(stack)) {
						FoodProperties food = regularFood(inside, player);
						if(food != null && food.m_38744_() <= room && value(food) > bestValue) {
							best = inside;
							bestBag = stack;
							bestValue = value(food);
						}
					}
				} else {
					FoodProperties food = regularFood(stack, player);
					if(food != null && food.m_38744_() <= room && value(food) > bestValue) {
						best = stack;
						// Clearing bestBag when a loose stack wins stops an earlier bag winner
						// from being charged for this stack.
						bestBag = ItemStack.f_41583_;
						bestValue = value(food);
					}
				}
		if(best.m_41619_())
			return;
		// eat a single copy of the chosen item, and take one from where it was found
		ItemStack bite = best.m_255036_(1);
		// A loose stack shrinks in place; a bag winner is removed through takeOneLike, and if that
		// reports failure the method returns before anything is eaten.
		if(bestBag.m_41619_())
			best.m_41774_(1);
		else if(!BagOfHoldingItem.takeOneLike(bestBag, best))
			return;
		// Whatever eating the single copy leaves behind is inserted into the inventory.
		ItemStack left = bite.m_41671_(player.m_9236_(), player);
		if(!left.m_41619_())
			inv.m_150079_(left);
		inv.m_6596_();
	}
}
