/*
 * Declares the per-player mana state contract: current mana plus an overmana reserve above the
 * maximum, the maximum itself, two regeneration tick counters, one-time flags for each consumable,
 * and armor bonus and penalty values. ManaCapability is the implementation, and it also saves and
 * loads this state as a CompoundTag.
 */
package com.allenia.goldswands.mana;

public interface IManaCapability {
    /**
     * In ManaCapability, the value returned here includes overmana, so it can exceed getMaxMana.
     */
    int getMana();
    /**
     * In ManaCapability this can lower overmana but never raise it, while setTotalMana can set any
     * total.
     */
    void setMana(int mana);
    int getOvermana();
    /**
     * Fills mana up to the maximum and puts the rest into overmana.
     */
    void setTotalMana(int totalMana);
    int getMaxMana();
    void setMaxMana(int max);
    int getRegenDelay();
    void setRegenDelay(int ticks);
    int getRegenTick();
    void setRegenTick(int ticks);
    boolean hasConsumedManaInfestedApple();
    void setConsumedManaInfestedApple(boolean consumed);
    boolean hasConsumedSculkShard();
    void setConsumedSculkShard(boolean consumed);
    boolean hasConsumedHeartOfEarth();
    void setConsumedHeartOfEarth(boolean consumed);
    boolean hasConsumedEldritchFin();
    void setConsumedEldritchFin(boolean consumed);
    boolean hasConsumedLiquidLightning();
    void setConsumedLiquidLightning(boolean consumed);
    boolean hasConsumedWildfireRod();
    void setConsumedWildfireRod(boolean consumed);
    boolean hasConsumedSoulInfusedManaPowder();
    void setConsumedSoulInfusedManaPowder(boolean consumed);
    boolean hasConsumedHeartbloomNectar();
    void setConsumedHeartbloomNectar(boolean consumed);
    boolean hasConsumedVoidTouchedPearl();
    void setConsumedVoidTouchedPearl(boolean consumed);
    boolean hasConsumedSlimeyManaGoo();
    void setConsumedSlimeyManaGoo(boolean consumed);
    boolean hasConsumedCroakingManaGland();
    boolean hasConsumedRoyalJelly();
    void setConsumedRoyalJelly(boolean consumed);
    boolean hasConsumedAmalgamCore();
    void setConsumedAmalgamCore(boolean consumed);
    void setConsumedCroakingManaGland(boolean consumed);
    boolean hasConsumedSoulSpine();
    void setConsumedSoulSpine(boolean consumed);
    int getArmorManaBonus();
    void setArmorManaBonus(int bonus);
    int getRefinedArmorManaBonus();
    void setRefinedArmorManaBonus(int bonus);
    int getCursedSteelManaPenalty();
    void setCursedSteelManaPenalty(int penalty);
}
