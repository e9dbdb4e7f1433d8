// Stand-in for Minecraft's AbstractSkeleton: an undead Monster that targets players and whoever hurts it, takes up a bow goal (draw, then shoot at its target) or a melee goal by what it holds (m_32164_, when made, loaded or its hands change), and gets a bow when finalized as spawned.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Unlike the game's class, it does not burn in daylight.
 */
public abstract class AbstractSkeleton extends Monster implements net.minecraft.world.entity.monster.RangedAttackMob {
    private final BowGoal bowGoal = new BowGoal(this);
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2, false);

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        m_32164_();
    }

    @Override public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }

    /**
     * Only these two target goals are added, where the game's class also adds wandering,
     * sun-avoiding, wolf-fleeing and looking goals and targets iron golems and turtles too.
     */
    @Override protected void m_8099_() {
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @javax.annotation.Nullable protected net.minecraft.sounds.SoundEvent m_7878_() { return null; }
    /** The arrow this skeleton shoots for the given ammunition. */
    protected net.minecraft.world.entity.projectile.AbstractArrow m_7932_(net.minecraft.world.item.ItemStack ammo, float power) {
        // The ammunition is ignored and a plain arrow is always made, where the game's class
        // builds the arrow from the ammunition so tipped arrows keep their effects.
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(m_9236_(), this);
        arrow.m_36745_(this, power);
        return arrow;
    }

    public static AttributeSupplier.Builder m_32166_() { return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25); }
    /** On the server: the bow goal while a bow is held (a shot every 20 ticks on hard, else 40), else the melee goal. */
    public void m_32164_() {
        if (m_9236_() == null || m_9236_().f_46443_ || bowGoal == null) return;
        f_21345_.m_25363_(meleeGoal);
        f_21345_.m_25363_(bowGoal);
        if (m_21120_(ProjectileUtil.getWeaponHoldingHand(this, item -> item instanceof BowItem)).m_150930_(Items.f_42411_)) {
            bowGoal.interval = m_9236_().m_46791_() == Difficulty.HARD ? 20 : 40;
            f_21345_.m_25352_(4, bowGoal);
        } else {
            f_21345_.m_25352_(4, meleeGoal);
        }
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
        m_32164_();
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_32164_();
    }
    @Override protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        super.m_213945_(random, difficulty);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
    }
    /**
     * Unlike the game's class, this gives no chance to pick up loot and no Halloween head.
     */
    @Nullable @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        data = super.m_6518_(level, difficulty, reason, data, tag);
        m_213945_(m_217043_(), difficulty);
        m_32164_();
        return data;
    }
    @Override public void m_6504_(LivingEntity target, float power) {
        net.minecraft.world.entity.projectile.AbstractArrow arrow = m_7932_(m_6298_(m_21205_()), power);
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double dy = target.m_20227_(1.0 / 3.0) - arrow.m_20186_();
        arrow.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 14 - m_9236_().m_46791_().m_19028_() * 4);
        // Unlike the game's class, no shooting sound is played.
        m_9236_().m_7967_(arrow);
    }

    /** The bow attack: walks toward its target until within 15 blocks and seen for 20 ticks, draws the bow and, drawn 20 ticks, shoots (m_6504_), then waits its interval; no strafing. */
    private static class BowGoal extends Goal {
        private final AbstractSkeleton mob;
        private int interval = 40, attackTime = -1, seeTime;

        BowGoal(AbstractSkeleton mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private boolean holdsBow() { return mob.m_21093_(s -> s.m_150930_(Items.f_42411_)); }
        @Override public boolean m_8036_() { return mob.m_5448_() != null && mob.m_5448_().m_6084_() && holdsBow(); }
        @Override public boolean m_8045_() { return (m_8036_() || !mob.m_21573_().m_26571_()) && holdsBow(); }
        @Override public void m_8056_() { mob.m_21561_(true); }
        @Override public void m_8041_() { mob.m_21561_(false); seeTime = 0; attackTime = -1; mob.m_21253_(); }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return;
            double distSqr = mob.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            boolean sees = mob.m_21574_().m_148306_(target);
            if (sees != seeTime > 0) seeTime = 0;
            seeTime += sees ? 1 : -1;
            if (distSqr <= 15.0 * 15.0 && seeTime >= 20) mob.m_21573_().m_26573_();
            else mob.m_21573_().m_5624_(target, 1.0);
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (mob.m_6117_()) {
                if (!sees && seeTime < -60) mob.m_21253_();
                else if (sees && mob.m_21252_() >= 20) {
                    int drawn = mob.m_21252_();
                    mob.m_21253_();
                    mob.m_6504_(target, BowItem.m_40661_(drawn));
                    attackTime = interval;
                }
            } else if (--attackTime <= 0 && seeTime >= -60) {
                mob.m_6672_(ProjectileUtil.getWeaponHoldingHand(mob, item -> item instanceof BowItem));
            }
        }
    }
}
