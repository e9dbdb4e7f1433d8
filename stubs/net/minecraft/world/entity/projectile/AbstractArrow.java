// Stand-in for Minecraft's AbstractArrow: an arrow with base damage, crit, knockback, pierce and pickup rules; flies with gravity and hurts the first entity on its way; no block collision, so it is never in ground.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow whose hit damage is its speed times a base damage that the shooter's enchantments
 * raise; a touching player takes it back by its pickup rule.
 */
public abstract class AbstractArrow extends Projectile {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    /** Official name written by a file from another version; its own field, set with f_36705_ by the stand-in. */
    public Pickup pickup = f_36705_;
    protected boolean f_36703_;
    private double baseDamage = 2.0;
    private int knockback;
    private byte pierceLevel;
    private boolean critArrow, shotFromCrossbow, noPhysics;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) { f_36705_ = Pickup.ALLOWED; pickup = f_36705_; }
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        public static Pickup m_36808_(int ordinal) { return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal]; }
    }

    public void m_36781_(double damage) { baseDamage = damage; }
    public double m_36789_() { return baseDamage; }
    public double getBaseDamage() { return m_36789_(); }
    public void setBaseDamage(double damage) { m_36781_(damage); }
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public void setKnockback(int knockback) { m_36735_(knockback); }
    public void m_36762_(boolean crit) { critArrow = crit; }
    public void setCritArrow(boolean crit) { m_36762_(crit); }
    public void m_36767_(byte pierce) { pierceLevel = pierce; }
    public void m_36793_(boolean crossbow) { shotFromCrossbow = crossbow; }
    public boolean m_36797_() { return noPhysics; }
    public void setSecondsOnFire(int seconds) { m_20254_(seconds); }

    /** Power, punch and flame of the shooter's weapon, as the game applies them. */
    public void m_36745_(LivingEntity shooter, float velocity) {
        int power = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44836_(net.minecraft.world.item.enchantment.Enchantments.f_44988_, shooter);
        int punch = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44836_(net.minecraft.world.item.enchantment.Enchantments.f_44989_, shooter);
        m_36781_(velocity * 2.0F + f_19796_.m_216328_(0.0, 0.11485) + m_9236_().m_46791_().m_19028_() * 0.11F);
        if (power > 0) m_36781_(m_36789_() + power * 0.5 + 0.5);
        if (punch > 0) m_36735_(punch);
        if (net.minecraft.world.item.enchantment.EnchantmentHelper.m_44836_(net.minecraft.world.item.enchantment.Enchantments.f_44990_, shooter) > 0) m_20254_(100);
    }

    protected void m_7761_(LivingEntity target) {}

    /** A player takes the arrow back by its pickup rule. */
    protected boolean m_150171_(Player player) {
        return switch (f_36705_) {
            case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
            case CREATIVE_ONLY -> player.m_150110_().f_35937_;
            default -> false;
        };
    }

    protected abstract ItemStack m_7941_();
    /**
     * This stub gives no hit sound (null), where the game's arrow gives its arrow-hit sound.
     */
    protected SoundEvent m_7239_() { return null; }
    protected float m_6882_() { return 0.6F; }

    @Override public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        // Drag here is always 0.99, even in water, where the game uses the water inertia.
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, m_20068_() ? 0.0 : -0.05, 0.0));
    }

    /** Damage is the speed times the base damage (rounded up; crits add up to half again), with knockback and fire. */
    @Override protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        double speed = m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0));
        if (critArrow) damage = (int) Math.min((long) f_19796_.m_188503_(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = m_19749_();
        if (owner instanceof LivingEntity living) living.m_21335_(target);
        // Any burning arrow sets its target alight here, an enderman too, which the game spares.
        if (m_6060_()) target.m_20254_(5);
        if (target.m_6469_(m_269291_().m_269525_(this, owner == null ? this : owner), damage)) {
            if (target instanceof LivingEntity hitLiving) m_7761_(hitLiving);
            if (target instanceof LivingEntity living && knockback > 0) {
                Vec3 push = m_20184_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(knockback * 0.6);
                // Unlike the game, this push ignores the target's knockback resistance.
                if (push.m_82556_() > 0.0) living.m_5997_(push.f_82479_, 0.1, push.f_82481_);
            }
            // A piercing arrow is never removed here, while the game discards it once it has
            // pierced its pierce level plus one entities.
            if (pierceLevel <= 0) m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }

    @Override public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !f_36703_ && !noPhysics) return;
        if (m_150171_(player)) { player.m_7938_(this, 1); m_146870_(); }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("crit", critArrow);
        tag.m_128344_("PierceLevel", pierceLevel);
        tag.m_128379_("ShotFromCrossbow", shotFromCrossbow);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36703_ = tag.m_128471_("inGround");
        if (tag.m_128425_("damage", 99)) baseDamage = tag.m_128459_("damage");
        f_36705_ = Pickup.m_36808_(tag.m_128445_("pickup"));
        critArrow = tag.m_128471_("crit");
        pierceLevel = tag.m_128445_("PierceLevel");
        shotFromCrossbow = tag.m_128471_("ShotFromCrossbow");
    }
}
