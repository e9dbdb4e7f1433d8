/*
 * Builds a horizontal unit direction from the caster's look and spawns the hoglins in a row
 * perpendicular to it. The row is centred two blocks ahead of the caster, and every hoglin is
 * turned to face the charge. Each hoglin is marked with a CHARGE_TICKS lifetime. Its persistent
 * data also gets the direction's components and a random group id, under the public tag names, so
 * other code can read them back.
 */
package com.allenia.goldswands.items;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The hoglin stampede. Summons a line of five hoglins two blocks in
 * front of the caster, all facing the caster's horizontal look direction.
 *
 * <p>The direction is snapshotted at the moment of the cast and stored
 * on each hoglin, together with an id shared by the whole group.
 */
public class HoglinStampedeWandItem extends SummonWandItem {

    private static final int MANA_COST = 10;
    private static final int COOLDOWN_TICKS = 900;
    /**
     * Also the lifetime handed to WandSummonUtil.mark, so each hoglin is marked for 40 ticks (2
     * s).
     */
    public static final int CHARGE_TICKS = 40;
    private static final int HOGLIN_COUNT = 5;
    /**
     * Blocks between neighbouring hoglins; five of them span 4 × 1.6 = 6.4 blocks.
     */
    private static final double SPACING = 1.6;

    public static final String DIR_X_TAG = "GoldswandsStampedeDirX";
    public static final String DIR_Z_TAG = "GoldswandsStampedeDirZ";
    public static final String GROUP_TAG = "GoldswandsStampedeGroup";

    public HoglinStampedeWandItem() {
        super(MANA_COST, COOLDOWN_TICKS);
    }

    @Override
    protected boolean summon(ServerLevel level, Player player) {
        Vec3 look = player.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking nearly straight up or down leaves almost no horizontal part, so the direction
        // falls back to one built from the body yaw.
        if (dir.m_82556_() < 0.0001D) {
            dir = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        // Normalised, so the 2-block offset is exactly two blocks and the stored components form a
        // unit vector.
        dir = dir.m_82541_();
        // Rotating (x, z) to (−z, x) gives the horizontal perpendicular; for example, dir (1, 0,
        // 0) gives side (0, 0, 1).
        Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_);

        Vec3 front = player.m_20182_().m_82549_(dir.m_82490_(2.0D));
        // Converts the direction to a yaw. For example, dir (0, 0, 1) gives atan2(1, 0) = 90°, and
        // 90 − 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) - 90.0D);
        // One random long per cast, so all five hoglins share the same group value.
        long group = level.f_46441_.m_188505_();

        for (int i = 0; i < HOGLIN_COUNT; i++) {
            Hoglin hoglin = EntityType.f_20456_.m_20615_(level);
            if (hoglin == null) {
                continue;
            }
            // Line abreast in the direction of the charge.
            Vec3 at = front.m_82549_(side.m_82490_((i - (HOGLIN_COUNT - 1) / 2.0D) * SPACING));
            // With (i − 2) × 1.6 the offsets along side are −3.2, −1.6, 0, 1.6 and 3.2, and all
            // five spawn at the player's height.
            hoglin.m_7678_(at.f_82479_, player.m_20186_(), at.f_82481_, yaw, 0.0F);
            // Head and body get the same yaw as the spawn position, so each hoglin faces along the
            // charge.
            hoglin.m_5616_(yaw);
            hoglin.m_5618_(yaw);
            hoglin.m_34564_(true);
            hoglin.m_20331_(true);
            hoglin.m_21557_(true);
            WandSummonUtil.mark(hoglin, player, "stampede", CHARGE_TICKS);
            // Written from the normalised direction, so a reader gets a unit vector back.
            hoglin.getPersistentData().m_128347_(DIR_X_TAG, dir.f_82479_);
            hoglin.getPersistentData().m_128347_(DIR_Z_TAG, dir.f_82481_);
            hoglin.getPersistentData().m_128356_(GROUP_TAG, group);
            level.m_7967_(hoglin);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11957_, SoundSource.PLAYERS, 2.0F, 0.8F);
        return true;
    }
}
