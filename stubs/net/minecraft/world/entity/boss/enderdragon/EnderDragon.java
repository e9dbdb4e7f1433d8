// Stand-in for Minecraft's EnderDragon: a Mob with its parts, phase manager, fight (the End's, by default) and fight origin and the position history the renderer reads; it reports its health to its fight, and its death takes 200 ticks and then ends the fight; it flies by its motion (air's drag, no fall); no flight paths or fight logic.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraftforge.entity.PartEntity;

public class EnderDragon extends Mob implements Enemy {
    public final double[][] f_31092_ = new double[64][3];
    public int f_31093_ = -1;
    public final EnderDragonPart f_31080_, f_31084_, f_31085_, f_31086_, f_31087_, f_31088_, f_31089_, f_31090_;
    private final EnderDragonPart[] subEntities;
    public float f_31081_, f_31082_;
    private final EnderDragonPhaseManager phaseManager;
    private BlockPos fightOrigin = BlockPos.f_121853_;
    @Nullable private EndDragonFight dragonFight;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        f_31080_ = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        f_31084_ = new EnderDragonPart(this, "neck", 3.0F, 3.0F);
        f_31085_ = new EnderDragonPart(this, "body", 5.0F, 3.0F);
        f_31086_ = new EnderDragonPart(this, "tail", 2.0F, 2.0F);
        f_31087_ = new EnderDragonPart(this, "tail", 2.0F, 2.0F);
        f_31088_ = new EnderDragonPart(this, "tail", 2.0F, 2.0F);
        f_31089_ = new EnderDragonPart(this, "wing", 4.0F, 2.0F);
        f_31090_ = new EnderDragonPart(this, "wing", 4.0F, 2.0F);
        subEntities = new EnderDragonPart[] {f_31080_, f_31084_, f_31085_, f_31086_, f_31087_, f_31088_, f_31089_, f_31090_};
        m_21153_(m_21233_());
        phaseManager = new EnderDragonPhaseManager(this);
        if (level instanceof ServerLevel server) dragonFight = server.m_8586_();
    }

    public static AttributeSupplier.Builder m_31167_() { return Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0); }

    public EnderDragonPhaseManager m_31157_() { return phaseManager; }
    @Nullable public EndDragonFight m_31158_() { return dragonFight; }
    public void setDragonFight(EndDragonFight fight) { dragonFight = fight; }
    public BlockPos m_287165_() { return fightOrigin; }
    public void m_287266_(BlockPos origin) { fightOrigin = origin; }
    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return subEntities; }

    /** A hit on a part: the head takes it whole, other parts a quarter plus one, as the game does. */
    public boolean m_31120_(EnderDragonPart part, DamageSource source, float amount) {
        if (part != f_31080_) amount = amount / 4.0F + Math.min(amount, 1.0F);
        return amount >= 0.01F && super.m_6469_(source, amount);
    }

    @Override public boolean m_6469_(DamageSource source, float amount) { return m_31120_(f_31085_, source, amount); }

    /** Dying takes 200 ticks; then the fight learns the dragon was killed and it is removed. */
    @Override protected void m_6153_() {
        if (++f_20919_ >= 200 && !m_213877_()) {
            if (!m_9236_().f_46443_ && dragonFight != null) dragonFight.setDragonKilled(this);
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** The dragon flies: it moves by its motion with the air's drag and does not fall (its phases' flight paths are not rebuilt). */
    @Override public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.91));
    }

    @Override public void m_8107_() {
        super.m_8107_();
        f_31081_ = f_31082_;
        if (f_31093_ < 0) for (double[] slot : f_31092_) { slot[0] = m_146908_(); slot[1] = m_20186_(); }
        if (++f_31093_ == f_31092_.length) f_31093_ = 0;
        f_31092_[f_31093_][0] = m_146908_();
        f_31092_[f_31093_][1] = m_20186_();
        if (!m_9236_().f_46443_) phaseManager.m_31415_().m_6991_();
        if (!m_9236_().f_46443_ && dragonFight != null) dragonFight.updateDragon(this);
        for (EnderDragonPart p : subEntities) p.m_6034_(m_20185_(), m_20186_(), m_20189_());
    }
}
