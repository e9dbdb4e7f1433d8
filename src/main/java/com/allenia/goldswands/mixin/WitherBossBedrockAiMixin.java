/*
 * Takes over the Wither's server-side goal setup and AI step. Once goals are registered, every
 * RangedAttackGoal is removed. Each server AI tick is cancelled at HEAD and rebuilt here. While
 * invulnTime is positive, the step updates the boss bar, explodes once, passes the countdown back
 * and heals every tenth tick. After that it hands off to a per-entity BedrockWitherAi, then runs
 * the block-breaking countdown, regeneration every twentieth tick and the boss bar sync. The
 * destroy-blocks field and the boss bar are private, so they are reached by casting this to
 * WitherBossAccessor.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.BedrockWitherAi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the Java Wither's server AI step with {@link BedrockWitherAi}.
 * Java's {@link RangedAttackGoal} is removed when goals are registered.
 */
@Mixin(WitherBoss.class)
public abstract class WitherBossBedrockAiMixin {

    /**
     * Each Wither gets its own AI instance, created with the entity, so state that BedrockWitherAi
     * keeps between ticks is not shared between Withers.
     */
    @Unique
    private final BedrockWitherAi goldswands$bedrockAi = new BedrockWitherAi();

    /**
     * Drop Java's ranged goal so only the Bedrock AI fires skulls.
     */
    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void goldswands$dropJavaRangedGoal(CallbackInfo ci) {
        WitherBoss self = (WitherBoss) (Object) this;
        // Matching goals are collected first and removed in a second loop, so the goal set is not
        // changed while it is being iterated.
        List<Goal> doomed = new ArrayList<>();
        for (WrappedGoal wrapped : self.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof RangedAttackGoal) {
                doomed.add(wrapped.m_26015_());
            }
        }
        for (Goal goal : doomed) {
            self.f_21345_.m_25363_(goal);
        }
    }

    /**
     * Server AI step: while invulnerable after spawning, charges up and explodes;
     * afterwards runs the Bedrock AI, the block-breaking countdown, regeneration
     * and the boss bar update.
     */
    @Inject(method = "customServerAiStep", at = @At("HEAD"), cancellable = true)
    private void goldswands$bedrockAiStep(CallbackInfo ci) {
        WitherBoss self = (WitherBoss) (Object) this;
        WitherBossAccessor accessor = (WitherBossAccessor) self;

        // The cancel is unconditional, so vanilla's step never runs and all of its work has to
        // happen in this method.
        ci.cancel();

        int invulnTime = self.m_31502_();
        if (invulnTime > 0) {
            // Worked example: invulnTime 111 gives timeSpent 110 and a bar of 1 - 110/220 = 0.5,
            // while invulnTime 1 gives timeSpent 0, a full bar, and the explosion on that same
            // tick.
            int timeSpent = invulnTime - 1;
            accessor.goldswands$getBossEvent().m_142711_(1.0f - (float) timeSpent / 220.0f);

            if (timeSpent <= 0) {
                self.m_9236_().m_255391_(self,
                        self.m_20185_(), self.m_20188_(), self.m_20189_(),
                        7.0f, false, Level.ExplosionInteraction.MOB);
                if (!self.m_20067_()) {
                    self.m_9236_().m_6798_(1023, self.m_20183_(), 0);
                }
            }

            self.m_31510_(timeSpent);
            if (self.f_19797_ % 10 == 0) {
                self.m_5634_(10.0f);
            }
            return;
        }

        // The AI runs first and the block countdown second, and the boss bar is set last from the
        // quotient of the two health-call values, for example 300 / 600 = 0.5.
        goldswands$bedrockAi.tick(self);
        goldswands$tickDestroyBlocks(self, accessor);

        if (self.f_19797_ % 20 == 0) {
            self.m_5634_(1.0f);
        }
        accessor.goldswands$getBossEvent().m_142711_(self.m_21223_() / self.m_21233_());
    }

    /**
     * Counts down the destroy-blocks timer; when it reaches zero and mob griefing
     * is allowed, breaks a 3x4x3 column around the Wither and fires event 1022
     * if any block was broken.
     */
    @Unique
    private void goldswands$tickDestroyBlocks(WitherBoss self, WitherBossAccessor accessor) {
        int destroyTick = accessor.goldswands$getDestroyBlocksTick();
        // A countdown of zero or below means no break is pending, so the field is left as it is.
        if (destroyTick <= 0) {
            return;
        }

        // The decremented value is stored even when griefing is denied. A denied break is
        // therefore dropped rather than retried, because the next tick sees 0 and returns.
        --destroyTick;
        accessor.goldswands$setDestroyBlocksTick(destroyTick);
        if (destroyTick != 0 || !ForgeEventFactory.getMobGriefingEvent(self.m_9236_(), self)) {
            return;
        }

        // From these integer coordinates, the loops cover offsets -1..1 on x and z and 0..3 on y,
        // which is 3 * 3 * 4 = 36 positions.
        int minY = Mth.m_14107_(self.m_20186_());
        int centerX = Mth.m_14107_(self.m_20185_());
        int centerZ = Mth.m_14107_(self.m_20189_());
        boolean broke = false;

        for (int x = -1; x <= 1; ++x) {
            for (int z = -1; z <= 1; ++z) {
                for (int y = 0; y <= 3; ++y) {
                    BlockPos pos = new BlockPos(centerX + x, minY + y, centerZ + z);
                    BlockState state = self.m_9236_().m_8055_(pos);
                    // A block is only removed if it passes both its own destroy check and the
                    // Forge destroy event.
                    if (state.canEntityDestroy(self.m_9236_(), pos, self)
                            && ForgeEventFactory.onEntityDestroyBlock(self, pos, state)) {
                        // The removal call comes before the OR so that it always runs, and a later
                        // failed removal cannot clear an earlier success.
                        broke = self.m_9236_().m_46953_(pos, true, self) || broke;
                    }
                }
            }
        }

        // Event 1022 goes out at most once per countdown, and only if at least one block was
        // actually removed.
        if (broke) {
            self.m_9236_().m_5898_(null, 1022, self.m_20183_(), 0);
        }

    }
}
