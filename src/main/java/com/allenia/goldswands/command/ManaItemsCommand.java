/*
 * Lets any player print a chat report of their mana sources: which upgrade items they have eaten,
 * which worn armor adds mana or changes regen, and the totals and regen timing. The command reads
 * the mana capability once, and report passes it to three sections that always print in the order
 * upgrades, gear, totals. Each section sends its own lines straight to the player. Nothing is
 * changed, and if the player has no mana capability nothing is printed at all.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.allenia.goldswands.items.HellforgedArmorEvents;
import com.allenia.goldswands.items.ManaiteArmorEvents;
import com.allenia.goldswands.items.RefinedManaiteArmorEvents;
import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ManaItemsCommand {
    /**
     * Used only by seconds to turn tick counts into seconds.
     */
    private static final int TICKS_PER_SECOND = 20;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // EVERYONE is 0, so every player may run this read-only report.
        dispatcher.register(Commands.m_82127_("manaitems")
                .requires(src -> src.m_6761_(ModCommandPermissions.EVERYONE))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    player.getCapability(ManaCapabilityProvider.MANA)
                            .ifPresent(cap -> report(player, cap));
                    return 1;
                }));
    }

    private static void report(ServerPlayer player, IManaCapability cap) {
        reportUpgrades(player, cap);
        reportGear(player, cap);
        reportTotals(player, cap);
    }

    private static void reportUpgrades(ServerPlayer player, IManaCapability cap) {
        // Every upgrade item, in display order.
        List<Upgrade> all = List.of(
            new Upgrade("Mana Infested Apple", cap.hasConsumedManaInfestedApple(), 10, null),
            new Upgrade("Sculk Corrupted Mana Shard", cap.hasConsumedSculkShard(), 15, null),
            new Upgrade("Heart of Earth", cap.hasConsumedHeartOfEarth(), 6, null),
            new Upgrade("Eldritch Fin", cap.hasConsumedEldritchFin(), 6, null),
            new Upgrade("Liquid Lightning", cap.hasConsumedLiquidLightning(), 6, null),
            new Upgrade("Wildfire Rod", cap.hasConsumedWildfireRod(), 9, null),
            new Upgrade("Soul Infused Mana Powder", cap.hasConsumedSoulInfusedManaPowder(), 16, null),
            new Upgrade("Soul Spine", cap.hasConsumedSoulSpine(), 15, null),
            new Upgrade("Slimey Mana Goo", cap.hasConsumedSlimeyManaGoo(), 0,
                    ratioLabel(7, 5) + " regen speed"),
            new Upgrade("Croaking Mana Gland", cap.hasConsumedCroakingManaGland(), 0,
                    ratioLabel(3, 2) + " regen speed"),
            new Upgrade("Royal Jelly", cap.hasConsumedRoyalJelly(), 0,
                    ratioLabel(3, 2) + " regen speed"),
            new Upgrade("Amalgam Core", cap.hasConsumedAmalgamCore(), 0,
                    ratioLabel(2, 1) + " regen speed"));

        // Filtering keeps the display order of all, and the header compares the count against all
        // twelve items. For example, three eaten items print (3/12).
        List<Upgrade> consumed = new ArrayList<>();
        for (Upgrade u : all) {
            if (u.consumed()) {
                consumed.add(u);
            }
        }
        player.m_213846_(Component.m_237113_(
                "Mana upgrade items consumed (" + consumed.size() + "/" + all.size() + "):")
                .m_130940_(ChatFormatting.GOLD));
        // With nothing consumed, the section still prints its header, then one gray line, and
        // returns before the item loop.
        if (consumed.isEmpty()) {
            player.m_213846_(Component.m_237113_("  None yet.").m_130940_(ChatFormatting.GRAY));
            return;
        }
        for (Upgrade u : consumed) {
            // Regen upgrades carry a bonus of 0 plus a note, so they show text like "1.5x regen
            // speed" from ratioLabel(3, 2). The others show their flat bonus, such as "+10 max
            // mana".
            String detail = u.note() != null ? u.note() : "+" + u.bonus() + " max mana";
            player.m_213846_(Component.m_237113_("  - " + u.name() + " (" + detail + ")")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    private static void reportGear(ServerPlayer player, IManaCapability cap) {
        // Lines are gathered first so the gold header can be followed either by them or by a
        // single gray "None equipped." line.
        List<Component> lines = new ArrayList<>();

        int manaitePieces = ManaiteArmorEvents.countWornPieces(player);
        // The piece line appears for any worn count above zero, and the full-set line is checked
        // on its own, so a full set prints both lines.
        if (manaitePieces > 0) {
            lines.add(gearLine("Manaite armor",
                    manaitePieces + "/4 worn, +" + cap.getArmorManaBonus() + " max mana"));
        }
        if (ManaiteArmorEvents.hasFullManaiteSet(player)) {
            // The denominator is passed as ratioLabel's numerator and the numerator as its
            // denominator, so the label is the inverse of the set's fraction. A fraction of 2/3
            // would read 1.5x.
            String rate = ratioLabel(ManaiteArmorEvents.fullSetRateDenominator(),
                    ManaiteArmorEvents.fullSetRateNumerator());
            lines.add(gearLine("Full Manaite set", rate + " regen speed"));
        }
        int refinedPieces = RefinedManaiteArmorEvents.countWornPieces(player);
        if (refinedPieces > 0) {
            lines.add(gearLine("Refined Manaite armor",
                    refinedPieces + "/4 worn, +" + cap.getRefinedArmorManaBonus() + " max mana"));
        }
        if (RefinedManaiteArmorEvents.hasFullRefinedManaiteSet(player)) {
            String rate = ratioLabel(RefinedManaiteArmorEvents.fullSetRateDenominator(),
                    RefinedManaiteArmorEvents.fullSetRateNumerator());
            String delay = ratioLabel(RefinedManaiteArmorEvents.fullSetDelayDenominator(),
                    RefinedManaiteArmorEvents.fullSetDelayNumerator());
            lines.add(gearLine("Full Refined Manaite set", rate + " regen speed, " + delay + " shorter regen delay"));
        }
        // Hellforged armor adds a line only for the full set, with no per-piece count.
        if (HellforgedArmorEvents.hasFullHellforgedSet(player)) {
            lines.add(gearLine("Full Hellforged set", "no regen delay at all"));
        }

        player.m_213846_(Component.m_237113_("Mana bonuses from worn gear:").m_130940_(ChatFormatting.GOLD));
        if (lines.isEmpty()) {
            player.m_213846_(Component.m_237113_("  None equipped.").m_130940_(ChatFormatting.GRAY));
        } else {
            lines.forEach(player::m_213846_);
        }
    }

    private static void reportTotals(ServerPlayer player, IManaCapability cap) {
        int gearBonus = cap.getArmorManaBonus() + cap.getRefinedArmorManaBonus();
        // The permanent bonus is whatever maximum remains after the base of 25 and the two armor
        // bonuses. For example, max 60 with 8 and 12 from armor prints +15 permanent and +20 from
        // gear.
        int permanentBonus = cap.getMaxMana() - 25 - gearBonus;
        player.m_213846_(Component.m_237113_(
                "Mana: " + cap.getMana() + "/" + cap.getMaxMana()
                + "  (base 25, "
                + signed(permanentBonus) + " permanent, " + signed(gearBonus) + " from gear)")
                .m_130940_(ChatFormatting.AQUA));
        // Rate and delay come from ManaEvents in ticks and are shown through seconds. For example,
        // 30 ticks prints 1.5 and 40 prints 2.
        int rateTicks = ManaEvents.effectiveRegenRateTicks(player, cap);
        int delayTicks = ManaEvents.effectiveRegenDelayTicks(player);
        player.m_213846_(Component.m_237113_(
                "Regen: 1 mana every " + seconds(rateTicks)
                + "s, starting " + seconds(delayTicks) + "s after spending any")
                .m_130940_(ChatFormatting.AQUA));
    }

    private static Component gearLine(String name, String detail) {
        // Uses the same two-space bullet layout as the upgrade lines, in green to set gear apart.
        return Component.m_237113_("  - " + name + " (" + detail + ")").m_130940_(ChatFormatting.GREEN);
    }

    // Collapses a rational speed multiplier like 3/2 or 2/1 to a clean label ("1.5x", "2x").
    private static String ratioLabel(int numerator, int denominator) {
        float ratio = (float) numerator / (float) denominator;
        // A whole ratio prints without a fraction. For example, 2/1 gives 2.0, which equals its
        // rint, so it shows "2x", while 7/5 gives 1.4 and stays "1.4x".
        String value = ratio == Math.rint(ratio)
                ? String.valueOf((int) ratio)
                : String.valueOf(ratio);
        return value + "x";
    }

    private static String signed(int value) {
        // Zero and positive values get an explicit plus, such as +0, while negatives already carry
        // their own minus sign.
        return (value < 0 ? "" : "+") + value;
    }

    // Formats a tick count as seconds, dropping a trailing .0.
    private static String seconds(int ticks) {
        float s = (float) ticks / TICKS_PER_SECOND;
        return s == Math.rint(s) ? String.valueOf((int) s) : String.valueOf(s);
    }

    // One upgrade item: its display name, whether the player has consumed it, its flat max-mana
    // bonus, and an optional label shown instead of the bonus.
    private record Upgrade(String name, boolean consumed, int bonus, String note) {}
}
