/*
 * Defines a heavy mace and the server-side smash it performs when its wielder lands a melee hit
 * while falling. The item holds fixed main-hand attribute modifiers, wears one durability per hit,
 * and passes right-click to IronbarkMaceRipple. The nested Events listener catches the hurt event
 * and adds a fall-scaled bonus from smashBonus. It then cancels the player's fall and downward
 * motion, knocks back and stuns living entities near the target, and plays dust and sounds.
 */
package com.allenia.goldswands.items;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.allenia.goldswands.effects.ModEffects;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Ironbark Mace: dense hardwood shod in a hammerhead. Heavy swing plus a cooldown ripple
 * on use and a ground slam when striking an enemy after a fall.
 */
public class IronbarkMaceItem extends Item {
    /**
     * Reusing the vanilla base-attack UUIDs lets the tooltip fold in the player's base values and
     * show totals: 1 + 5 = 6 damage, and 4 - 3.4 = 0.6 attacks per second.
     */
    private static final UUID DAMAGE_ID = net.minecraft.world.item.Item.BASE_ATTACK_DAMAGE_UUID;
    private static final UUID SPEED_ID = net.minecraft.world.item.Item.BASE_ATTACK_SPEED_UUID;
    /** Stun applied by the slam (2 seconds). */
    private static final int STUN_TICKS = 40;
    /**
     * The modifiers are built once in the constructor and shared, unchanged, by every stack of
     * this item.
     */
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public IronbarkMaceItem() {
        super(new Properties().durability(500));
        this.modifiers = ImmutableMultimap.of(
                Attributes.ATTACK_DAMAGE, new AttributeModifier(DAMAGE_ID, "Weapon modifier", 5.0, AttributeModifier.Operation.ADDITION),
                Attributes.ATTACK_SPEED, new AttributeModifier(SPEED_ID, "Weapon modifier", -3.4, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        // Only the main hand gets the weapon stats. In any other slot the mace contributes the
        // default modifiers.
        return slot == EquipmentSlot.MAINHAND ? this.modifiers : super.getAttributeModifiers(slot);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Off-hand use passes, so the item in the other hand can act instead.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        // The ripple runs only on the server. The client just reports success so the swing
        // animation plays.
        if (player instanceof ServerPlayer sp) IronbarkMaceRipple.ripple(sp);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each hit costs one durability, and the callback plays the main-hand break effect when
        // the mace runs out.
        stack.hurtAndBreak(1, attacker, e -> e.broadcastBreakEvent(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public int getEnchantmentValue() {
        // This is enchantability: higher values give better enchanting-table offers.
        return 15;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Only Ironbark ingots repair it on an anvil.
        return repair.is(ModItems.IRONBARK_INGOT.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.goldswands.ironbark_mace.desc").withStyle(ChatFormatting.GRAY));
    }

    /** Smash bonus: 4 damage per block up to the 3-block mark, 2 to 8 blocks, 1 beyond. */
    static float smashBonus(float fall) {
        // The pieces meet at the joins: 3 blocks give 12 and 8 give 22. So 2 blocks give 8, 5 give
        // 16 and 10 give 24.
        if (fall <= 3f) return 4f * fall;
        if (fall <= 8f) return 12f + 2f * (fall - 3f);
        return 22f + (fall - 8f);
    }

    /**
     * Registered on the default Forge bus, so it sees every hurt event, not only hits made through
     * the item.
     */
    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class Events {
        private Events() {}

        /**
         * HIGH priority runs ahead of normal-priority listeners, so they already see the boosted
         * amount.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onHurt(LivingHurtEvent event) {
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
            if (event.getSource().getDirectEntity() != player) return; // not a projectile
            // The main hand is checked when the hit lands, so the bonus needs the mace held at
            // impact.
            if (!(player.getMainHandItem().getItem() instanceof IronbarkMaceItem)) return;
            float fall = player.fallDistance;
            // Falls of 1.5 blocks or less, and elytra gliding, do not trigger the smash.
            if (fall <= 1.5f || player.isFallFlying()) return;
            LivingEntity target = event.getEntity();
            ServerLevel level = player.serverLevel();

            // Raises the hit before armor is applied. For example, a 5-block fall adds 16.
            event.setAmount(event.getAmount() + smashBonus(fall));
            // Fall consumed — the player does not also take fall damage.
            player.resetFallDistance();
            // Halt the descent.
            player.setDeltaMovement(player.getDeltaMovement().x, 0.01, player.getDeltaMovement().z);
            // hasImpulse makes the changed velocity reach the client.
            player.hasImpulse = true;

            // Quakes with the fall: the bigger the drop, the harder the shockwave knocks.
            double power = fall > 5f ? 2.0 : 1.0;
            // Candidates come from a box grown by 3.5 around the target. The wielder, the target
            // and the wielder's own tamed animals are left out.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(3.5),
                    e -> e != player && e != target && e.isAlive() && !(e instanceof TamableAnimal t && t.isOwnedBy(player)))) {
                double dist = e.distanceTo(target);
                // Box corners reach past 3.5, so true distance trims the set back to a round
                // range.
                if (dist > 3.5) continue;
                Vec3 away = e.position().subtract(target.position()).multiply(1, 0, 1);
                // An entity at exactly the target's position is pushed along +X, because a zero
                // vector cannot be normalized.
                if (away.lengthSqr() < 1.0E-4) away = new Vec3(1, 0, 0);
                // Force falls off with distance and scales with knockback resistance. At 1.5
                // blocks after a 6-block fall it is (3.5-1.5)*0.7*2*1 = 2.8, and full resistance
                // gives 0.
                double k = (3.5 - dist) * 0.7 * power * (1.0 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
                // Lift is 0.35 of the horizontal force, 0.98 in that example.
                e.push(away.normalize().x * k, 0.7 * k * 0.5, away.normalize().z * k);
                e.hasImpulse = true;
                // Each nearby entity is also stunned for 40 ticks, credited to the player, with
                // particles shown and no icon.
                e.addEffect(new MobEffectInstance(ModEffects.STUNNED.get(), STUN_TICKS, 0, false, true, false), player);
            }

            // Stuns whatever was under the hammerhead.
            target.addEffect(new MobEffectInstance(ModEffects.STUNNED.get(), STUN_TICKS, 0, false, true, false), player);

            // Shockwave: block dust when there is ground under the target to throw up.
            BlockState ground = level.getBlockState(target.blockPosition().below());
            // The dust uses the block below the target's feet. Over air no particles are sent.
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        target.getX(), target.getY(), target.getZ(), 60, 1.2, 0.1, 1.2, 0.2);
            }
            // Falls over 5 blocks play the anvil lower, matching the doubled knockback.
            level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1f, fall > 5f ? 0.5f : 0.8f);
            level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.4f, 1.4f);
        }
    }
}
