/*
 * Static scoring helpers that read one LivingEntity for Dracosis. power sums health and
 * absorption, player mana, beneficial effect levels and the scores of clearable buffs. buffs and
 * problems return Buff records sorted highest score first, each holding a Runnable that removes
 * its buff from that same target when run. overwhelming flags extreme absorption or effect levels.
 * readySpell reports the spell a player could cast right now.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.SoulBurnEvents;
import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.BarbariansWrathEvents;
import com.allenia.goldswands.spells.BloodBathEvents;
import com.allenia.goldswands.spells.LustForBloodEvents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Dracosis's read on a target: total hearts (health plus absorption), mana,
 * and the buffs carried on top of them.
 * <p>
 * POWER adds beneficial effect levels and the clearable buffs on top of the
 * hearts and mana. PROBLEMS is the ranked list of things Dracosis can take
 * off the target, each line with the action that clears it.
 */
public final class DracosisEnergySense {

    /** Score per beneficial effect level. */
    private static final double EFFECT_LEVEL_SCORE = 5.0;

    private DracosisEnergySense() {}

    public static float totalHearts(LivingEntity t) {
        // Absorption (m_6103_) is added to m_21223_, so power must not count absorption a second
        // time.
        return t.m_21223_() + t.m_6103_();
    }

    public static int mana(LivingEntity t) {
        // Non-players always count as zero mana.
        return t instanceof Player p ? ManaEvents.getMana(p) : 0;
    }

    public static double power(LivingEntity t) {
        double p = totalHearts(t) + mana(t);
        for (MobEffectInstance e : t.m_21220_()) {
            if (e.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                // Amplifier counts from zero, so amplifier 1 scores (1 + 1) * 5 = 10.
                p += (e.m_19564_() + 1) * EFFECT_LEVEL_SCORE;
            }
        }
        // Absorption is already counted in totalHearts().
        for (Buff b : buffs(t)) if (!b.name().equals("absorption hearts")) p += b.score();
        return p;
    }

    /** True for absorption or effect levels far beyond an ordinary buff. */
    public static boolean overwhelming(LivingEntity t) {
        // With OVERWHELMING_AMPLIFIER at 9, effect level 10 or above qualifies.
        if (t.m_6103_() >= OVERWHELMING_ABSORPTION) return true;
        for (MobEffectInstance e : t.m_21220_()) {
            if (e.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL
                    && e.m_19564_() >= OVERWHELMING_AMPLIFIER) return true;
        }
        return false;
    }

    /** A clearable buff: its label, its score and the action that removes it. */
    public record Buff(String name, double score, Runnable clear) {}

    /** Absorption at or above this counts as overwhelming. */
    private static final float OVERWHELMING_ABSORPTION = 100f;

    /**
     * Clearable buffs on the target: absorption hearts, active spell effects
     * and overmana, highest score first.
     */
    public static List<Buff> buffs(LivingEntity t) {
        List<Buff> out = new ArrayList<>();
        float abs = t.m_6103_();
        if (abs > 0) {
            // The score equals the absorption amount, and clearing sets it to 0 through m_7911_.
            out.add(new Buff("absorption hearts", abs, () -> t.m_7911_(0)));
        }
        if (t instanceof Player p) {
            // Active spell effects.
            if (LustForBloodEvents.isActive(p)) {
                out.add(new Buff("Lust for Blood", 40, () -> LustForBloodEvents.endNow(p)));
            }
            if (BarbariansWrathEvents.isActive(p)) {
                out.add(new Buff("Barbarian's Wrath", 35, () -> BarbariansWrathEvents.onTotemPopped(p)));
            }
            if (BloodBathEvents.isActive(p)) {
                out.add(new Buff("Blood Bath", 30, () -> BloodBathEvents.breakStreak(p)));
            }
            if (SoulBurnEvents.isActive(p)) {
                out.add(new Buff("Soul Burn", 20, () -> SoulBurnEvents.clear(p)));
            }
            // Overmana, scored at a quarter per point; clearing it caps total mana at the maximum.
            p.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                int over = cap.getOvermana();
                if (over > 0) {
                    // Example: 10 overmana scores 2.5.
                    out.add(new Buff("overmana", over / 4.0, () -> {
                        // Setting total mana to the maximum drops all overmana, and the sync sends
                        // the new value to the client.
                        cap.setTotalMana(cap.getMaxMana());
                        ManaEvents.syncToClient(p, cap);
                    }));
                }
            });
        }
        // List.sort is stable, so entries with equal scores keep the order they were added in.
        out.sort(Comparator.comparingDouble(Buff::score).reversed());
        return out;
    }

    /** Effect amplifier at or above which a target counts as overwhelming. */
    private static final int OVERWHELMING_AMPLIFIER = 9;

    public static List<Buff> problems(LivingEntity t) {
        // The result holds every buff plus one entry per beneficial effect, so a target can rank
        // spell buffs against potion levels.
        List<Buff> out = new ArrayList<>(buffs(t));
        // The loop walks a snapshot of active effects; removal happens only later, when a clear
        // Runnable is run.
        for (MobEffectInstance e : new ArrayList<>(t.m_21220_())) {
            if (e.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) continue;
            // The label is the effect's display name followed by its level, e.g. amplifier 0 shows
            // as 1.
            String name = e.m_19544_().m_19482_().getString() + " " + (e.m_19564_() + 1);
            out.add(new Buff(name, (e.m_19564_() + 1) * EFFECT_LEVEL_SCORE,
                    () -> ModEffectStacking.clearEffect(t, e.m_19544_())));
        }
        out.sort(Comparator.comparingDouble(Buff::score).reversed());
        return out;
    }
    /**
     * The spell selected in the player's spell book if it is ready and the
     * player has the mana for it; null otherwise.
     */
    @Nullable
    public static String readySpell(LivingEntity t) {
        // Non-players never have a ready spell.
        if (!(t instanceof Player p)) return null;
        ItemStack book = SpellBookSlot.get(p);
        // An empty spell book slot (m_41619_) means no spell.
        if (book.m_41619_()) return null;
        String id = TomeSpellAccess.selectedKeyOf(book);
        if (id == null || id.isEmpty()) return null;
        if (!TomeSpellAccess.isSpellReady(
                book, id, p, p.m_9236_().m_46467_())) return null;
        // Mana equal to the cost is enough.
        return mana(p) >= ForeignSpellRegistry.getManaCost(id) ? id : null;
    }
}
