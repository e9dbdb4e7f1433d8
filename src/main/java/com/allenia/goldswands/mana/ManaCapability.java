/*
 * Holds one player's mana pool as two parts: mana, capped at maxMana, and overmana, the amount
 * above that cap; getMana reports their sum. setMana is the spending path, because it can only
 * shrink overmana, while setTotalMana is the path that can push the total past the cap. Consumable
 * flags and armor values are plain fields with accessors. serializeNBT and deserializeNBT write
 * and read the pool, the flags and the armor values under fixed string keys, and the two must keep
 * using the same keys.
 */
package com.allenia.goldswands.mana;

import net.minecraft.nbt.CompoundTag;

public class ManaCapability implements IManaCapability {

    /**
     * Used both as the starting maxMana and mana and as the maxMana fallback in deserializeNBT.
     */
    public static final int DEFAULT_MAX         = 25;
    public static final int REGEN_DELAY_TICKS   = 60; // 3 seconds
    public static final int REGEN_RATE_TICKS    = 40; // 2 seconds

    private int  mana          = DEFAULT_MAX;
    private int  maxMana        = DEFAULT_MAX;
    /**
     * The setter clamps regenDelay at 0 but does not clamp regenTick, and serializeNBT writes
     * neither counter.
     */
    private int  regenDelay     = 0;
    private int  regenTick      = 0;
    /**
     * Each flag is saved and loaded under its own key in serializeNBT and deserializeNBT.
     */
    private boolean consumedManaInfestedApple  = false;
    private boolean consumedSculkShard = false;
    private boolean consumedHeartOfEarth = false;
    private boolean consumedEldritchFin = false;
    private boolean consumedLiquidLightning = false;
    private boolean consumedWildfireRod = false;
    private boolean consumedSoulInfusedManaPowder = false;
    private boolean consumedHeartbloomNectar = false;
    private boolean consumedVoidTouchedPearl = false;
    private boolean consumedSlimeyManaGoo = false;
    private boolean consumedCroakingManaGland = false;
    private boolean consumedRoyalJelly = false;
    private boolean consumedAmalgamCore = false;
    private boolean consumedSoulSpine = false;
    private int armorManaBonus = 0;
    private int refinedArmorManaBonus = 0;
    /**
     * Mana held above maxMana; it is counted in getMana but never in the capped mana field.
     */
    private int overmana = 0;

    /**
     * Callers that spend mana with setMana(getMana() - cost) spend overmana first; for example,
     * with 25 mana and 10 overmana, a cost of 3 calls setMana(32), which gives 25 mana and 7
     * overmana.
     */
    @Override public int getMana()     { return mana + overmana; }
    // Overmana can only shrink here; setTotalMana is the way to raise it.
    @Override public void setMana(int amount) {
        // Negative requests become 0, which empties both parts.
        int total = Math.max(0, amount);
        // At or below the cap, overmana is wiped; for example, setMana(20) with a max of 25 gives
        // 20 mana and 0 overmana.
        if (total <= maxMana) {
            this.mana = total;
            this.overmana = 0;
        } else {
            this.mana = maxMana;
            // Taking the minimum keeps overmana from growing; for example, with overmana 10,
            // setMana(30) at a max of 25 gives min(10, 5) = 5.
            this.overmana = Math.min(this.overmana, total - maxMana);
        }
    }

    @Override public int getOvermana() { return overmana; }
    @Override public void setTotalMana(int amount) {
        int total = Math.max(0, amount);
        // For example, setTotalMana(40) with a max of 25 gives 25 mana and 15 overmana, while
        // setTotalMana(10) gives 10 mana and 0 overmana.
        mana = Math.min(total, maxMana);
        overmana = total - mana;
    }

    @Override public int getMaxMana()  { return maxMana; }
    /**
     * The maximum is never below 1. Existing mana is not trimmed here, so it can stay above a
     * lowered maximum until the next setMana or setTotalMana.
     */
    @Override public void setMaxMana(int max) { this.maxMana = Math.max(1, max); }

    @Override public int getRegenDelay() { return regenDelay; }
    @Override public void setRegenDelay(int ticks) { this.regenDelay = Math.max(0, ticks); }

