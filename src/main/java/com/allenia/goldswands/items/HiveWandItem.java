/*
 * Summons bees around the caster: three every time, plus one for each of three independent rolls.
 * Each bee is placed within 1.5 blocks of the player horizontally and one block up, and given a
 * random yaw. Each bee is then marked through WandSummonUtil with its owner and a lifetime, and
 * added to the level. Mana cost and cooldown go to SummonWandItem through the constructor.
 */
package com.allenia.goldswands.items;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;

/**
 * Summons three to six bees around the caster.
 */
public class HiveWandItem extends SummonWandItem {
    private static final int MANA_COST = 10;
    private static final int COOLDOWN_TICKS = 1200;
    /**
     * At 20 ticks a second this is 1200 ticks, or 60 s, the same number as the cooldown.
     */
    private static final int LIFETIME_TICKS = 20 * 60;
    private static final int GUARANTEED_BEES = 3;
    // Each entry is an independent roll for one extra bee.
    private static final double[] EXTRA_BEE_CHANCES = {0.6, 0.35, 0.2};

    public HiveWandItem() {
        super(MANA_COST, COOLDOWN_TICKS);
    }

    @Override
    protected boolean summon(ServerLevel level, Player player) {
        int bees = GUARANTEED_BEES;
        // The expected count is 3 + 0.6 + 0.35 + 0.2 = 4.15 bees. All three extras come together
        // with chance 0.6 × 0.35 × 0.2 = 0.042.
        for (double chance : EXTRA_BEE_CHANCES) {
            if (level.f_46441_.m_188500_() < chance) {
                bees++;
            }
        }

        for (int i = 0; i < bees; i++) {
            Bee bee = EntityType.f_20550_.m_20615_(level);
            // A failed create skips that bee only; the rest still spawn and the method still
            // returns true.
            if (bee == null) {
                continue;
            }

            // Each horizontal offset is (r − 0.5) × 3 for r in [0, 1), so up to 1.5 blocks either
            // way; for example, r = 0.9 gives +1.2.
            bee.m_7678_(
                    player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 3.0D,
                    player.m_20186_() + 1.0D,
                    player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 3.0D,
                    level.f_46441_.m_188501_() * 360.0F,
                    0.0F);
            // Marked before being added to the level, so the bee enters the world already carrying
            // its owner and lifetime.
            WandSummonUtil.mark(bee, player, "hive", LIFETIME_TICKS);
            level.m_7967_(bee);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11696_, SoundSource.PLAYERS, 1.5F, 1.0F);
        return true;
    }
}
