/*
 * Grants and removes the Cursed Steel set effects each player tick, and doubles damage from Cursed
 * Steel spell hits in the hurt event. onPlayerTick first updates the mana penalty from armor and
 * amulet state, then grants the effects only while isSetBonusActive holds. That check reads the
 * nullified flag kept by CursedSteelDracosisNullifier. Spell damage is found three ways: the
 * caster from CursedSteelState, a persistent-data flag written by onEntityJoin or markSpellEntity,
 * and the strike times recorded by onStruckByLightning. onLivingHurt then reads all three.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.IDracosisSoulBound;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cursed Steel set effects.
 * <p>
 * While the full set is worn and not {@link CursedSteelDracosisNullifier nullified}, the wearer
 * gets Strength III, Speed III and Resistance III. While the full set or a Compressed Mana Amulet
 * is worn, the player's maximum mana is halved; the penalty is handed back once neither is worn.
 * <p>
 * Hits from Cursed Steel spells deal double damage: hits by the current
 * {@link CursedSteelState#caster() caster}, hits by entities tagged while a cast was in progress,
 * and lightning from tagged bolts in the tick it struck.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class CursedSteelArmorEvents {

    /** Re-applied every tick, so the effects lapse shortly after the set bonus does. */
    private static final int DURATION_TICKS = 20;
    /**
     * Amplifiers count from zero, so 2 gives level III.
     */
    private static final int AMPLIFIER_III = 2;

    /** Persistent-data flag marking entities created by a Cursed Steel spell. */
    private static final String TAG_SPELL_ENTITY = "goldswands_cursed_steel_spell";

    /**
     * Game time at which each entity was last struck by spell-tagged lightning. Lightning damage
     * only counts as spell damage in that same tick.
     */
    private static final Map<Entity, Long> STRUCK_BY_SPELL_LIGHTNING = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acting only in the END phase means the work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        Player player = event.player;

        // The mana penalty holds while the full set or a Compressed Mana Amulet is worn,
        // even when the set bonus itself is nullified.
        updateManaPenalty(player, hasFullSet(player) || wearsCompressedManaAmulet(player));

        // This comes after the mana update, so a nullified wearer still loses half their mana but
        // gets no effects.
        if (!isSetBonusActive(player)) return;

        grant(player, "cursed_steel_armor_strength", MobEffects.f_19600_);
        grant(player, "cursed_steel_armor_speed", MobEffects.f_19596_);
        grant(player, "cursed_steel_armor_resistance", MobEffects.f_19606_);
    }

    /** Grants a short, hidden level III effect under the given stacking source. */
    private static void grant(Player player, String source, MobEffect effect) {
        // The two false flags make the effect ambient-free with no particles, which is why the
        // class docs call it hidden. ModEffectStacking keys the grant by the source string.
        ModEffectStacking.grant(player, source, new MobEffectInstance(effect, DURATION_TICKS, AMPLIFIER_III, false, false));
    }

    /**
     * Halves the maximum mana while {@code fullSet} holds (the penalty is the rounded-up half of
     * the unpenalized maximum) and restores it otherwise. The applied penalty is stored on the
     * capability so the unpenalized maximum can always be recovered; changes are synced to the
     * client.
     */
    private static void updateManaPenalty(Player player, boolean fullSet) {

        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {

            // The penalty currently applied is added back to recover the unpenalized maximum, so
            // the result does not depend on earlier ticks. For example, max 50 with penalty 50
            // gives base 100.
            int base = cap.getMaxMana() + cap.getCursedSteelManaPenalty();
            // The penalty is half rounded up: base 100 gives wanted 50 and a max of 50, while base
            // 101 gives wanted 51 and a max of 50. Without the penalty condition, wanted is 0 and
            // the full base comes back.
            int wanted = fullSet ? base - base / 2 : 0;

            // When the penalty already matches, nothing is written or synced. Steady-state ticks
            // are therefore free, and the client is only told about changes.
            if (wanted == cap.getCursedSteelManaPenalty()) return;

            cap.setMaxMana(base - wanted);
            // The current mana goes back through the setter after the maximum changes, so any
            // bounds the setter applies are checked against the new maximum.
            cap.setMana(cap.getMana());
            // The penalty must be stored together with the new maximum. Otherwise the next tick's
            // base sum would be off and the maximum would drift.
            cap.setCursedSteelManaPenalty(wanted);
            ManaEvents.syncToClient(player, cap);
        });
    }

    /**
     * While a Cursed Steel cast is in progress, tags every non-living entity that joins the
     * level, so damage it deals counts as spell damage.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities restored from a save are skipped, so only entities spawned during a cast are
        // tagged.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;

        // Only tag while a Cursed Steel cast is in progress
        if (!CursedSteelState.isActive()) return;

        Entity entity = event.getEntity();

        // Living entities are never tagged
        if (entity instanceof LivingEntity) return;

        // The flag is a boolean in persistent data. onStruckByLightning checks it on bolts, and
        // isCursedSteelSpellHit checks it on the direct source.
        entity.getPersistentData().m_128379_(TAG_SPELL_ENTITY, true);
    }

    /** Marks an entity as created by a Cursed Steel spell; the flag lives in its persistent data. */
    public static void markSpellEntity(Entity entity) {
        entity.getPersistentData().m_128379_(TAG_SPELL_ENTITY, true);
    }

    /** Records the game time at which an entity was struck by spell-tagged lightning. */
    @SubscribeEvent
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        // Only bolts carrying the spell flag record a strike; unflagged lightning leaves the map
        // untouched.
        if (event.getLightning().getPersistentData().m_128471_(TAG_SPELL_ENTITY)) {
            // A newer strike overwrites the older time. The map's weak keys let entities that are
            // no longer referenced drop out.
            STRUCK_BY_SPELL_LIGHTNING.put(event.getEntity(), event.getEntity().m_9236_().m_46467_());
        }
    }

    /** Doubles the damage of Cursed Steel spell hits. Runs at {@link EventPriority#LOW}. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurt(LivingHurtEvent event) {
        // LOW priority runs this after normal-priority handlers, so the doubling applies to their
        // adjusted amount.
        if (!isCursedSteelSpellHit(event.getEntity(), event.getSource())) return;

        // For example, a 6-point spell hit becomes 12.
        event.setAmount(event.getAmount() * 2.0F);
    }

    /**
     * Whether a hit counts as Cursed Steel spell damage: a hit by the current caster on someone
     * else, a hit by a spell-tagged entity, or lightning from a spell-tagged bolt in the tick it
     * struck. Soul-bound victims and self-damage never count.
     */
    private static boolean isCursedSteelSpellHit(LivingEntity victim, DamageSource source) {

        // Soul-bound bosses are never affected
        if (victim instanceof IDracosisSoulBound) return false;

        // This early self-damage check means a caster hurting themselves never reaches the caster
        // rule below.
        Entity attacker = source.m_7639_();
        if (attacker == victim) return false; // self-damage never counts

        // Hits by the current caster on anyone else
        Player caster = CursedSteelState.caster();
        if (caster != null && victim != caster && attacker == caster) return true;

        // Hits by an entity tagged as spell-made
        Entity direct = source.m_7640_();
        // The direct source is checked, not the attacker, so a flagged projectile or bolt counts
        // whoever owns it.
        if (direct != null && direct.getPersistentData().m_128471_(TAG_SPELL_ENTITY)) return true;

        // Lightning counts only in the tick a spell-tagged bolt struck this victim
        if (source.m_269533_(DamageTypeTags.f_268725_)) {
            // A missing entry means the victim was never struck by flagged lightning and gives
            // false.
            Long struck = STRUCK_BY_SPELL_LIGHTNING.get(victim);
            // The Long is unboxed against the primitive game time, so this is a value comparison.
            // A strike recorded at 1200 doubles damage taken at 1200 but not at 1201.
            return struck != null && struck == victim.m_9236_().m_46467_();
        }

        // Any other damage, including flagged-entity-free hits by non-casters, is left unchanged.
        return false;
    }

    /** True when the player has all four Cursed Steel pieces equipped. */
    public static boolean hasFullSet(Player player) {
        // Each slot's item is compared by identity with the registered item. A single missing or
        // foreign piece fails the check, and the && stops at the first mismatch.
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() == ModItems.CURSED_STEEL_HELMET.get()
                && player.m_6844_(EquipmentSlot.CHEST).m_41720_() == ModItems.CURSED_STEEL_CHESTPLATE.get()
                && player.m_6844_(EquipmentSlot.LEGS).m_41720_() == ModItems.CURSED_STEEL_LEGGINGS.get()
                && player.m_6844_(EquipmentSlot.FEET).m_41720_() == ModItems.CURSED_STEEL_BOOTS.get();
    }

    /** True when the player wears a Fire Mana Amulet in the amulet slot. */
    public static boolean wearsFireManaAmulet(Player player) {
        return AmuletSlot.isWearing(player, ModItems.FIRE_MANA_AMULET.get());
    }

    /** True when the player wears a Water Mana Amulet. See {@link #wearsFireManaAmulet}. */
    public static boolean wearsWaterManaAmulet(Player player) {
        return AmuletSlot.isWearing(player, ModItems.WATER_MANA_AMULET.get());
    }

    /** True when the player wears an Earth Mana Amulet. See {@link #wearsFireManaAmulet}. */
    public static boolean wearsEarthManaAmulet(Player player) {
        return AmuletSlot.isWearing(player, ModItems.EARTH_MANA_AMULET.get());
    }

    /** True when the player wears a Lightning Mana Amulet. See {@link #wearsFireManaAmulet}. */
    public static boolean wearsLightningManaAmulet(Player player) {
        return AmuletSlot.isWearing(player, ModItems.LIGHTNING_MANA_AMULET.get());
    }

    /** True when the player wears a Soul Mana Amulet. See {@link #wearsFireManaAmulet}. */
    public static boolean wearsSoulManaAmulet(Player player) {
        return AmuletSlot.isWearing(player, ModItems.SOUL_MANA_AMULET.get());
    }

    /** True when the player wears a Compressed Mana Amulet. See {@link #wearsFireManaAmulet}. */
    public static boolean wearsCompressedManaAmulet(Player player) {
        return AmuletSlot.isWearing(player, ModItems.COMPRESSED_MANA_AMULET.get());
    }

    /**
     * Whether the player's spells deal double damage: the active set bonus, a Compressed Mana
     * Amulet, or {@link DracosianSpells#restrained}.
     */
    public static boolean hasDoubledSpellPower(Player player) {
        // These are three separate sources, and any one of them is enough.
        return isSetBonusActive(player) || wearsCompressedManaAmulet(player) || DracosianSpells.restrained(player);
    }

    /** The set bonus applies while the full set is worn and not nullified by Dracosis. */
    public static boolean isSetBonusActive(Player player) {
        // The nullified flag comes from a scan every few ticks, so it can lag a boss's arrival or
        // departure by up to that interval.
        return hasFullSet(player) && !CursedSteelDracosisNullifier.isNullified(player);
    }
}