    @Override public int getRegenTick() { return regenTick; }
    @Override public void setRegenTick(int ticks) { this.regenTick = ticks; }

    @Override public boolean hasConsumedManaInfestedApple() {
        return consumedManaInfestedApple;
    }

    @Override public void setConsumedManaInfestedApple(boolean consumed) {
        this.consumedManaInfestedApple = consumed;
    }

    @Override public boolean hasConsumedSculkShard() {
        return consumedSculkShard;
    }

    @Override public void setConsumedSculkShard(boolean consumed) {
        this.consumedSculkShard = consumed;
    }

    @Override public boolean hasConsumedHeartOfEarth() {
        return consumedHeartOfEarth;
    }

    @Override public void setConsumedHeartOfEarth(boolean consumed) {
        this.consumedHeartOfEarth = consumed;
    }

    @Override public boolean hasConsumedEldritchFin() {
        return consumedEldritchFin;
    }

    @Override public void setConsumedEldritchFin(boolean consumed) {
        this.consumedEldritchFin = consumed;
    }

    @Override public boolean hasConsumedLiquidLightning() {
        return consumedLiquidLightning;
    }

    @Override public void setConsumedLiquidLightning(boolean consumed) {
        this.consumedLiquidLightning = consumed;
    }

    @Override public boolean hasConsumedWildfireRod() {
        return consumedWildfireRod;
    }

    @Override public void setConsumedWildfireRod(boolean consumed) {
        this.consumedWildfireRod = consumed;
    }

    @Override public boolean hasConsumedHeartbloomNectar() {
        return consumedHeartbloomNectar;
    }

    @Override public void setConsumedHeartbloomNectar(boolean consumed) {
        this.consumedHeartbloomNectar = consumed;
    }

    @Override public boolean hasConsumedVoidTouchedPearl() {
        return consumedVoidTouchedPearl;
    }

    @Override public void setConsumedVoidTouchedPearl(boolean consumed) {
        this.consumedVoidTouchedPearl = consumed;
    }

    @Override public boolean hasConsumedSoulInfusedManaPowder() {
        return consumedSoulInfusedManaPowder;
    }

    @Override public void setConsumedSoulInfusedManaPowder(boolean consumed) {
        this.consumedSoulInfusedManaPowder = consumed;
    }

    @Override public boolean hasConsumedSlimeyManaGoo() {
        return consumedSlimeyManaGoo;
    }

    @Override public void setConsumedSlimeyManaGoo(boolean consumed) {
        this.consumedSlimeyManaGoo = consumed;
    }

    @Override public boolean hasConsumedCroakingManaGland() {
        return consumedCroakingManaGland;
    }

    @Override public void setConsumedCroakingManaGland(boolean consumed) {
        this.consumedCroakingManaGland = consumed;
    }

    @Override public boolean hasConsumedRoyalJelly() {
        return consumedRoyalJelly;
    }

    @Override public void setConsumedRoyalJelly(boolean consumed) {
        this.consumedRoyalJelly = consumed;
    }

    @Override public boolean hasConsumedAmalgamCore() {
        return consumedAmalgamCore;
    }

    @Override public void setConsumedAmalgamCore(boolean consumed) {
        this.consumedAmalgamCore = consumed;
    }

    @Override public boolean hasConsumedSoulSpine() {
        return consumedSoulSpine;
    }

    @Override public void setConsumedSoulSpine(boolean consumed) {
        this.consumedSoulSpine = consumed;
    }

    @Override public int getArmorManaBonus() { return armorManaBonus; }
    /**
     * The two armor bonuses are stored as given, including negative values, unlike the cursed
     * steel penalty, whose setter clamps at 0.
     */
    @Override public void setArmorManaBonus(int bonus) { this.armorManaBonus = bonus; }

    @Override public int getRefinedArmorManaBonus() { return refinedArmorManaBonus; }
    @Override public void setRefinedArmorManaBonus(int bonus) { this.refinedArmorManaBonus = bonus; }

