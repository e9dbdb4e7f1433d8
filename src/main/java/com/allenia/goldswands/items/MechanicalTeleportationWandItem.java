/*
 * Adds two abilities to the teleportation wand. A sneaking use starts a bow-style charge which, on
 * release, throws an ender pearl from the holder at a speed scaled by how long the use was held;
 * other uses defer to the parent wand. A static entry point teleports a server player to given
 * coordinates. Before moving, it checks in order for a held wand, finite coordinates, a known
 * dimension, the world border and 20 mana, and every failure after the coordinate check sends the
 * player a message.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Teleportation Wand whose sneak-use charges and throws an Ender Pearl like a bow, and which
 * can also teleport its holder to explicit coordinates.
 */
public class MechanicalTeleportationWandItem extends TeleportationWandItem {

    /**
     * Speed at full charge; the power from BowItem scales it down for shorter holds.
     */
    private static final float PEARL_SPEED = 1.5f;

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Sneaking: start charging a pearl throw instead of the regular wand use.
        if (player.m_6144_()) {
            // Starting the use is what lets m_5551_ later receive the remaining time on release.
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A long duration so the charge lasts until release; m_5551_ subtracts timeLeft from it to
        // get the ticks held.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        // Ticks held are turned into power by BowItem.m_40661_; a power under 0.1 throws nothing,
        // plays no sound and awards no stat.
        float power = BowItem.m_40661_(m_8105_(stack) - timeLeft);
        if (power < 0.1f) return;

        // The sound plays on both sides, while the pearl is only created on the server below.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11857_, SoundSource.NEUTRAL, 0.5f,
                0.4f / (level.m_213780_().m_188501_() * 0.4f + 0.8f));
        if (!level.m_5776_()) {
            ThrownEnderpearl pearl = new ThrownEnderpearl(level, player);
            pearl.m_37446_(new ItemStack(Items.f_42584_));
            // Aimed from the player's rotation values with zero offset and inaccuracy 1.0; at a
            // power of 1.0 the speed is 1.5.
            pearl.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f,
                    PEARL_SPEED * power, 1.0f);
            level.m_7967_(pearl);
        }
        // The use stat is awarded on every accepted release, client calls included.
        player.m_36246_(Stats.f_12982_.m_12902_(this));
    }

    /**
     * Teleports the player to explicit coordinates for 20 mana, provided a Mechanical
     * Teleportation Wand is held in either hand.
     */
    public static void tryTeleportToCoords(ServerPlayer player,
            String dimension, double x, double y, double z) {
        // Either hand may hold the wand; this path neither damages nor consumes it.
        if (!(player.m_21205_().m_41720_() instanceof MechanicalTeleportationWandItem)
                && !(player.m_21206_().m_41720_() instanceof MechanicalTeleportationWandItem)) return;
        // NaN or infinite coordinates are rejected without any message.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return;

        // A null or empty dimension keeps the player's current level.
        ServerLevel targetLevel = player.m_284548_();
        if (dimension != null && !dimension.isEmpty()) {
            // A null id from m_135820_ and a level that cannot be found both produce the same
            // Unknown dimension message.
            ResourceLocation id = ResourceLocation.m_135820_(dimension);
            ServerLevel found = id == null ? null
                    : player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            if (found == null) {
                player.m_213846_(
                        Component.m_237113_("§cUnknown dimension: " + dimension));
                return;
            }
            targetLevel = found;
        }
        // The border check uses only x and z; y is never range-checked.
        if (!targetLevel.m_6857_().m_156093_(x, z)) {
            player.m_213846_(Component.m_237113_(
                            "§cThose coordinates are outside the world border."));
            return;
        }
        // Mana is checked before it is deducted, so a failed check spends nothing.
        if (!ManaEvents.hasMana(player, 20)) {
            player.m_213846_(Component.m_237113_("§cNot enough mana!"));
            return;
        }
        ManaEvents.useMana(player, 20);

        // Sound plays at the departure point in the old level, then again at the arrival point in
        // the target level after the move.
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // Keeps the player's current rotation values through the move.
        player.m_8999_(targetLevel, x, y, z, player.m_146908_(), player.m_146909_());
        targetLevel.m_6263_(null, x, y, z,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_213846_(
                Component.m_237113_(String.format("§dTeleported to %.1f, %.1f, %.1f.", x, y, z)));
    }
}
