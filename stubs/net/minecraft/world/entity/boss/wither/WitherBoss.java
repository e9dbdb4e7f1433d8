// Stand-in for Minecraft's WitherBoss: an undead Monster with head targets, invulnerable ticks, its boss bar and skull shooting; it targets whoever hurts it and the nearest living entity in follow range that is not undead, flies (a flying move control; climbs toward head 0's entity, drifting across to it), and being hurt starts its 20-tick block-breaking countdown; no idle flight goals.
package net.minecraft.world.entity.boss.wither;

import java.util.function.Predicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PowerableMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WitherBoss extends Monster implements PowerableMob, RangedAttackMob {
    /**
     * Unlike the game's selector, this one does not also require the entity to be attackable.
     */
    private static final Predicate<LivingEntity> LIVING_ENTITY_SELECTOR = entity -> entity.m_6336_() != MobType.f_21641_;
    private final int[] alternativeTargets = new int[2];
    private int invulnerableTicks;
    private int f_31430_;
    private final ServerBossEvent f_31431_ = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 10, false);
        m_21153_(m_21233_());
    }

    @Override public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }

    public static AttributeSupplier.Builder m_31501_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6).m_22268_(Attributes.f_22280_, 0.6).m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 4.0);
    }

    /**
     * Only target goals here; the game also adds ranged attack, random flying and looking goals.
     */
    @Override protected void m_8099_() {
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false, LIVING_ENTITY_SELECTOR));
    }

    /** Flight before the living step: vertical motion damped to 0.6 each tick; on the server, climbing while below head 0's entity (or, unpowered, below 5 above it) and drifting across toward it while more than 3 blocks away. */
    @Override public void m_8107_() {
        Vec3 motion = m_20184_().m_82542_(1.0, 0.6, 1.0);
        Entity aimed = !m_9236_().f_46443_ && alternativeTargets[0] > 0 ? m_9236_().m_6815_(alternativeTargets[0]) : null;
        if (aimed != null) {
            double y = motion.f_82480_;
            if (m_20186_() < aimed.m_20186_() || !m_7090_() && m_20186_() < aimed.m_20186_() + 5.0) {
                y = Math.max(0.0, y);
                y += 0.3 - y * 0.6;
            }
            motion = new Vec3(motion.f_82479_, y, motion.f_82481_);
            Vec3 across = new Vec3(aimed.m_20185_() - m_20185_(), 0.0, aimed.m_20189_() - m_20189_());
            if (across.m_165925_() > 9.0) {
                Vec3 toward = across.m_82541_();
                motion = motion.m_82520_(toward.f_82479_ * 0.3 - motion.f_82479_ * 0.6, 0.0, toward.f_82481_ * 0.3 - motion.f_82481_ * 0.6);
            }
        }
        m_20256_(motion);
        super.m_8107_();
    }

    /** Being hurt starts the block-breaking countdown when it is not running. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, hurt is not refused during spawn invulnerability, from arrows when
        // powered, or from undead mobs; this countdown never runs down or breaks blocks.
        if (f_31430_ <= 0) f_31430_ = 20;
        return super.m_6469_(source, amount);
    }
    /**
     * Invulnerability only counts down here, with no healing, bar filling or final explosion;
     * afterwards only the bar updates, with no head skulls or healing.
     */
    @Override protected void m_8024_() {
        if (invulnerableTicks > 0) { invulnerableTicks--; return; }
        f_31431_.m_142711_(m_21223_() / m_21233_());
    }

    public int m_31502_() { return invulnerableTicks; }
    public void m_31510_(int ticks) { invulnerableTicks = ticks; }
    public void m_31454_(int head, int entityId) { alternativeTargets[head] = entityId; }
    @Override public boolean m_7090_() { return m_21223_() <= m_21233_() / 2.0F; }

    private double m_31514_(int head) { return head <= 0 ? m_20185_() : m_20185_() + Math.cos((f_20883_ + 180 * (head - 1)) * Math.PI / 180.0) * 1.3; }
    private double m_31516_(int head) { return head <= 0 ? m_20186_() + 3.0 : m_20186_() + 2.2; }
    private double m_31518_(int head) { return head <= 0 ? m_20189_() : m_20189_() + Math.sin((f_20883_ + 180 * (head - 1)) * Math.PI / 180.0) * 1.3; }

    /**
     * Never dangerous, unlike the game's rare blue skull from head 0.
     */
    @Override public void m_6504_(LivingEntity target, float power) { m_31448_(0, target.m_20185_(), target.m_20186_() + target.m_20192_() * 0.5, target.m_20189_(), false); }

    private void m_31448_(int head, double x, double y, double z, boolean dangerous) {
        double hx = m_31514_(head), hy = m_31516_(head), hz = m_31518_(head);
        WitherSkull skull = new WitherSkull(m_9236_(), this, x - hx, y - hy, z - hz);
        skull.m_5602_(this);
        if (dangerous) skull.m_37629_(true);
        skull.m_20343_(hx, hy, hz);
        m_9236_().m_7967_(skull);
    }

    @Override public void m_6457_(ServerPlayer player) { super.m_6457_(player); f_31431_.m_6543_(player); }
    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); f_31431_.m_6539_(player); }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Invul", invulnerableTicks); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); invulnerableTicks = tag.m_128451_("Invul"); }
}
