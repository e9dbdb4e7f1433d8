/*
 * Base for wands whose right-click runs a fixed pipeline. The cooldown is checked on both sides.
 * On the server it then checks mana, calls the subclass summon, and only on success awards the
 * advancement, spends mana, costs one durability and records the cooldown. The client only reports
 * success. The tooltip shows the mana cost and the formatted cooldown.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Shared behavior for the summoning wands: right-clicking summons, spends
 * mana and one point of durability, and starts the wand's cooldown.
 */
public abstract class SummonWandItem extends Item {

    private final int manaCost;
    private final int cooldownTicks;

    protected SummonWandItem(int manaCost, int cooldownTicks) {
        // Every subclass gets a stack size of 1 and 150 durability.
        super(new Item.Properties().m_41487_(1).m_41503_(150));
        this.manaCost = manaCost;
        this.cooldownTicks = cooldownTicks;
    }

    /**
     * Hook each subclass implements; called server-side when the player casts
     * the wand. Returns {@code true} if the summon happened.
     */
    protected abstract boolean summon(ServerLevel level, Player player);

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Game time is the cooldown clock; the same value is passed to both isReady and
        // recordCast.
        long now = level.m_46467_();

        // This runs before the side split, so the client also refuses while the wand is cooling
        // down.
        if (!WandCooldown.isReady(stack, player, now, cooldownTicks)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (level instanceof ServerLevel server) {
            if (!ManaEvents.hasMana(player, manaCost)) {
                player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                return InteractionResultHolder.m_19100_(stack);
            }
            // Only consume mana (and the cooldown) if the summon actually happened.
            if (!summon(server, player)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // The wand's registry path is passed to the advancement, so each distinct wand type is
            // reported separately.
            ModAdvancements.award(player, "full_menagerie",
                    ForgeRegistries.ITEMS.getKey(this).m_135815_());
            ManaEvents.useMana(player, manaCost);
            // Each summon burns one durability tick. Once the wand is out of
            // durability it breaks and is removed.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
            // The cooldown is recorded only after a successful summon.
            WandCooldown.recordCast(stack, player, now);
            // The flag is false on the server and true on the client, the usual sided-success
            // split.
            return InteractionResultHolder.m_19092_(stack, false);
        }
        return InteractionResultHolder.m_19092_(stack, true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Both lines use translation keys, with the cost and the cooldown text as arguments.
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", manaCost)
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                TooltipUtil.formatCooldown(cooldownTicks)).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

}
