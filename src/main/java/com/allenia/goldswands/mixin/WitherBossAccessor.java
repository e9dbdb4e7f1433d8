/*
 * Exposes private WitherBoss members through Mixin accessor and invoker methods. Mixin code casts
 * a WitherBoss to this interface to read and write the destroy-blocks countdown, to reach the
 * server boss bar, and to call the head-position and ranged-attack helpers.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes private {@link WitherBoss} members: the destroy-blocks countdown,
 * the server boss bar, and the head-aim / ranged-attack helpers.
 */
@Mixin(WitherBoss.class)
public interface WitherBossAccessor {

    @Accessor("destroyBlocksTick")
    int goldswands$getDestroyBlocksTick();

    /**
     * The setter writes straight to the field, and WitherBossBedrockAiMixin uses it to store the
     * decremented countdown on each tick.
     */
    @Accessor("destroyBlocksTick")
    void goldswands$setDestroyBlocksTick(int value);

    @Accessor("bossEvent")
    ServerBossEvent goldswands$getBossEvent();

    @Invoker("performRangedAttack")
    void goldswands$performRangedAttack(int headIndex, double targetX, double targetY,
            double targetZ, boolean dangerous);

    @Invoker("getHeadX")
    double goldswands$getHeadX(int headIndex);

    @Invoker("getHeadY")
    double goldswands$getHeadY(int headIndex);

    @Invoker("getHeadZ")
    double goldswands$getHeadZ(int headIndex);
}
