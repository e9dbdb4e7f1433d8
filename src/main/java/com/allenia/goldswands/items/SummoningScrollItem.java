/*
 * Defines the scroll item, whose behaviour splits on whether SummoningContract finds a contract on
 * the stack. Blank scrolls stack to 64 and show a usage hint. Bound scrolls cap at 1, and their
 * inventory tick settles banked deaths through SummoningScrollEvents. Their tooltip is built from
 * the contract data: bound player, creature name, health, equipment, spell, snapshot, auto-summon
 * trigger, owner kills and remaining cooldown.
 */
package com.allenia.goldswands.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A summoning scroll: 64 per stack while blank; once a contract is bound to it the stack cap drops to 1. */
public class SummoningScrollItem extends Item {
    public static final int BLANK_STACK_SIZE = 64;

    public SummoningScrollItem() {
        // The properties hold the blank size as the cap, and getMaxStackSize lowers it per stack
        // once a scroll is bound.
        super(new Item.Properties().m_41487_(BLANK_STACK_SIZE));
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The cap is decided from the stack's own data on each call, so binding a scroll lowers
        // its cap without swapping the item.
        return SummoningContract.hasContract(stack) ? 1 : BLANK_STACK_SIZE;
    }

    /** About once a second, settle any death banked for this scroll's contract. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // This only runs for players, and it returns early when f_46443_ is set on the level.
        if (level.f_46443_ || !(entity instanceof Player player)) return;
        // Every scroll held by one entity checks on the same tick of f_19797_. A banked death is
        // settled by whichever pass first finds its scroll.
        if (entity.f_19797_ % 20 != 0 || !SummoningContract.hasContract(stack)) return;
        SummoningScrollEvents.settlePendingDeath(player, stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return SummoningContract.hasContract(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Blank scrolls stop after the hint line.
        if (!SummoningContract.hasContract(stack)) {
            tooltip.add(Component.m_237113_(
                    "Blank \u2014 use on a creature to attempt a contract (or a player: ask, or sneak to force)")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        // Player contracts show only the bound name and usage, because the creature details below
        // don't apply to them.
        if (PlayerContracts.isPlayerContract(stack)) {
            tooltip.add(Component.m_237113_("Bound player: ")
                            .m_130940_(ChatFormatting.GRAY)
                    .m_7220_(PlayerContracts.boundName(stack).m_6881_().m_130940_(ChatFormatting.AQUA)));
            tooltip.add(Component.m_237113_("Left-click to summon them; again to send them back")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.m_237113_("Contracted: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(SummoningContract.getContractedName(stack).m_6881_().m_130940_(ChatFormatting.AQUA)));
        if (SummoningContract.hasCustomName(stack)) {
            tooltip.add(Component.m_237113_(" Named").m_130940_(ChatFormatting.DARK_AQUA));
        }

        float health = SummoningContract.getStoredHealth(stack);
        // A stored health of zero or less is not shown.
        if (health > 0) {
            tooltip.add(Component.m_237113_(" Health: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(formatHealth(health)).m_130940_(ChatFormatting.RED)));
        }
        // List the equipment stored on the scroll.
        appendEquipment(stack, tooltip, true, "Armor");
        // Armor is listed first, then held items, each as one comma-separated line.
        appendEquipment(stack, tooltip, false, "Holding");
        Component mageSpell = SummoningContract.getMageSpellName(stack);
        if (mageSpell != null) {
            tooltip.add(Component.m_237113_(" Spell: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(mageSpell.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE)));
        }

        tooltip.addAll(SummoningContract.describeSnapshot(stack));

        SummonTrigger trigger = SummonTrigger.byId(SummoningContract.getSecondaryTrigger(stack));
        if (trigger != SummonTrigger.NONE) {
            // Low-health triggers show their percentage, so a setting of 25 gives "Below 25%
            // health"; other triggers show their label.
            String triggerText = trigger == SummonTrigger.ON_LOW_HEALTH
                    ? "Below " + SummoningContract.getLowHealthPercent(stack) + "% health"
                    : trigger.label();
            tooltip.add(Component.m_237113_(" Auto-summon: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(triggerText).m_130940_(ChatFormatting.GOLD)));
        }

        int ownerKills = SummoningContract.getOwnerCausedDeaths(stack);
        if (ownerKills > 0) {
            tooltip.add(Component.m_237113_(" Slain by you: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(String.valueOf(ownerKills)).m_130940_(ChatFormatting.DARK_RED)));
        }

        // Level may be null, and then the remaining cooldown can't be worked out, so the line is
        // skipped.
        if (level != null) {
            // A cooldown end in the past gives a remainder of zero or less, so no line is added.
            long remaining = SummoningContract.getCooldownEnd(stack) - level.m_46467_();
            if (remaining > 0) {
                tooltip.add(Component.m_237113_(" Resummon in ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(formatTicks(remaining)).m_130940_(ChatFormatting.YELLOW)));
            }
        }
    }

    private static void appendEquipment(ItemStack stack, List<Component> tooltip, boolean armor, String label) {
        ListTag list = SummoningContract.getEquipmentList(stack, armor);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.m_128728_(i);
            // Empty slot tags keep their place in the list but are skipped.
            if (slot.m_128456_()) continue;
            ItemStack item = ItemStack.m_41712_(slot);
            // Stacks that load as empty add no name.
            if (!item.m_41619_()) {
                if (names.length() > 0) names.append(", ");
                names.append(item.m_41786_().getString());
            }
        }
        if (names.length() > 0) {
            tooltip.add(Component.m_237113_(" " + label + ": ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(names.toString()).m_130940_(ChatFormatting.WHITE)));
        }
    }

    private static String formatHealth(float health) {
        // Whole values print without a decimal, so 7.0 shows as 7 and 7.5 shows as 7.5.
        return health == Math.floor(health)
                ? String.valueOf((int) health) : String.format("%.1f", health);
    }

    private static String formatTicks(long ticks) {
        // Ticks become whole seconds, rounded down: 150 ticks shows 7s, and 1500 ticks is 75
        // seconds and shows 1m 15s.
        long seconds = ticks / 20;
        if (seconds < 60) return seconds + "s";
        return seconds / 60 + "m " + seconds % 60 + "s";
    }
}
