/*
 * Rebuilds the targeting AI of mobs that carry the mod's owner keys in their persistent data, and
 * discards such mobs reloaded from disk when their owner no longer lists them. onOrphanCheck runs
 * at HIGH priority and cancels the join of an untracked mob. onJoin runs later at LOW priority,
 * skips cancelled joins and swaps vanilla target goals for one that hunts Enemy mobs. onConvert
 * copies ownership onto a converted mob and applies the ally goals through onJoinLike, and has
 * keeps the owner-defence goals from being added twice.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.WandSummonUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class GolemAiRestoreEvents {


    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Mobs that onOrphanCheck cancelled earlier will not join, so their AI is not rebuilt.
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Mobs that WandSummonUtil reports as summons keep the AI they already have.
        if (WandSummonUtil.isSummon(mob)) return;

        CompoundTag tag = mob.getPersistentData();

        if (mob instanceof SnowGolem) {
            if (!tag.m_128403_("GoldswandsIceGolemOwner")) return;
            // Passing null drops whatever the mob was chasing before its old goals are removed.
            mob.m_6710_(null);
            // Removing every NearestAttackableTargetGoal drops vanilla hunting of players and also
            // keeps repeated joins from stacking copies of the goal added next.
            mob.f_21346_.m_262460_(goal -> goal instanceof NearestAttackableTargetGoal);
            mob.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(mob, Mob.class, 10, true, false,
                    (LivingEntity e) -> e instanceof Enemy && !GolemUtil.isSummonedGolem(e)));
            return;
        }

        // Each mob kind counts only under its own key; a Zombie with only the fire key, for
        // example, does not match.
        boolean hasGolemOwnerKey = (mob instanceof Blaze && tag.m_128403_("GoldswandsFireGolemOwner"))
                || ((mob instanceof Skeleton || mob instanceof Zombie) && tag.m_128403_("GoldswandsNecroticGolemOwner"))
                || (mob instanceof Shulker && tag.m_128403_("GoldswandsAirGolemOwner"))
                || (mob instanceof Ghast && tag.m_128403_("GoldswandsElectricGolemOwner"));

        // The ally path needs the ally key and also that GolemUtil still treats the mob as a
        // summoned golem; a mob that matched a golem key above never takes it.
        boolean isUndeadAlly = !hasGolemOwnerKey && tag.m_128403_("GoldswandsUndeadAllyOwner")
                && GolemUtil.isSummonedGolem(mob);

        if (!hasGolemOwnerKey && !isUndeadAlly) return;

        mob.m_6710_(null);
        mob.f_21346_.m_262460_(goal -> goal instanceof NearestAttackableTargetGoal);
        if (isUndeadAlly) {
            // The owner-defence goals are not removed above, so they are added only when absent.
            if (!has(mob, AllyOwnerHurtByTargetGoal.class)) {
                mob.f_21346_.m_25352_(1, new AllyOwnerHurtByTargetGoal(mob));
            }
            if (!has(mob, AllyOwnerHurtTargetGoal.class)) {
                mob.f_21346_.m_25352_(2, new AllyOwnerHurtTargetGoal(mob));
            }
        }
        // Ally goals sit at 1 and 2, so hunting drops to 3 for allies; plain golems hunt at 2.
        mob.f_21346_.m_25352_(isUndeadAlly ? 3 : 2,
                new NearestAttackableTargetGoal<>(mob, Mob.class, 10, true, false,
                        (LivingEntity e) -> e instanceof Enemy && !GolemUtil.isSummonedGolem(e)));
    }


    /**
     * Each pair is the owner key on the mob and the id-list key in the owner's persisted data;
     * only the first key the mob carries is checked.
     */
    private static final String[][] TRACKED = {
            {"GoldswandsFireGolemOwner", "GoldswandsFireGolemIds"},
            {"GoldswandsAirGolemOwner", "GoldswandsAirGolemIds"},
            {"GoldswandsIceGolemOwner", "GoldswandsIceGolemIds"},
            {"GoldswandsNecroticGolemOwner", "GoldswandsNecroticGolemIds"},
            {"GoldswandsVexOwner", "GoldswandsVexIds"},
    };

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onOrphanCheck(EntityJoinLevelEvent event) {
        // Only server-side entities reloaded from disk are checked; fresh spawns always pass.
        if (event.getLevel().m_5776_() || !event.loadedFromDisk()) return;
        var entity = event.getEntity();
        if (entity.m_20194_() == null) return;

        CompoundTag tag = entity.getPersistentData();
        for (String[] pair : TRACKED) {
            if (!tag.m_128403_(pair[0])) continue;

            ServerPlayer owner = entity.m_20194_().m_6846_()
                    .m_11259_(tag.m_128342_(pair[0]));
            // Owner not resolved -> don't reap.
            if (owner == null) return;

            var persisted = owner.getPersistentData()
                    .m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
            // 8 is the NBT string tag type, matching the UUID strings compared below.
            var ids = persisted.m_128437_(pair[1], 8);
            String self = entity.m_20148_().toString();
            for (int i = 0; i < ids.size(); i++) {
                if (self.equals(ids.m_128778_(i))) return; // tracked -> keep
            }
            // No entry in the owner's list matches this entity's UUID, so the join is cancelled
            // and the mob stays out of the level.
            event.setCanceled(true);
            return;
        }
    }


    @SubscribeEvent
    public static void onConvert(LivingConversionEvent.Post event) {
        CompoundTag data = event.getEntity().getPersistentData();
        CompoundTag out = event.getOutcome().getPersistentData();
        // Carry the owner over to the converted mob as an undead ally.
        for (String key : new String[]{"GoldswandsNecroticGolemOwner", "GoldswandsUndeadAllyOwner"}) {
            // A mob carrying both keys writes the same owner twice and rebuilds its goals twice;
            // removing the old target goal and the has checks keep that from duplicating goals.
            if (data.m_128403_(key)) {
                out.m_128362_("GoldswandsUndeadAllyOwner", data.m_128342_(key));
                if (event.getOutcome() instanceof Mob outMob) {
                    // Goals are applied here directly, without the isSummonedGolem test that
                    // onJoin requires for allies.
                    onJoinLike(outMob);
                }
            }
        }
    }

    private static void onJoinLike(Mob mob) {
        // Same as onJoin's undead-ally branch, for the converted mob.
        mob.m_6710_(null);
        mob.f_21346_.m_262460_(goal -> goal instanceof NearestAttackableTargetGoal);
        if (!has(mob, AllyOwnerHurtByTargetGoal.class))
            mob.f_21346_.m_25352_(1, new AllyOwnerHurtByTargetGoal(mob));
        if (!has(mob, AllyOwnerHurtTargetGoal.class))
            mob.f_21346_.m_25352_(2, new AllyOwnerHurtTargetGoal(mob));
        mob.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(mob, Mob.class, 10, true, false,
                (LivingEntity e) -> e instanceof Enemy && !GolemUtil.isSummonedGolem(e)));
    }

    /**
     * Scans the target selector's wrapped goals by class, so a goal of that type is found whatever
     * its priority.
     */
    private static boolean has(Mob mob, Class<?> type) {
        for (var wrapped : mob.f_21346_.m_148105_()) {
            if (type.isInstance(wrapped.m_26015_())) return true;
        }
        return false;
    }
}