    private int cursedSteelManaPenalty = 0;
    @Override public int getCursedSteelManaPenalty() { return cursedSteelManaPenalty; }
    @Override public void setCursedSteelManaPenalty(int penalty) { this.cursedSteelManaPenalty = Math.max(0, penalty); }

    /**
     * Builds a new tag on each call; the regen counters are not included.
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("mana",          mana);
        tag.m_128405_("overmana",      overmana);
        tag.m_128405_("maxMana",       maxMana);
        tag.m_128379_("consumedManaInfestedApple", consumedManaInfestedApple);
        tag.m_128379_("consumedSculkShard", consumedSculkShard);
        tag.m_128379_("consumedHeartOfEarth", consumedHeartOfEarth);
        // The key name differs from the field name, and deserializeNBT reads the same key, so both
        // places must change together or saved flags stop loading.
        tag.m_128379_("consumedEldritchEye", consumedEldritchFin);
        tag.m_128379_("consumedLiquidLightning", consumedLiquidLightning);
        tag.m_128379_("consumedWildfireRod", consumedWildfireRod);
        tag.m_128379_("consumedSoulInfusedManaPowder", consumedSoulInfusedManaPowder);
        tag.m_128379_("consumedHeartbloomNectar", consumedHeartbloomNectar);
        tag.m_128379_("consumedVoidTouchedPearl", consumedVoidTouchedPearl);
        tag.m_128379_("consumedSlimeyManaGoo", consumedSlimeyManaGoo);
        tag.m_128379_("consumedCroakingManaGland", consumedCroakingManaGland);
        tag.m_128379_("consumedRoyalJelly", consumedRoyalJelly);
        tag.m_128379_("consumedAmalgamCore", consumedAmalgamCore);
        tag.m_128379_("consumedSoulSpine", consumedSoulSpine);
        tag.m_128405_("armorManaBonus",        armorManaBonus);
        tag.m_128405_("refinedArmorManaBonus", refinedArmorManaBonus);
        tag.m_128405_("cursedSteelManaPenalty", cursedSteelManaPenalty);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // When the first check fails, maxMana falls back to DEFAULT_MAX rather than whatever the
        // second call would return.
        maxMana  = tag.m_128441_("maxMana")  ? tag.m_128451_("maxMana")  : DEFAULT_MAX;
        // maxMana is assigned first because this line caps mana by it; reordering the two lines
        // would cap mana against the old maximum.
        mana     = Math.min(tag.m_128451_("mana"), maxMana);
        // Overmana is loaded separately and clamped at 0, so a saved total above the cap comes
        // back as the same split.
        overmana = Math.max(0, tag.m_128451_("overmana"));
        consumedManaInfestedApple = tag.m_128471_("consumedManaInfestedApple");
        consumedSculkShard = tag.m_128471_("consumedSculkShard");
        consumedSlimeyManaGoo = tag.m_128471_("consumedSlimeyManaGoo");
        consumedCroakingManaGland = tag.m_128471_("consumedCroakingManaGland");
        consumedRoyalJelly = tag.m_128471_("consumedRoyalJelly");
        consumedAmalgamCore = tag.m_128471_("consumedAmalgamCore");
        consumedSoulSpine = tag.m_128471_("consumedSoulSpine");
        consumedHeartOfEarth = tag.m_128471_("consumedHeartOfEarth");
        consumedEldritchFin = tag.m_128471_("consumedEldritchEye");
        consumedLiquidLightning = tag.m_128471_("consumedLiquidLightning");
        consumedWildfireRod = tag.m_128471_("consumedWildfireRod");
        consumedSoulInfusedManaPowder = tag.m_128471_("consumedSoulInfusedManaPowder");
        consumedHeartbloomNectar = tag.m_128471_("consumedHeartbloomNectar");
        consumedVoidTouchedPearl = tag.m_128471_("consumedVoidTouchedPearl");
        armorManaBonus        = tag.m_128451_("armorManaBonus");
        refinedArmorManaBonus = tag.m_128451_("refinedArmorManaBonus");
        // The penalty is assigned directly here rather than through its setter.
        cursedSteelManaPenalty= tag.m_128451_("cursedSteelManaPenalty");
    }
}
