/*
 * Temporarily disables one worn item and one learned spell of a player. unmake stamps an expiry
 * time into the tag of a random non-empty armor or amulet stack, and stores a random learned spell
 * key in the player's persistent data. isUnmade checks the stamp against the clock each time
 * modifiers are read, so onAttributes empties that item's modifiers until the stamp lapses.
 * blocksSpell refuses the stored spell only inside the deadzone, and restoreSpell drops it.
 */
package com.allenia.goldswands.voiddepths;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "Unmaking": one worn item is <em>unmade</em>, so every attribute modifier
 * read for it through {@link ItemAttributeModifierEvent} is cleared, for
 * {@value #ITEM_MS} ms; after that the item is whole again.
 *
 * <p>The flag is an expiry timestamp in the ItemStack's own tag, checked
 * lazily; the player tick removes a lapsed stamp so the modifiers are re-read.
 *
 * <p>The same call also <b>unmakes a spell</b>: a random learned spell of the
 * equipped spellbook cannot be cast inside the deadzone ({@link #blocksSpell})
 * until {@link #restoreSpell} clears it.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class Unmaking {
    private Unmaking() {
    }

    private static final String UNMADE_UNTIL = "GoldswandsUnmadeUntil";

    /**
     * The current unmade spell: one learned spell key, kept in the player's
     * persistent data. Only one at a time, so one string suffices.
     */
    private static final String UNMADE_SPELL = "GoldswandsUnmadeSpell";

    /**
     * Example: unmaking at clock 1,000,000 ms stores 1,030,000, and isUnmade turns false once the
     * clock reaches 1,030,000.
     */
    private static final long ITEM_MS = 30_000L;

    public static boolean isUnmade(ItemStack stack) {
        // The stamp must lie strictly in the future; a stack without a tag is never unmade, and an
        // expired stamp stops matching and is removed by the player tick.
        return stack.m_41782_() && stack.m_41783_().m_128454_(UNMADE_UNTIL) > System.currentTimeMillis();
    }

    /**
     * Clears the player's effects, rolls one item from the worn armor and
     * amulets and flags it; also rolls a learned spell of the equipped
     * spellbook ({@link #blocksSpell}) and marks it unmade.
     */
    public static void unmake(ServerPlayer p, RandomSource random) {
        p.m_21219_(); // strip all active effects
        List<ItemStack> worn = new ArrayList<>();
        for (ItemStack stack : p.m_6168_()) if (!stack.m_41619_()) worn.add(stack);
        worn.addAll(AmuletSlot.wornStacks(p));
        if (!worn.isEmpty()) {
            // Uniform pick: with four armor pieces and one amulet worn, each has a one-in-five
            // chance. With nothing worn this step is skipped, but the spell step still runs.
            ItemStack stack = worn.get(random.m_188503_(worn.size()));
            // Unmaking the same stack again overwrites the stamp, restarting the full 30 seconds
            // rather than adding to it.
            stack.m_41784_().m_128356_(UNMADE_UNTIL, System.currentTimeMillis() + ITEM_MS);
            p.m_5661_(Component.m_237110_("goldswands.the_void.unmade_item", stack.m_41786_()), false);
        }
        // The tome side: one learned spell is unmade ("blank" is an erased slot,
        // not a spell, so it is never picked).
        ItemStack tome = SpellBookSlot.get(p);
        if (!tome.m_41619_()) {
            List<String> spells = TomeSpellAccess.learnedSpellsOf(tome);
            spells.removeIf(k -> k == null || k.equals("goldswands:blank"));
            if (!spells.isEmpty()) {
                String key = spells.get(random.m_188503_(spells.size()));
                // Overwrites any earlier unmade spell, so at most one is blocked.
                p.getPersistentData().m_128359_(UNMADE_SPELL, key);
                p.m_5661_(Component.m_237115_("goldswands.the_void.unmade_spell"), false);
            }
        }
    }

    /**
     * The {@link Unmaking#UNMADE_SPELL} gate: while the player is <em>inside</em>
     * the deadzone and {@code key} is the unmade spell, the cast is refused.
     * Outside the deadzone the spell works.
     */
    public static boolean blocksSpell(Player p, String key) {
        // Both conditions are checked on every cast, so the spell works again as soon as the
        // player is outside the deadzone, even before restoreSpell runs.
        if (key != null && VoidDeadzone.inDeadzone(p)) {
            if (key.equals(p.getPersistentData().m_128461_(UNMADE_SPELL))) {
                p.m_5661_(Component.m_237115_("goldswands.the_void.spell_unmade"), true);
                return true;
            }
        }
        return false;
    }

    /** Clears the unmade spell — the spell comes back. */
    public static void restoreSpell(Player p) {
        // VoidDeadzone's player tick calls this every 20 ticks while the player is outside the
        // deadzone.
        p.getPersistentData().m_128473_(UNMADE_SPELL);
    }

    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        // An unmade stack loses all its modifiers for every slot it is queried for, not only the
        // slot it is worn in.
        if (isUnmade(event.getItemStack())) event.clearModifiers();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
        for (ItemStack stack : sp.m_6168_()) clearExpired(stack);
        for (ItemStack stack : AmuletSlot.wornStacks(sp)) clearExpired(stack);
    }

    private static void clearExpired(ItemStack stack) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_(UNMADE_UNTIL) && !isUnmade(stack)) {
            stack.m_41783_().m_128473_(UNMADE_UNTIL);
        }
    }
}
