/*
 * Resolves and casts the spell selected on a wand, reading a string list and an index from the
 * wand's tag. A cast acts only for a ServerPlayer that is not a FakePlayer, on a ServerLevel,
 * whose selected key is MANA_DOMAIN_CREATION_KEY and who has enough mana. It then marks the cast
 * with SpellDamageState, spends the mana, creates a mana domain and removes one copy of the key
 * from the stack returned by SpellBookSlot. The public cost and cooldown lookups report fixed
 * values, and the cooldowns are always zero.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.domain.ManaDomains;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Hermit spell handling. The wand stack stores a list of spell keys in its NBT plus the
 * currently-selected index; casting resolves the selected key here. The only castable key is
 * {@link #MANA_DOMAIN_CREATION_KEY}, and each cast removes one copy of it from the player's
 * spellbook.
 */
public final class HermitSpells {
    private HermitSpells() {}

    /** ItemStack NBT keys. */
    private static final String TAG_SPELLS = "LearnedSpells";
    /**
     * consumeFromBook uses these same two names as literals on the spellbook's tag.
     */
    private static final String TAG_SELECTED = "SelectedSpell";

    public static final String MANA_DOMAIN_CREATION_KEY = "goldswands:mana_domain_creation";

    /** The Hermit spell keys. */
    public static final Set<String> KEYS = Set.of(
            MANA_DOMAIN_CREATION_KEY);

    /** Mana required to cast a key from the wand's list. Unlisted keys cost 0. */
    public static int getManaCost(String key) {
        // Returns 100 for the one castable key and 0 for anything else, including null.
        if (MANA_DOMAIN_CREATION_KEY.equals(key)) return 100;
        return 0;
    }

    /** Per-spell cooldown in ticks; no Hermit spell has one. */
    public static int getSpellCooldown(String key) {
        return 0;
    }

    /**
     * Always returns 0, whatever stack, key or time is passed.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String key, long now) {
        return 0L;
    }

    /** The wand's selected spell key, or null. */
    @Nullable
    private static String selectedKey(ItemStack stack) {
        // A stack without a tag has no selection.
        if (!stack.m_41782_()) return null;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, net.minecraft.nbt.Tag.TAG_STRING);
        int selected = stack.m_41783_().m_128451_(TAG_SELECTED);
        // An index past the end, such as 3 with a two-entry list, gives null instead of an
        // exception, and an empty list always gives null.
        if (selected < 0 || selected >= list.size()) return null;
        return list.m_128778_(selected);
    }

    /**
     * Cast the wand's selected spell. All spell effects are server-authored, so this is a no-op
     * on the client, for a {@link FakePlayer}, for an unknown/unselected key, and when the
     * caster lacks the mana.
     */
    public static void tryCast(Level level, Player caster, ItemStack wand) {
        if (!(level instanceof ServerLevel) || !(caster instanceof ServerPlayer sp)) return;
        // FakePlayer is a ServerPlayer subtype, so it passes the first check and needs its own
        // exclusion.
        if (caster instanceof FakePlayer) return;

        String key = selectedKey(wand);
        // This also covers a null key, because equals is called on the constant.
        if (!MANA_DOMAIN_CREATION_KEY.equals(key)) return;

        int cost = getManaCost(key);
        // A caster without enough mana gets no message and no change of state.
        if (!ManaEvents.hasMana(sp, cost)) return;
        // beginCast runs before the mana is spent and the domain is created, so it has marked the
        // caster by the time ManaDomains.create runs.
        SpellDamageState.beginCast(sp);
        ManaEvents.useMana(sp, cost);
        ManaDomains.create(sp);
        consumeFromBook(sp, key);
    }

    /** Removes one copy of {@code key} from the player's spellbook and re-clamps the selection. */
    private static void consumeFromBook(ServerPlayer player, String key) {
        // Edits the spellbook stack from SpellBookSlot, not the wand passed to tryCast; an empty
        // book, or one without a tag, is left alone.
        ItemStack book = SpellBookSlot.get(player);
        if (book.m_41619_() || !book.m_41782_()) return;
        CompoundTag tag = book.m_41783_();
        ListTag list = tag.m_128437_("LearnedSpells", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            // Only the first matching entry is removed, because the return right after it ends the
            // loop.
            if (key.equals(list.m_128778_(i))) {
                list.remove(i);
                tag.m_128365_("LearnedSpells", list);
                int sel = tag.m_128451_("SelectedSpell");
                // Worked cases for a three-entry list with entry 1 removed: selection 2 becomes 1
                // and still points at the same spell, selection 1 stays 1 and now points at the
                // next spell, and selection 0 is untouched. Removing the only entry of a one-entry
                // list turns selection 0 into max(0, -1) = 0.
                if (sel >= list.size() || sel > i) {
                    tag.m_128405_("SelectedSpell", Math.max(0, sel - (sel <= i && sel < list.size() ? 0 : 1)));
                }
                return;
            }
        }
    }

}
