/*
 * Implements a holiday sword whose hit either pacifies a mob or gives a player holiday spirit,
 * together with the handlers that enforce the pacified state. A hit on a non-boss mob stores an
 * expiry tick under PACIFIED_UNTIL and clears its aggression through calm. isPacified compares
 * that tick with the level's game time. The nested Events class then refuses new targets, cancels
 * attacks by pacified non-players and re-calms mobs every ten ticks. Spirit effects go through
 * ModEffectStacking under a source name: long ones come from a hit, and short, refreshed ones come
 * from holding the blade.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.IGoldsWandsBoss;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holiday blade: a hit pacifies a non-boss mob for an hour, or gives a struck player holiday spirit.
 * While held, it keeps a short holiday spirit on its wielder.
 */
public class ChristmasPastBladeItem extends HolidayWeaponItem {
    /** Tick stamp until which a mob is forced not to target (and calmed). */
    public static final String PACIFIED_UNTIL = "GoldswandsPacifiedUntil";
    /**
     * 20 ticks times 60 seconds times 60 minutes gives 72000 ticks.
     */
    private static final int PASSIVE_TICKS = 20 * 60 * 60; // 1 hour

    private static final int SPIRIT_TICKS = 20 * 60 * 30; // 30 minutes

    private static final String SPIRIT_SOURCE = "christmas_past_spirit";
    private static final List<MobEffect> SPIRIT_PARTS = List.of(MobEffects.f_19621_, MobEffects.f_19605_, MobEffects.f_19595_);
    private static final int HELD_TICKS = 60;
    private static final String HELD_SOURCE = "christmas_past_held";

    public ChristmasPastBladeItem() {
        super(9, 1.6F, 0.0F);
    }

    /**
     * Bosses skip the blade's special effect entirely. They still take the superclass hit
     * handling.
     */
    private static boolean isBoss(net.minecraft.world.entity.Entity e) {
        return e instanceof IGoldsWandsBoss
                || e instanceof WitherBoss
                || e instanceof ElderGuardian
                || e instanceof Warden
                || e instanceof EnderDragon;
    }

    public static boolean isPacified(net.minecraft.world.entity.Entity e) {
        // A missing tag reads as 0, so a never-struck entity is never pacified. A hit at game time
        // 1000 stores 73000, and the mob stays pacified until the clock reaches that value.
        return e.getPersistentData().m_128454_(PACIFIED_UNTIL) > e.m_9236_().m_46467_();
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Both the m_5776_ test and the ServerLevel pattern keep the effect on the server. The
        // super call at the end runs in every case.
        if (!target.m_9236_().m_5776_() && target.m_9236_() instanceof ServerLevel level && !isBoss(target)) {
            if (target instanceof Player p) {
                // A struck player is never pacified. Instead they get holiday spirit plus the
                // three SPIRIT_PARTS effects, each lasting 36000 ticks, which is 30 minutes.
                p.m_7292_(new MobEffectInstance(ModEffects.HOLIDAY_SPIRIT.get(), SPIRIT_TICKS, 0, true, false, true));
                for (MobEffect e : SPIRIT_PARTS) {
                    ModEffectStacking.grant(p, SPIRIT_SOURCE, new MobEffectInstance(e, SPIRIT_TICKS, 0, true, false, false));
                }
            } else {
                // A new hit overwrites the stamp, so the hour always counts from the latest hit.
                target.getPersistentData().m_128356_(PACIFIED_UNTIL, level.m_46467_() + PASSIVE_TICKS);
                calm(target);
            }

            // Particles and a sound above the struck target.
            level.m_8767_(ParticleTypes.f_123748_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_(), target.m_20189_(), 12, 0.4, 0.3, 0.4, 0.0D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.4F);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);

        // This runs once a second: only on the server, only for players, and only when the
        // player's tick count is a multiple of 20.
        if (level.m_5776_() || !(entity instanceof Player p) || p.f_19797_ % 20 != 0) {
            return;
        }
        // The blade must be in the selected slot or be the exact offhand stack.
        if (!selected && p.m_21206_() != stack) {
            return;
        }

        MobEffectInstance spirit = p.m_21124_(ModEffects.HOLIDAY_SPIRIT.get());
        // A spirit that passes the first check, or has more than 60 ticks left, such as one from a
        // hit, is left alone. The held grant lasts 60 ticks and has about 40 left at the next
        // check, so it is renewed each second without gaps.
        if (spirit != null && (spirit.m_267577_() || spirit.m_19557_() > 60)) {
            return;
        }

        p.m_7292_(new MobEffectInstance(ModEffects.HOLIDAY_SPIRIT.get(), HELD_TICKS, 0, true, false, true));
        for (MobEffect e : SPIRIT_PARTS) {
            ModEffectStacking.grant(p, HELD_SOURCE, new MobEffectInstance(e, HELD_TICKS, 0, true, false, false));
        }
    }

    /** Clears the target, aggression, attack/anger brain memories and neutral-mob anger so the mob can't re-fixate. */
    private static void calm(LivingEntity e) {
        // Each of the two brain memories is erased only when the brain reports it as registered.
        if (e instanceof Mob mob) {
            mob.m_6710_(null);
            mob.m_21561_(false);
            if (mob.m_6274_().m_21876_(MemoryModuleType.f_26372_, MemoryStatus.REGISTERED)) {
                mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            }
            if (mob.m_6274_().m_21876_(MemoryModuleType.f_26334_, MemoryStatus.REGISTERED)) {
                mob.m_6274_().m_21936_(MemoryModuleType.f_26334_);
            }
        }

        if (e instanceof NeutralMob neutral) {
            neutral.m_21662_();
        }

        e.m_6703_(null);
    }

    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class Events {
        private Events() {}

        // Hard target block; the living tick below only nudges, this is what guarantees it.
        @SubscribeEvent
        public static void onTarget(LivingChangeTargetEvent event) {
            // Any change to a non-null target is refused while pacified. Clearing a target still
            // goes through.
            if (event.getNewTarget() != null && isPacified(event.getEntity())) {
                event.setCanceled(true);
            }
        }

        // Their attacks, anything but a player, can't land while they're peaceful.
        @SubscribeEvent
        public static void onAttack(LivingAttackEvent event) {
            net.minecraft.world.entity.Entity attacker = event.getSource().m_7639_();
            // The attacker is the entity that m_7639_ returns for the source. A null attacker, or
            // a player, is never blocked.
            if (attacker != null && !(attacker instanceof Player) && isPacified(attacker)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onLivingTick(LivingEvent.LivingTickEvent event) {
            LivingEntity e = event.getEntity();
            // This checks every 10 ticks. The particle test below uses 60, a multiple of 10, so it
            // fires on every sixth check.
            if (e.m_9236_().m_5776_() || e.f_19797_ % 10 != 0 || !isPacified(e)) {
                return;
            }
            // calm runs only for a mob that has a target or reports m_5912_, so a mob that has
            // already settled is not touched again.
            if (e instanceof Mob mob && (mob.m_5448_() != null || mob.m_5912_())) {
                calm(e);
            }

            // An occasional particle marks the pacified state.
            if (e.f_19797_ % 60 == 0 && e.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123748_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.2,
                        e.m_20189_(), 1, 0.2, 0.1, 0.2, 0.0D);
            }
        }
    }
}
