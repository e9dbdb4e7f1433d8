/*
 * Adds an Illusion Amulet to the loot of a zombie or skeleton that dies on the server, on a 2.5%
 * roll. It appends to the event's drop list, so the amulet falls at the mob's position along with
 * its other loot.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gives the Illusion Amulet a rare chance to drop from zombies and skeletons.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class IllusionAmuletDropEvents {

    /** 2.5% per kill. */
    private static final float DROP_CHANCE = 0.025f;

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        // The match is by exact entity type, so related types such as husks or strays never roll.
        if (dead.getType() != EntityType.ZOMBIE && dead.getType() != EntityType.SKELETON) return;
        // nextFloat returns a value in [0, 1), so only rolls below 0.025 go on, about one death in
        // 40.
        if (dead.getRandom().nextFloat() >= DROP_CHANCE) return;

        event.getDrops().add(new ItemEntity(dead.level(), dead.getX(), dead.getY(), dead.getZ(),
                new ItemStack((ItemLike) ModItems.ILLUSION_AMULET.get())));
    }
}
