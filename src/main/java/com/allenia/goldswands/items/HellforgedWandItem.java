/*
 * Trades health for mana. Each use first passes WandCooldown. On the server it then hits the
 * wielder with the wand's own damage type, adds MANA_GAIN mana only if m_21224_() is false after
 * the hit, shows particles and a sound, and wears the wand down. The cast time is recorded
 * afterwards, and HellforgedWandEvents reacts to deaths or totem saves caused by this damage type.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Hellforged Wand: self-inflicted damage in exchange for mana.
 *
 * <p>Every cast deals the wielder {@link #SELF_DAMAGE} and, if they survive, restores
 * {@link #MANA_GAIN} mana. The self-damage goes through the normal damage pipeline, so it
 * can kill.
 *
 * <p>Self-damage uses the {@code hellforged_wand} damage type, which carries no attacker.
 */
public class HellforgedWandItem extends Item {

    /** The {@code hellforged_wand} damage type used for the wand's self-hit. */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("goldswands", "hellforged_wand"));

    /** Self-damage dealt per cast. */
    private static final float SELF_DAMAGE = 5.0F;
    /** Mana restored on a cast the wielder survives. */
    private static final int MANA_GAIN = 10;
    /**
     * The minimum gap between casts, in ticks, checked by WandCooldown against level.m_46467_().
     */
    private static final int COOLDOWN_TICKS = 20;

    /** The wand's damage source, applied on the self-hit. */
    public static DamageSource damageSource(Level level) {
        // Looks up DAMAGE_TYPE in the level's registry on every call and wraps it with no source
        // entity, so listeners can identify this damage only by its type.
        return new DamageSource(level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DAMAGE_TYPE));
    }

    public HellforgedWandItem() {
        super(new Item.Properties().m_41487_(1).m_41503_(150));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        long now = level.m_46467_();
        // The cooldown check comes before any damage, so a use during the 20-tick window costs
        // nothing.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.m_5776_()) {
            // Pay first, then receive: if the self-hit is fatal, no mana is granted.
            player.m_6469_(damageSource(level), SELF_DAMAGE);

            if (!player.m_21224_()) {
                player.getCapability(ManaCapabilityProvider.MANA).ifPresent((IManaCapability cap) -> {
                    // The new total is the current mana plus MANA_GAIN, set through setTotalMana;
                    // this method applies no cap.
                    cap.setTotalMana(cap.getMana() + MANA_GAIN);
                    ManaEvents.syncToClient(player, cap);
                });
            }

            ((ServerLevel) level).m_8767_(ParticleTypes.f_123784_,
                    player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
                    20, 0.4, 0.5, 0.4, 0.02);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8F, 0.7F);

            // One point of wear per cast; the callback gets the hand the wand was used from.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
        }
        // This sits outside the branch where m_5776_() is false, so the cast time is recorded on
        // every side that runs m_7203_.
        WandCooldown.recordCast(stack, player, now);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.hellforged_wand.description")
                .m_130940_(ChatFormatting.GRAY));
        // The cooldown line is built from the same COOLDOWN_TICKS constant through
        // TooltipUtil.formatCooldown, so it matches the gap that is enforced.
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", new Object[]{TooltipUtil.formatCooldown(COOLDOWN_TICKS)})
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
