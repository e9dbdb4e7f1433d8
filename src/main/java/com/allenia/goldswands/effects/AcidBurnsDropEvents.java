/*
 * When a living entity that carries ACID_BURNS produces its drops, extra item entities of
 * Items.f_42518_ are added to the event's drop list. The count grows with the effect instance and
 * with a random draw from the entity.
 */
package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidBurnsDropEvents {

	@SubscribeEvent
	public static void onDrops(LivingDropsEvent event) {
		LivingEntity e = event.getEntity();
		if (e.m_9236_().m_5776_()) return;
		MobEffectInstance inst = e.m_21124_(ModEffects.ACID_BURNS.get());
		if (inst == null) return;
		int level = inst.m_19564_() + 1;
		// There are at least level items, plus m_188503_(level + 1) more, and the loop below
		// splits that total into drops.
		int dustCount = level + e.m_217043_().m_188503_(level + 1);
		// Split the drop into stacks of at most 64 items
		while (dustCount > 0) {
			// For example, a total of 150 gives drops of 64, 64 and 22, and a total of zero adds
			// nothing.
			int stack = Math.min(dustCount, 64);
			dustCount -= stack;
			ItemEntity drop = new ItemEntity(e.m_9236_(), e.m_20185_(), e.m_20186_(), e.m_20189_(),
					new ItemStack(Items.f_42518_, stack));
			drop.m_32060_();
			event.getDrops().add(drop);
		}
	}
}
