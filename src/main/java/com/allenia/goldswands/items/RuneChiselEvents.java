/*
 * Drops rune items when certain mobs die. Each death is matched against an else-if chain of mob
 * types, which either drops a random count in a range or rolls a single drop. A separate check
 * gives the lightning rune for a charged creeper killed by a player holding the rune chisel in the
 * main hand. Every drop is one item entity spawned at the dead mob's position.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "goldswands")
public class RuneChiselEvents {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        if (entity instanceof Warden) {
            dropRandomCount(entity, ModItems.SCULK_RUNE, 1, 3);
        } else if (entity instanceof WitherBoss) {
            dropRandomCount(entity, ModItems.SOUL_RUNE, 1, 3);
        } else if (entity instanceof IronGolem) {
            if (entity.m_217043_().m_188501_() < 0.5f) dropItem(entity, ModItems.EARTH_RUNE);
        } else if (entity instanceof SnowGolem) {
            if (entity.m_217043_().m_188501_() < 0.05f) dropItem(entity, ModItems.WATER_RUNE);
        } else if (entity instanceof ElderGuardian) {
            // ElderGuardian must be tested before Guardian because it is a subclass; in the other
            // order an elder guardian would only get the 50% single drop.
            dropRandomCount(entity, ModItems.WATER_RUNE, 1, 3);
        } else if (entity instanceof Guardian) {
            if (entity.m_217043_().m_188501_() < 0.5f) dropItem(entity, ModItems.WATER_RUNE);
        } else if (entity instanceof Blaze) {
            if (entity.m_217043_().m_188501_() < 0.5f) dropItem(entity, ModItems.FIRE_RUNE);
        }

        // Lightning Rune drops only from a charged creeper killed by a player holding the rune chisel.
        if (entity instanceof Creeper creeper && creeper.m_7090_()) {
            if (event.getSource().m_7639_() instanceof Player player
                    && player.m_21205_().m_41720_() instanceof RuneChiselItem) {
                dropItem(creeper, ModItems.LIGHTNING_RUNE);
            }
        }
    }

    private static void dropItem(LivingEntity source, RegistryObject<Item> runeItem) {
        dropItem(source, runeItem, 1);
    }

    private static void dropRandomCount(LivingEntity source, RegistryObject<Item> runeItem, int min, int max) {
        // The random bound is max - min + 1, so the exclusive upper limit keeps the count within
        // min..max. For example, min 1 and max 3 give a bound of 3, rolls of 0 to 2, and a count
        // of 1, 2 or 3.
        dropItem(source, runeItem, min + source.m_217043_().m_188503_(max - min + 1));
    }

    /**
     * The whole count goes into one stack.
     */
    private static void dropItem(LivingEntity source, RegistryObject<Item> runeItem, int count) {
        var itemEntity = new ItemEntity(
                source.m_9236_(),
                source.m_20185_(), source.m_20186_(), source.m_20189_(),
                new ItemStack(runeItem.get(), count)
        );
        source.m_9236_().m_7967_(itemEntity);
    }
}
