// Stand-in for Minecraft's WitherBoss: an undead Monster with head targets, invulnerable ticks, its boss bar and skull shooting; no block breaking or flight AI.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PowerableMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements PowerableMob, RangedAttackMob {
    private final int[] alternativeTargets = new int[2];
    private int invulnerableTicks;
    private int f_31430_;
    private final ServerBossEvent f_31431_ = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        m_21153_(m_21233_());
    }

    @Override public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }

    public static AttributeSupplier.Builder m_31501_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6).m_22268_(Attributes.f_22280_, 0.6).m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override protected void m_8099_() {}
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
