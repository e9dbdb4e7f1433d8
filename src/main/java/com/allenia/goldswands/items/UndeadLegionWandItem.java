/*
 * Summons a guard of COUNT mobs around the caster, as the summon step of SummonWandItem, which
 * receives the mana cost and cooldown through the constructor. Each pass of the loop picks an
 * entity type, places the mob at a clear spot near the caster, equips it, zeroes its drop chances,
 * tags it with the caster and a lifetime, and adds it to the level. One sound plays after the
 * loop. The biome is read once per cast, so only the final coin-flip branch can differ between
 * passes.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.SpawnSpots;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * Summons a guard of three undead suited to the surroundings:
 * drowned when the caster is in water, husks in deserts, strays in
 * snowy biomes, otherwise a mix of skeletons and zombies.
 */
public class UndeadLegionWandItem extends SummonWandItem {

    /**
     * Passed to SummonWandItem with the cooldown; LIFETIME_TICKS goes to WandSummonUtil.mark
     * instead, and at 20 ticks a second, 2400 ticks is two minutes.
     */
    private static final int MANA_COST = 15;
    private static final int COOLDOWN_TICKS = 2400;
    private static final int LIFETIME_TICKS = 2400;
    private static final int COUNT = 3;

    public UndeadLegionWandItem() {
        super(MANA_COST, COOLDOWN_TICKS);
    }

    @Override
    protected boolean summon(ServerLevel level, Player player) {
        // The biome is sampled once, at the caster's block position, and reused for all COUNT
        // mobs.
        BlockPos pos = player.m_20183_();
        Holder<Biome> biome = level.m_204166_(pos);
        for (int i = 0; i < COUNT; i++) {
            EntityType<? extends Mob> type;
            // The player check comes first, so it overrides both biome tags; a biome tagged both
            // desert and snowy takes the desert branch.
            if (player.m_20069_()) {
                type = EntityType.f_20562_;
            } else if (biome.m_203656_(Tags.Biomes.IS_DESERT)) {
                type = EntityType.f_20458_;
            } else if (biome.m_203656_(Tags.Biomes.IS_SNOWY)) {
                type = EntityType.f_20481_;
            } else {
                // A fresh coin flip for each mob, so a group of three can be any mix of the two
                // types.
                type = level.f_46441_.m_188499_()
                        ? EntityType.f_20501_ : EntityType.f_20524_;
            }
            var mob = type.m_20615_(level);
            // If creation fails, that pass spawns nothing, yet the cast still returns true and is
            // charged.
            if (mob == null) continue;
            // The offset on x and z lies in [-2, 2): a random value of 0.9 gives +1.6 blocks. The
            // height stays at the caster's feet.
            var around = new Vec3(
                    player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 4,
                    player.m_20186_(),
                    player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 4);
            // SpawnSpots.clearSpot turns the raw offset into the spot actually used, given the mob
            // and the caster's position.
            var spot = SpawnSpots
                    .clearSpot(level, mob, around, player.m_20182_());
            mob.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    level.f_46441_.m_188501_() * 360F, 0F);
            // Husks go without headgear.
            if (type != EntityType.f_20458_) {
                mob.m_8061_(EquipmentSlot.HEAD,
                        new ItemStack(Items.f_42468_));
            }
            // Skeleton-kind mobs get f_42411_ in the main hand; the next check gives f_20562_ its
            // own main-hand item.
            if (mob instanceof AbstractSkeleton) {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
            }
            if (type == EntityType.f_20562_) {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
            }
            // Summoned gear never drops.
            for (var s : EquipmentSlot.values()) {
                mob.m_21409_(s, 0F);
            }
            if (mob instanceof AbstractSkeleton skeleton) {
                // Runs only on skeleton-kind mobs, and after the main-hand item is assigned above.
                skeleton.m_32164_();
            }
            // The tag and lifetime are applied before the mob is added to the level, so they are
            // present from its first tick.
            WandSummonUtil.mark(
                    mob, player, "legion", LIFETIME_TICKS);
            // Record the summoning player as the owner.
            mob.getPersistentData().m_128362_(
                    "GoldswandsUndeadAllyOwner",
                    player.m_20148_());
            level.m_7967_(mob);
            WandSummonUtil.poof(level, mob);
        }
        // Plays once per cast at the caster, however many mobs actually spawned.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11868_, SoundSource.PLAYERS, 1F, 0.7F);
        // Always reports success, so mana and cooldown are charged even if every creation failed.
        return true;
    }

}
