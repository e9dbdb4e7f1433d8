/*
 * Gates Villager.setVillagerData on the server. Every change passes while saved data is being
 * read. For contracted summons, a change to f_35585_ from any other profession except f_35596_ is
 * refused. A switch into the Hermit profession is refused while the villager stands outside the
 * four sky biomes. A refused reset sets a one-shot flag that cancels the next refreshBrain call. A
 * refused Hermit job releases the claimed job-site POI and clears both job-site memories. The head
 * and return injections on readAdditionalSaveData mark the restore window in a per-villager field.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.ModVillagerProfessions;
import com.allenia.goldswands.items.SummonedMobUtil;
import com.allenia.goldswands.worldgen.ModBiomes;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the Hermit villager job confined to the sky biomes: a villager that would take the Hermit
 * job outside them is refused, and its job site claim and job site memories are dropped.
 *
 * It also stops contracted summons from having their profession reset to none; the brain refresh
 * that would follow the refused reset is skipped as well.
 */
@Mixin(Villager.class)
public abstract class VillagerHermitBiomeGateMixin {

    /** True only while readAdditionalSaveData is running; profession changes then pass ungated. */
    @Unique
    private boolean goldswands$restoringFromNbt;

    /** Set when a profession reset was refused, so the next refreshBrain call is skipped once. */
    @Unique
    private boolean goldswands$skipNextBrainRefresh;

    /**
     * Runs at the head so the whole refresh is cancelled; the flag is cleared first, so each
     * refused reset skips exactly one refresh.
     */
    @Inject(method = "refreshBrain", at = @At("HEAD"), cancellable = true)
    private void goldswands$skipRefreshAfterRefusedReset(ServerLevel level, CallbackInfo ci) {
        if (goldswands$skipNextBrainRefresh) {
            goldswands$skipNextBrainRefresh = false;
            ci.cancel();
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("HEAD"))
    private void goldswands$beginRestore(CompoundTag tag, CallbackInfo ci) {
        goldswands$restoringFromNbt = true;
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void goldswands$endRestore(CompoundTag tag, CallbackInfo ci) {
        // Cleared on return, so profession changes after loading are gated again.
        goldswands$restoringFromNbt = false;
    }

    @Inject(method = "setVillagerData", at = @At("HEAD"), cancellable = true)
    private void goldswands$gateHermitJobToSkyBiomes(VillagerData data, CallbackInfo ci) {
        Villager self = (Villager) (Object) this;
        // Client-side copies are never gated; only server-level villagers go through the checks
        // below.
        if (!(self.m_9236_() instanceof ServerLevel level)) return;
        // Never gate or erase while the villager is mid-restore; its data is not settled yet.
        if (goldswands$restoringFromNbt) return;

        VillagerProfession incoming = data.m_35571_();
        VillagerProfession current = self.m_7141_().m_35571_();

        // A contracted summon keeps its profession instead of being reset to none.
        if (incoming == VillagerProfession.f_35585_
                && current != VillagerProfession.f_35585_
                && current != VillagerProfession.f_35596_
                && SummonedMobUtil.isContractedSummon(self)) {
            // The refusal applies only when leaving a profession other than f_35585_ and f_35596_,
            // and only for contracted summons; cancelling keeps the old VillagerData.
            goldswands$skipNextBrainRefresh = true;
            ci.cancel();
            return;
        }

        // Only a change into Hermit from some other profession is gated; a villager that is
        // already a Hermit can have its data updated freely.
        if (incoming != ModVillagerProfessions.HERMIT.get()
                || current == ModVillagerProfessions.HERMIT.get()) return;

        // The biome is read at the villager's current block position, so the same villager can
        // take the job later once it stands in a sky biome.
        if (!isSkyBiome(level, self)) {
            // Release the claimed job site POI so it does not dangle once the job is refused.
            self.m_6274_().m_21952_(MemoryModuleType.f_26360_).ifPresent(pos -> {
                // The memory holds a position together with its dimension; that dimension's level
                // is fetched from the server, and if it is absent the release is skipped.
                ServerLevel targetLevel = level.m_7654_().m_129880_(pos.m_122640_());
                if (targetLevel == null) return;
                // The release call runs only when the lookup at that position finds something, so
                // a site that no longer exists is left alone.
                if (targetLevel.m_8904_().m_27177_(pos.m_122646_()).isPresent()) {
                    targetLevel.m_8904_().m_27154_(pos.m_122646_());
                }
            });
            // Forget both the job site and the potential job site.
            self.m_6274_().m_21936_(MemoryModuleType.f_26360_);
            self.m_6274_().m_21936_(MemoryModuleType.f_26361_);
            // Cancelling leaves the old VillagerData in place, so the profession does not become
            // Hermit here.
            ci.cancel();
        }
    }

    /**
     * True when the biome holder at the villager's position matches any of the four mod keys;
     * every other biome gives false.
     */
    private static boolean isSkyBiome(ServerLevel level, Villager villager) {
        Holder<Biome> biome = level.m_204166_(villager.m_20183_());
        return biome.m_203565_(ModBiomes.FLOATING_ISLANDS)
                || biome.m_203565_(ModBiomes.FLOATING_ISLANDS_HAVEN)
                || biome.m_203565_(ModBiomes.FLOATING_ISLES)
                || biome.m_203565_(ModBiomes.SKY_REALM);
    }
}
