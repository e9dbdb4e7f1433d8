/*
 * Runs a chat-driven spell. beginAwaiting puts the player into a waiting state, and while waiting,
 * that player's chat messages are swallowed and matched against RewriteRealityChoice. A match ends
 * the wait and applies the choice's effects on the caster, its effects on nearby entities and its
 * listed actions, then plays sounds and particles. While waiting, or while certain effects from
 * ModEffects are active, the hurt and effect handlers cancel damage, ignore projectiles, reflect
 * damage or block harmful effects. Logging out ends the wait for that UUID.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.GolemUtil;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import com.allenia.goldswands.items.SummonedMobUtil;
import com.allenia.goldswands.items.WandSummonUtil;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "goldswands")
public class RewriteRealityEvents {

    /**
     * 100 ticks is 5 seconds at 20 ticks per second; doubled spell power makes it 200.
     */
    private static final int EFFECT_DURATION_TICKS = 100;
    /**
     * Used as half the size of an expanded bounding box, so "nearby" is a cube rather than a
     * sphere.
     */
    private static final double NEARBY_RADIUS = 12.0;

    public static void beginAwaiting(ServerPlayer player) {
        RewriteRealityState.beginAwaiting(player.m_20148_());
        player.m_213846_(Component.m_237113_("Reality holds its breath. Speak your truth...")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (!RewriteRealityState.isAwaiting(player.m_20148_())) return;
        // The event is cancelled before matching, so even unmatched text is never broadcast; the
        // player stays waiting and can try again.
        event.setCanceled(true);

        RewriteRealityChoice choice = RewriteRealityChoice.match(event.getRawText());
        if (choice == null) {
            player.m_213846_(Component.m_237113_("Reality remains unmoved... try again.")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        // Ending the wait also ends the full damage immunity that onLivingHurt grants while
        // waiting.
        RewriteRealityState.endAwaiting(player.m_20148_());
        apply(player, choice);
    }

    private static void apply(ServerPlayer player, RewriteRealityChoice choice) {
        ServerLevel level = player.m_284548_();
        int effectDurationTicks = CursedSteelArmorEvents.hasDoubledSpellPower(player) ? EFFECT_DURATION_TICKS * 2 : EFFECT_DURATION_TICKS;

        for (RewriteRealityChoice.EffectSpec spec : choice.selfEffects) {
            // The grant key includes the effect's registry name, so different effects in one
            // choice get separate keys.
            ModEffectStacking.grant(player, "rewrite_reality_self_"
                            + ForgeRegistries.MOB_EFFECTS.getKey(spec.effect()),
                    new MobEffectInstance(spec.effect(), effectDurationTicks, spec.amplifier(), false, true, true));
        }

        if (!choice.nearbyEffects.isEmpty()) {
            AABB area = player.m_20191_().m_82400_(NEARBY_RADIUS);
            // Every living entity in the area except the caster, whether friend or foe.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area, le -> le != player)) {
                for (RewriteRealityChoice.EffectSpec spec : choice.nearbyEffects) {
                    ModEffectStacking.grant(e, "rewrite_reality_nearby_"
                                    + ForgeRegistries.MOB_EFFECTS.getKey(spec.effect()),
                            new MobEffectInstance(spec.effect(), effectDurationTicks, spec.amplifier(), false, true, true));
                }
            }
        }

        for (RewriteRealityChoice.Action action : choice.actions) {
            runAction(player, level, action);
        }

        player.m_213846_(Component.m_237113_("\"" + choice.sentence + "\" — so it is, for a moment.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.5F, 1.2F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                60, 0.6, 1.0, 0.6, 0.1);
    }

    private static void runAction(ServerPlayer player, ServerLevel level, RewriteRealityChoice.Action action) {
        switch (action) {
            case EXTINGUISH_SELF -> player.m_20095_();
            case RESET_FALL -> player.m_183634_();
            case RESET_FREEZE -> player.m_146917_(0);
            case REFILL_AIR -> player.m_20301_(player.m_6062_());
            case REFILL_HUNGER -> player.m_36324_().m_38707_(20, 20.0F);
            case HEAL_FULL -> player.m_21153_(player.m_21233_());
            case REFILL_MANA -> player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                // Mana is only raised, never lowered, and the client sync is sent either way.
                if (cap.getMana() < cap.getMaxMana()) {
                    cap.setMana(cap.getMaxMana());
                }
                ManaEvents.syncToClient(player, cap);
            });
            case GIVE_XP -> player.m_6756_(100);
            case GIVE_GOLD_NUGGETS ->
                    player.m_150109_().m_150079_(new ItemStack(Items.f_42587_, 16));
            case CURE_SELF_HARMFUL -> {
                // Walks every registered effect and removes those in the harmful category.
                for (MobEffect effect : ForgeRegistries.MOB_EFFECTS.getValues()) {
                    if (effect.m_19483_() == MobEffectCategory.HARMFUL) {
                        player.m_21195_(effect);
                    }
                }
            }
            case BLINK_FORWARD -> blinkForward(player, level);
            case STRIKE_LIGHTNING_NEARBY_HOSTILE -> strikeLightningNearby(player, level);
            case IGNITE_NEARBY_HOSTILE -> igniteNearby(player, level);
            case LAUNCH_NEARBY_UP -> launchNearby(player, level, new Vec3(0.0, 1.2, 0.0));
            case PULL_NEARBY_IN -> pullOrRepelNearby(player, level, -0.6);
            case REPEL_NEARBY_OUTWARD -> pullOrRepelNearby(player, level, 0.8);
            case DISARM_NEARBY_PROJECTILES -> disarmNearbyProjectiles(player, level);
            case CLEAR_WEATHER -> level.m_8606_(6000, 0, false, false);
        }
    }

    private static void blinkForward(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The target point is 6 blocks along the look direction, starting from the eye.
        Vec3 dest = eye.m_82549_(look.m_82490_(6.0));
        BlockHitResult hit = level.m_45547_(
                new ClipContext(eye, dest, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit the landing point steps back 0.5 along the look direction so the player
        // stops short of the surface. Otherwise the player moves the full 6 blocks.
        Vec3 landing = hit.m_6662_() == HitResult.Type.BLOCK
                ? hit.m_82450_().m_82546_(look.m_82490_(0.5)) : dest;
        // Landing on the top face of a block puts the feet on that surface; otherwise the eye
        // height is subtracted to turn an eye-level point into a feet position.
        double feetY = hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82434_() == Direction.UP
                ? hit.m_82450_().f_82480_ : landing.f_82480_ - player.m_20192_();
        player.m_6021_(landing.f_82479_, feetY, landing.f_82481_);
    }

    private static void strikeLightningNearby(ServerPlayer player, ServerLevel level) {
        LivingEntity target = nearestHostile(player, level);
        // With no hostile in range, the bolt lands 5 blocks ahead of the player's feet.
        Vec3 pos = target != null ? target.m_20182_()
                : player.m_20182_().m_82549_(player.m_20154_().m_82490_(5.0));
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) return;
        bolt.m_20219_(pos);
        // Passes true only when no hostile target was found.
        bolt.m_20874_(target == null);
        level.m_7967_(bolt);
    }

    private static void igniteNearby(ServerPlayer player, ServerLevel level) {
        AABB area = player.m_20191_().m_82400_(NEARBY_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area, le -> isHostile(le, player))) {
            e.m_20254_(5);
        }
    }

    private static void launchNearby(ServerPlayer player, ServerLevel level, Vec3 impulse) {
        AABB area = player.m_20191_().m_82400_(NEARBY_RADIUS);
        // Matches every entity type, including items and projectiles, not just living ones.
        for (Entity e : level.m_6443_(Entity.class, area, le -> le != player)) {
            e.m_5997_(impulse.f_82479_, impulse.f_82480_, impulse.f_82481_);
            e.f_19864_ = true;
        }
    }

    private static void pullOrRepelNearby(ServerPlayer player, ServerLevel level, double strength) {
        AABB area = player.m_20191_().m_82400_(NEARBY_RADIUS);
        for (Entity e : level.m_6443_(Entity.class, area, le -> le != player)) {
            Vec3 dir = e.m_20182_().m_82546_(player.m_20182_());
            // The push always has a magnitude of abs(strength) unless the distance is clamped. For
            // example, an entity 4 blocks away with strength 0.8 gets dir scaled by 0.2, a push of
            // 0.8. At 0.5 blocks the distance clamps to 1 and the push is only 0.4. In the box
            // corners, up to about 20.8 blocks away, the clamp at 12 makes the push larger than
            // strength.
            double dist = Mth.m_14008_(dir.m_82553_(), 1.0, NEARBY_RADIUS);
            Vec3 push = dir.m_82490_(strength / dist);
            // The vertical part is floored at 0, so pulling lifts entities below the player but
            // never drags entities above downward, and repelling never pushes anything down.
            e.m_5997_(push.f_82479_, Math.max(push.f_82480_, 0.0), push.f_82481_);
            e.f_19864_ = true;
        }
    }

    private static void disarmNearbyProjectiles(ServerPlayer player, ServerLevel level) {
        AABB area = player.m_20191_().m_82400_(NEARBY_RADIUS);
        // Removes every projectile in the area, including the caster's own.
        for (Projectile p : level.m_6443_(Projectile.class, area, p -> true)) {
            p.m_146870_();
        }
    }

    private static boolean isHostile(LivingEntity e, ServerPlayer player) {
        if (e == player) return false;
        // Any mob whose target is this player counts as hostile, even a summon. Other entities
        // must implement Enemy and not be any of the three summon kinds.
        if (e instanceof Mob mob && mob.m_5448_() == player) return true;
        return e instanceof Enemy
                && !GolemUtil.isSummonedGolem(e)
                && !SummonedMobUtil.isContractedSummon(e)
                && !WandSummonUtil.isSummon(e);
    }

    private static LivingEntity nearestHostile(ServerPlayer player, ServerLevel level) {
        AABB area = player.m_20191_().m_82400_(NEARBY_RADIUS);
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area, le -> isHostile(le, player))) {
            double distSq = e.m_20280_(player);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = e;
            }
        }
        return nearest;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // While waiting for a chat answer, the player takes no damage at all.
        if (RewriteRealityState.isAwaiting(player.m_20148_())
                || player.m_21023_(ModEffects.REALITY_INVULNERABLE.get())) {
            event.setCanceled(true);
            return;
        }

        if (player.m_21023_(ModEffects.REALITY_IGNORE_PROJECTILES.get())
                && event.getSource().m_7640_() instanceof Projectile) {
            event.setCanceled(true);
            return;
        }

        // Reflection does not cancel the event: the player is still hurt, and the attacker takes
        // the same amount.
        if (player.m_21023_(ModEffects.REALITY_REFLECT.get())
                && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            DamageSource reflected = player.m_269291_().m_269104_(player, attacker);
            attacker.m_6469_(reflected, event.getAmount());
        }
    }

    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only effects in the harmful category are blocked.
        if (event.getEffectInstance().m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return;
        if (player.m_21023_(ModEffects.REALITY_PURIFIED.get())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runs on every logout, whether or not the player was waiting.
        RewriteRealityState.endAwaiting(event.getEntity().m_20148_());
    }
}
