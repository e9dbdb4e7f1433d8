/*
 * Item that turns a clicked block into another block by a fixed lookup table. On the server it
 * swaps the block, wears the stack down and plays a sound. On the client it only reports the use,
 * so the hand swings without changing the world. Blocks absent from the table are left alone and
 * the use passes on. Its tooltip shows the detailed text only while Shift is held.
 */
package com.allenia.goldswands.items;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Most table entries form closed cycles, such as a 4-step loop and many two-block swaps, so
 * repeated chiseling returns to the start block; the last entry instead leads to a block that has
 * no entry of its own.
 */
public class ChiselItem extends Item {

	/**
	 * Source block to the block it becomes when chiseled.
	 */
	private static final Map<Block, Block> CHISEL_MAP = Map.ofEntries(
		Map.entry(Blocks.f_50069_, Blocks.f_50222_),
		Map.entry(Blocks.f_50062_, Blocks.f_50064_),
		Map.entry(Blocks.f_50064_, Blocks.f_50471_),
		Map.entry(Blocks.f_50471_, Blocks.f_50063_),
		Map.entry(Blocks.f_50063_, Blocks.f_50062_),
		Map.entry(Blocks.f_50394_, Blocks.f_50396_),
		Map.entry(Blocks.f_50396_, Blocks.f_50473_),
		Map.entry(Blocks.f_50473_, Blocks.f_50395_),
		Map.entry(Blocks.f_50395_, Blocks.f_50394_),
		Map.entry(Blocks.f_50222_, Blocks.f_50225_),
		Map.entry(Blocks.f_50225_, Blocks.f_50069_),
		Map.entry(Blocks.f_152550_, Blocks.f_152589_),
		Map.entry(Blocks.f_152589_, Blocks.f_152559_),
		Map.entry(Blocks.f_152559_, Blocks.f_152593_),
		Map.entry(Blocks.f_152593_, Blocks.f_152550_),
		Map.entry(Blocks.f_50334_, Blocks.f_50387_),
		Map.entry(Blocks.f_50387_, Blocks.f_50334_),
		Map.entry(Blocks.f_50228_, Blocks.f_50281_),
		Map.entry(Blocks.f_50281_, Blocks.f_50228_),
		Map.entry(Blocks.f_50122_, Blocks.f_50175_),
		Map.entry(Blocks.f_50175_, Blocks.f_50122_),
		Map.entry(Blocks.f_50259_, Blocks.f_50443_),
		Map.entry(Blocks.f_50443_, Blocks.f_50259_),
		Map.entry(Blocks.f_50730_, Blocks.f_50734_),
		Map.entry(Blocks.f_50734_, Blocks.f_50735_),
		Map.entry(Blocks.f_50735_, Blocks.f_50736_),
		Map.entry(Blocks.f_50736_, Blocks.f_50737_),
		Map.entry(Blocks.f_50737_, Blocks.f_50730_),
		Map.entry(Blocks.f_152504_, Blocks.f_152510_),
		Map.entry(Blocks.f_152510_, Blocks.f_152504_),
		Map.entry(Blocks.f_152503_, Blocks.f_152509_),
		Map.entry(Blocks.f_152509_, Blocks.f_152503_),
		Map.entry(Blocks.f_152502_, Blocks.f_152508_),
		Map.entry(Blocks.f_152508_, Blocks.f_152502_),
		Map.entry(Blocks.f_152501_, Blocks.f_152507_),
		Map.entry(Blocks.f_152507_, Blocks.f_152501_),
		Map.entry(Blocks.f_152571_, Blocks.f_152578_),
		Map.entry(Blocks.f_152578_, Blocks.f_152571_),
		Map.entry(Blocks.f_152573_, Blocks.f_152577_),
		Map.entry(Blocks.f_152577_, Blocks.f_152573_),
		Map.entry(Blocks.f_152572_, Blocks.f_152576_),
		Map.entry(Blocks.f_152576_, Blocks.f_152572_),
		Map.entry(Blocks.f_152574_, Blocks.f_152575_),
		Map.entry(Blocks.f_152575_, Blocks.f_152574_),
		Map.entry(Blocks.f_152580_, Blocks.f_50752_)
	);

	public ChiselItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Level level = context.m_43725_();
		// Lookup uses only the Block, not its state, and the replacement is the target's default
		// state, so properties such as facing on the clicked block are not carried over.
		Block clicked = level.m_8055_(context.m_8083_()).m_60734_();
		if (CHISEL_MAP.containsKey(clicked)) {
			// The world change, durability loss and sound run only on the server; the client goes
			// straight to the shared return.
			if (!level.m_5776_()) {
				level.m_46597_(context.m_8083_(), CHISEL_MAP.get(clicked).m_49966_());
				// One particular source block costs 50 durability; every other table entry costs
				// 1.
				int damage = clicked == Blocks.f_152580_ ? 50 : 1;
				// The break callback is empty, so nothing extra runs when the chisel breaks.
				context.m_43722_().m_41622_(damage, (ServerPlayer) context.m_43723_(), pe -> {
				});
				level.m_247517_(null, context.m_8083_(), SoundEvents.f_12494_, SoundSource.BLOCKS);
			}
			// Gives SUCCESS on the client and CONSUME on the server.
			return InteractionResult.m_19078_(level.m_5776_());
		}
		return InteractionResult.PASS;
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		// Shift held shows the usage tooltip; otherwise a hint to press Shift is shown.
		if (Screen.m_96638_())
			list.add(Component.m_237115_("tooltip.goldswands.chiselitem"));
		else
			list.add(Component.m_237115_("tooltip.goldswands.shift"));
		super.m_7373_(itemstack, world, list, flag);
	}
}
