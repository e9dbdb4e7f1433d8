/*
 * Turns a shell into a tagged shulker, then gives any shulker with that tag extra bullet damage
 * and an extra loot roll on death. spring builds and configures the shulker, marks it with TAG,
 * removes the shell and adds the shulker to the level. Both event handlers recognise the mimic
 * only by that tag, so any shulker carrying it gets the same treatment, however it got the tag.
 */
package com.allenia.goldswands.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spawns the tagged mimic shulker, boosts its bullets' damage,
 * and adds its loot table on death.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class MimicEvents {

    private MimicEvents() {}

    /**
     * The scoreboard tag that isMimic checks for; it is public so other code can test or apply it.
     */
    public static final String TAG = "goldswands_mimic";

    /** Max health of the mimic shulker. */
    private static final double HEALTH = 60.0D;

    /** Damage multiplier for bullets fired by a mimic shulker. */
    private static final float BULLET_DAMAGE_MULT = 2.0F;

    /**
     * Rolled on every tagged shulker's death, in addition to its normal drops.
     */
    private static final ResourceLocation LOOT = new ResourceLocation("goldswands",
            "entities/wandering_shell_open");

    /**
     * Replaces the shell with a tagged, persistent shulker at the same spot and
     * facing, keeping its custom name and aiming it at the opener.
     */
    public static void spring(WanderingShell shell, ServerLevel level, Player opener) {
        // Gives up quietly if no entity is produced, leaving the shell in place.
        Shulker entity = EntityType.f_20521_.m_20615_(level);
        if (entity == null) return;
        entity.m_20035_(shell.m_20183_(), shell.m_146908_(), 0.0F);
        entity.m_6518_(level, level.m_6436_(shell.m_20183_()),
                MobSpawnType.CONVERSION, null, null);
        // The max health attribute is raised first, and current health is set afterwards so it can
        // reach 60.
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        if (health != null) health.m_22100_(HEALTH);
        entity.m_21153_((float) HEALTH);
        entity.m_20049_(TAG);
        entity.m_21530_();
        if (shell.m_8077_()) {
            entity.m_6593_(shell.m_7770_());
        }
        // Creative and spectator openers are not targeted.
        if (!opener.m_7500_() && !opener.m_5833_()) {
            entity.m_6710_(opener);
        }
        // The shell is removed before the shulker is added at its position.
        shell.m_146870_();
        level.m_7967_(entity);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12416_,
                SoundSource.HOSTILE, 1.0F, 0.6F);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12407_,
                SoundSource.HOSTILE, 1.2F, 0.5F);
    }

    private static boolean isMimic(Object entity) {
        return entity instanceof Shulker shulker && shulker.m_19880_().contains(TAG);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Doubles damage only when the direct source is a bullet whose owner is a tagged shulker;
        // a 4-damage hit becomes 8.
        if (event.getSource().m_7640_() instanceof ShulkerBullet bullet
                && isMimic(bullet.m_19749_())) {
            event.setAmount(event.getAmount() * BULLET_DAMAGE_MULT);
        }
    }

    /**
     * Adds the mimic's own loot table to a tagged shulker's death drops.
     */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Only tagged shulkers on a server level get the extra roll.
        if (!isMimic(event.getEntity()) || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, event.getEntity())
                .m_287286_(LootContextParams.f_81460_, event.getEntity().m_20182_())
                .m_287235_(LootContextParamSets.f_81416_);
        for (ItemStack stack : level.m_7654_().m_278653_().m_278676_(LOOT).m_287195_(params)) {
            // Drops appear half a block above the shulker's position.
            event.getDrops().add(new ItemEntity(level, event.getEntity().m_20185_(), event.getEntity().m_20186_() + 0.5D,
                    event.getEntity().m_20189_(), stack));
        }
    }
}
