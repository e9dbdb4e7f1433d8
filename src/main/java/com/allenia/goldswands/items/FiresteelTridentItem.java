/*
 * A throwable trident that sets struck targets alight for IGNITE_SECONDS and carries a fixed
 * main-hand attack bonus. Use starts in m_7203_ and finishes in m_5551_. On release an unenchanted
 * trident throws a ThrownFiresteelTrident, while one with a positive EnchantmentHelper.m_44932_
 * level launches the player instead. The client gets a lazily built custom renderer, and repairs
 * accept only the firesteel ingot.
 */
package com.allenia.goldswands.items;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.allenia.goldswands.client.renderer.FiresteelTridentItemRenderer;
import com.allenia.goldswands.entity.ThrownFiresteelTrident;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class FiresteelTridentItem extends TridentItem {
	private static final int IGNITE_SECONDS = 8;
	/**
	 * These are ADDITION modifiers applied on top of the holder's base attribute values, and
	 * m_7167_ returns them only for the main hand. They reuse the inherited ids f_41374_ and
	 * f_41375_.
	 */
	private final Multimap<Attribute, AttributeModifier> modifiers = ImmutableMultimap.of(
			Attributes.f_22281_,
			new AttributeModifier(f_41374_, "Tool modifier", 12.5, AttributeModifier.Operation.ADDITION),
			Attributes.f_22283_,
			new AttributeModifier(f_41375_, "Tool modifier", -2.9, AttributeModifier.Operation.ADDITION));

	public FiresteelTridentItem() {
		super(new Properties().m_41503_(375).m_41486_());
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
		return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// Ignition is applied before the inherited hit handling runs, on whichever side this is
		// called.
		target.m_20254_(IGNITE_SECONDS);
		return super.m_7579_(stack, target, attacker);
	}

	@Override
	@SuppressWarnings("null")
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Charging is refused when one more point of damage would reach the limit. With a limit of
		// 375, a stack at damage 374 fails here, because the throw in m_5551_ costs exactly one
		// point.
		if (stack.m_41773_() >= stack.m_41776_() - 1) {
			return InteractionResultHolder.m_19100_(stack);
		}
		// A stack with a positive m_44932_ level can only start charging while player.m_20077_()
		// is true, the same condition that m_5551_ checks again on release.
		if (EnchantmentHelper.m_44932_(stack) > 0 && !player.m_20077_()) {
			return InteractionResultHolder.m_19100_(stack);
		}
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(stack);
	}

	@Override
	@SuppressWarnings("null")
	public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		if (!(entity instanceof Player player)) return;
		// At least 10 ticks of charging are required: m_8105_ minus the remaining time is the
		// number of ticks held, so a release after 9 ticks does nothing.
		if (m_8105_(stack) - timeLeft < 10) return;

		int riptide = EnchantmentHelper.m_44932_(stack);
		if (riptide > 0 && !player.m_20077_()) return;

		// Damage, spawning and inventory removal run only off the client. The stat and the launch
		// below run on both sides.
		if (!level.m_5776_()) {
			stack.m_41622_(1, player, owner -> owner.m_21190_(entity.m_7655_()));
			if (riptide == 0) {
				ThrownFiresteelTrident trident = new ThrownFiresteelTrident(level, player, stack);
				trident.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.5F, 1.0F);
				// Creative throwers get a projectile restricted to creative pickup, and they keep
				// the stack because the removal below is skipped for them.
				if (player.m_150110_().f_35937_) {
					trident.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
				}
				level.m_7967_(trident);
				level.m_6269_(null, trident, SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.0F);
				if (!player.m_150110_().f_35937_) {
					player.m_150109_().m_36057_(stack);
				}
			}
		}
		player.m_36246_(Stats.f_12982_.m_12902_(this));

		if (riptide > 0) {
			float yRot = player.m_146908_();
			float xRot = player.m_146909_();
			// These lines build the look direction from yaw and pitch in degrees. For example, yaw
			// 0 and pitch 0 give (0, 0, 1), so len is about 1 and the later division only corrects
			// rounding.
			float x = -Mth.m_14031_(yRot * ((float) Math.PI / 180F)) * Mth.m_14089_(xRot * ((float) Math.PI / 180F));
			float y = -Mth.m_14031_(xRot * ((float) Math.PI / 180F));
			float z = Mth.m_14089_(yRot * ((float) Math.PI / 180F)) * Mth.m_14089_(xRot * ((float) Math.PI / 180F));
			float len = Mth.m_14116_(x * x + y * y + z * z);
			// Launch speed grows with the level: level 1 gives 3 * 2/4 = 1.5, level 2 gives 2.25
			// and level 3 gives 3.0.
			float power = 3.0F * ((1.0F + riptide) / 4.0F);
			player.m_5997_(x * power / len, y * power / len, z * power / len);
			player.m_204079_(20);
			// A player starting on the ground is first moved 1.2 up so the launch begins clear of
			// it.
			if (player.m_20096_()) player.m_6478_(MoverType.SELF, new Vec3(0.0, 1.2F, 0.0));
			// Every level of 3 or more shares the strongest sound.
			SoundEvent sound = riptide >= 3 ? SoundEvents.f_12519_
					: riptide == 2 ? SoundEvents.f_12518_ : SoundEvents.f_12517_;
			level.m_6269_(null, player, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
		}
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			private BlockEntityWithoutLevelRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// The renderer is created on the first request and reused for every later call.
				if (renderer == null) renderer = new FiresteelTridentItemRenderer();
				return renderer;
			}
		});
	}

	@Override
	public boolean m_6832_(ItemStack stack, ItemStack repair) {
		return repair.m_150930_(ModItems.FIRESTEEL_INGOT.get());
	}
}
