/*
 * Lets a player trigger a test-dummy mage by pressing a button. On the server, a main-hand click
 * on an unpowered button looks for test-dummy mages within 2.5 blocks of the button, and the
 * closest one casts its spell once at the clicking player.
 */
package com.allenia.goldswands.entity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Pressing an unpowered button with the main hand makes the nearest test-dummy
 * mage within range cast its spell once at the pressing player.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class MageLineupEvents {

    private MageLineupEvents() {}

    private static final double SEARCH_RADIUS = 2.5;

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Client-side and off-hand events are ignored, so one press triggers at most one cast.
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND) return;
        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().m_8055_(pos);
        // Other blocks, and buttons that are already powered, do nothing.
        if (!(state.m_60734_() instanceof ButtonBlock) || state.m_61143_(ButtonBlock.f_51045_)) return;

        // The search box is the button's block grown by 2.5 on every side, and only test dummies
        // pass the filter.
        List<MageEntity> mages = event.getLevel().m_6443_(MageEntity.class,
            new AABB(pos).m_82400_(SEARCH_RADIUS), MageEntity::isTestDummy);
        // Distance is measured to the button's centre. When no mage is found, nothing happens.
        mages.stream()
            .min(Comparator.comparingDouble(m -> m.m_20238_(pos.m_252807_())))
            .ifPresent(mage -> mage.testCastOnce(event.getEntity()));
    }

}
