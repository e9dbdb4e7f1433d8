/*
 * Replaces a dying player's experience drop with a share that grows with level, and carries drops
 * too big for an ordinary drop in one orb tagged BIG_XP with the exact long amount. onPickupBigOrb
 * takes over pickup of such orbs, spends the points on repairMending first and passes the rest to
 * addExperience. Totals are read and written through the level field f_36078_ and the progress
 * field f_36080_, using the piecewise formulas at the end of the class.
 */
package com.allenia.goldswands.events;

import java.util.Map;

import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Death experience weighting, returned as a single orb, pickup is long-safe.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class PlayerDeathXpEvents {
    /**
     * Level 20 drops half the total and level 40 drops three quarters.
     */
    private static final double HALF_LEVELS           = 20.0D;
    private static final long   VANILLA_ORB_LIMIT     = 1_000_000L;
    /**
     * The presence of this key is what marks an orb for onPickupBigOrb, and its value is the full
     * amount.
     */
    public static final  String BIG_XP                = "GoldswandsBigXp";

    @SubscribeEvent
    public static void onPlayerXpDrop(LivingExperienceDropEvent event) {
        // Leaves the event untouched, so its own drop stands, when m_5833_ holds or game rule
        // f_46133_ is on.
        if (!(event.getEntity() instanceof Player player) || player.m_5833_()
                || player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }

        long total = totalExperience(player);
        if (total <= 0L) {
            return;
        }

        // The share kept halves every HALF_LEVELS levels; the rest is dropped.
        double fraction = 1.0D - Math.pow(0.5D, player.f_36078_ / HALF_LEVELS);
        // Example: level 20 with no progress is 550 points, and a fraction of 0.5 drops 275.
        long dropped = (long) Math.floor(total * fraction);
        if (dropped <= VANILLA_ORB_LIMIT) {
            event.setDroppedExperience((int) dropped);
        } else {
            // Zeroing the event's drop keeps the points from being given twice. Off a ServerLevel
            // no orb spawns, so nothing drops at all.
            event.setDroppedExperience(0);
            if (player.m_9236_() instanceof ServerLevel level) {
                ExperienceOrb orb = new ExperienceOrb(level, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        (int) Math.min(dropped, Integer.MAX_VALUE));
                orb.getPersistentData().m_128356_(BIG_XP, dropped);
                level.m_7967_(orb);
            }
        }
    }

	/**
	 * Cancels for every tagged orb, even on the early-return path, so normal pickup never adds the
	 * clamped int value.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPickupBigOrb(PlayerXpEvent.PickupXp event) {
	    ExperienceOrb orb = event.getOrb();
	    if (!orb.getPersistentData().m_128441_(BIG_XP)) {
	        return;
	    }
	    event.setCanceled(true);

        Player player = event.getEntity();
	    if (orb.m_213877_() || player.m_9236_().f_46443_) {
	        return;
	    }
	    // The key is removed before granting, so a later event for the same orb is not handled
	    // here again.
	    long points = orb.getPersistentData().m_128454_(BIG_XP);
	    orb.getPersistentData().m_128473_(BIG_XP);
	    player.f_36101_ = 2;
	    player.m_7938_(orb, 1);
	    orb.m_146870_();

	    points = repairMending(player, points);
	    if (points > 0L) {
	        addExperience(player, points);
	    }
	    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
	            SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

    /**
     * Repairs one item chosen by EnchantmentHelper.m_44839_ per pass. Example: with 10 points, a
     * ratio of 2.0 and damage 5, 5 damage is repaired and 2 points are spent, leaving 8.
     */
    private static long repairMending(Player player, long points) {
        for (int guard = 0; guard < 64 && points > 0L; guard++) {
            Map.Entry<EquipmentSlot, ItemStack> entry =
                    EnchantmentHelper.m_44839_(Enchantments.f_44962_, player, ItemStack::m_41768_);
            if (entry == null) {
                break;
            }
            ItemStack stack = entry.getValue();
            long maxByDamage = (long) Math.min(points * (double) stack.getXpRepairRatio(),
                    (double) Long.MAX_VALUE);
            long repaired = Math.min(maxByDamage, stack.m_41773_());
            stack.m_41721_(stack.m_41773_() - (int) repaired);
            // At least one point goes per pass, so the loop ends even when nothing repairs. The
            // int cast above is sound because repaired never exceeds the stack's int damage.
            points -= Math.max(1L, repaired / 2L);
        }
        return Math.max(0L, points);
    }

    public static void addExperience(Player player, long points) {
        long before = totalExperience(player);
        // The add saturates at Long.MAX_VALUE instead of overflowing.
        long after = before > Long.MAX_VALUE - points ? Long.MAX_VALUE : before + points;
        setTotalExperience(player, after);
	    player.m_36401_((int) Math.min(points, Integer.MAX_VALUE));
	    if (player instanceof ServerPlayer sp) {
	        sp.f_8906_.m_9829_(new ClientboundSetExperiencePacket(
	                sp.f_36080_, sp.f_36079_, sp.f_36078_));
	    }
    }

    /**
     * Example: 600 points is level 20 (550 reached, 62 needed for the next), giving progress 50/62
     * ≈ 0.806. Progress is capped below 1, and level and total are clamped to int.
     */
    public static void setTotalExperience(Player player, long total) {
        total = Math.max(0L, total);
        long level = levelForTotal(total);
        double progress = level >= Integer.MAX_VALUE
                ? 0.0D
                : (total - xpToReachLevel(level)) / xpNeededForNextLevel(level);
        player.f_36078_ = (int) Math.min(level, Integer.MAX_VALUE);
        player.f_36080_ = (float) Math.max(0.0D, Math.min(progress, 0.9999D));
        player.f_36079_ = (int) Math.min(total, Integer.MAX_VALUE);
    }

    public static long totalExperience(Player player) {
        long level = Math.max(0, player.f_36078_);
        // Round trip: 550 + 0.806 × 62 ≈ 600. Rounding to the nearest value absorbs float error in
        // the progress.
        double total = xpToReachLevel(level) + (double) player.f_36080_ * xpNeededForNextLevel(level);
        return total >= (double) Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(0L, Math.round(total));
    }

    private static double xpToReachLevel(long level) {
        double l = level;
        // The pieces meet at level 16 (352) and level 31 (1507), which are the thresholds
        // levelForTotal switches on.
        return level <= 16L ? l * l + 6.0D * l : level <= 31L
                ? 2.5D * l * l - 40.5D * l + 360.0D
                : 4.5D * l * l - 162.5D * l + 2220.0D;
    }

    private static long xpNeededForNextLevel(long level) {
        return level >= 30L ? 112L + (level - 30L) * 9L : level >= 15L ? 37L + (level - 15L) * 5L : 7L + level * 2L;
    }

    private static long levelForTotal(long total) {
        double t = total;
        // Estimate by inverting the level formula, then correct rounding errors.
        long level = t < 352.0D ? (long) Math.floor(-3.0D + Math.sqrt(9.0D + t)) : t < 1507.0D
                ? (long) Math.floor((40.5D + Math.sqrt(1640.25D - 10.0D * (360.0D - t))) / 5.0D)
                : (long) Math.floor((162.5D + Math.sqrt(26406.25D - 18.0D * (2220.0D - t))) / 9.0D);
        level = Math.max(0L, Math.min(level, Integer.MAX_VALUE));
        // Corrects the double estimate so that xpToReachLevel(level) <= total <
        // xpToReachLevel(level + 1). For example, 600 estimates 20.8, which is floored to 20 and
        // left unchanged.
        while (level > 0L && xpToReachLevel(level) > t) {
            level--;
        }
        while (level < Integer.MAX_VALUE && xpToReachLevel(level + 1L) <= t) {
            level++;
        }
        return level;
    }
}
