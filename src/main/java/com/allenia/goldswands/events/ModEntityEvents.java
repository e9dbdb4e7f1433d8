/*
 * Adjusts server-side mob spawns. About one in 300 freshly spawned plain zombies is replaced by a
 * Giant. Every Giant joining a level gets fixed attack and speed values, a melee AI set if it has
 * no goals, and 50 experience on death. Fresh monsters spawning inside a Woodland Mansion, and
 * raiders spawned by events, each have a chance to bring an Illusioner, which spawnIllusioner
 * places at the centre of the block.
 */
package com.allenia.goldswands.events;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEntityEvents {
    /** Experience dropped by a giant. */
    private static final int GIANT_XP = 50;

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Only roll for new entities, never for ones loaded from disk.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        // Only plain zombies, not subclasses such as husks or drowned.
        if (zombie.getClass() != Zombie.class) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // m_188503_(300) returns 0 to 299, so only one value in 300 lets a Giant replace the
        // zombie.
        if (serverLevel.f_46441_.m_188503_(300) != 0) return;

        // Cancelling the join keeps the zombie out of the level, and the Giant takes its position
        // and facing. A Giant is not a Zombie, so adding it does not re-enter this replacement
        // logic.
        event.setCanceled(true);

        Giant giant = EntityType.f_20454_.m_20615_(serverLevel);
        // If no Giant instance is created, the zombie is still cancelled and nothing appears.
        if (giant != null) {
            giant.m_7678_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_(),
                    zombie.m_146908_(), zombie.m_146909_());
            serverLevel.m_7967_(giant);
        }
    }

    @SubscribeEvent
    public static void onGiantJoin(EntityJoinLevelEvent event) {
        // Unlike the spawn handlers, this one also runs for Giants loaded from disk, so the base
        // values below are set on every join.
        if (event.getLevel().m_5776_()) return;

        if (!(event.getEntity() instanceof Giant giant)) return;

        AttributeInstance attack = giant.m_21051_(Attributes.f_22281_);
        // Base values are overwritten directly, here 25 attack damage and 0.15 movement speed;
        // attribute modifiers are left as they are.
        if (attack != null) attack.m_22100_(25.0D);

        // Set the giant's base movement speed.
        AttributeInstance speed = giant.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22100_(0.15D);
        }

        // Only add goals to a giant that has none yet.
        if (!giant.f_21345_.m_148105_().isEmpty()) return;

        // Lower numbers take priority: floating (0) beats melee attack (2), which beats strolling
        // (7) and looking around (8).
        giant.f_21345_.m_25352_(0, new FloatGoal(giant));
        giant.f_21345_.m_25352_(2, new MeleeAttackGoal(giant, 1.0D, false));
        giant.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(giant, 1.0D));
        giant.f_21345_.m_25352_(8, new LookAtPlayerGoal(giant, Player.class, 8.0F));
        giant.f_21345_.m_25352_(8, new RandomLookAroundGoal(giant));

        // Targeting order is attackers first, then players, then villagers and iron golems. The
        // boolean says whether line of sight is required.
        giant.f_21346_.m_25352_(1, new HurtByTargetGoal(giant));
        giant.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(giant, Player.class, true));
        giant.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(giant, AbstractVillager.class, false));
        giant.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(giant, IronGolem.class, true));
    }

    @SubscribeEvent
    public static void onGiantExperienceDrop(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Giant) {
            // The Giant's experience drop is replaced with GIANT_XP, whatever it would have been.
            event.setDroppedExperience(GIANT_XP);
        }
    }

    /**
     * Monsters spawning inside a Woodland Mansion occasionally bring an
     * Illusioner with them.
     */
    private static final int ILLUSIONER_CHANCE = 30; // 1 in 30

    @SubscribeEvent
    public static void onEntityJoinMansion(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Only new entities, not ones loaded from disk.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Monster)) return;
        // Illusioners don't bring further illusioners.
        if (event.getEntity() instanceof Illusioner) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // The 1-in-30 roll comes before the structure lookup, so most spawns skip the lookup.
        if (serverLevel.f_46441_.m_188503_(ILLUSIONER_CHANCE) != 0) return;

        BlockPos pos = event.getEntity().m_20183_();
        Structure mansion = serverLevel
                .m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_6246_(BuiltinStructures.f_209848_);
        if (mansion == null) return;
        // m_220494_ gives a valid start only when pos lies within a mansion, so monsters elsewhere
        // bring nothing.
        if (!serverLevel.m_215010_().m_220494_(pos, mansion).m_73603_()) return;

        // The Illusioner spawns at the monster's block with its facing. Illusioners are excluded
        // above, so it brings no further Illusioner.
        spawnIllusioner(serverLevel, pos, event.getEntity().m_146908_());
    }

    @SubscribeEvent
    public static void onRaiderSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!(event.getEntity() instanceof Raider raider)) return;
        // Only spawns of type EVENT, which raid waves use, are considered.
        if (event.getSpawnType() != MobSpawnType.EVENT) return;

        // 1 in 15 raider spawns brings an Illusioner along
        if (serverLevel.f_46441_.m_188503_(15) != 0) return;

        // BlockPos.m_274561_ floors the event's coordinates, so (10.7, 64.0, -3.2) becomes (10,
        // 64, -4).
        BlockPos pos = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        spawnIllusioner(serverLevel, pos, raider.m_146908_());
    }

    /**
     * Places the Illusioner at the block's horizontal centre and at the block's y, with the given
     * yaw and zero pitch.
     */
    private static void spawnIllusioner(ServerLevel level, BlockPos pos, float yRot) {
        Illusioner illusioner =
                EntityType.f_20459_.m_20615_(level);
        if (illusioner != null) {
            illusioner.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
            illusioner.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(illusioner);
        }
    }
}
