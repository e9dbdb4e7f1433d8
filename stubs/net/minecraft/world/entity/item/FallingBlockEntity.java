// Stand-in for Minecraft's FallingBlockEntity: a block state falling under gravity; it neither lands as a block nor hurts (no block collision).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private static final EntityType<FallingBlockEntity> TYPE = EntityType.Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.98F, 0.98F).m_20712_("falling_block");
    private BlockState blockState;
    public boolean f_31943_ = true;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** Makes the falling entity at the block's spot, removes the block and adds the entity. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(TYPE, level);
        e.blockState = state;
        e.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_7471_(pos, false);
        level.m_7967_(e);
        return e;
    }

    public void m_149656_(float perDistance, int max) { hurtEntities = true; fallDamagePerDistance = perDistance; fallDamageMax = max; }
    public void m_272001_() { f_31943_ = false; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (f_19797_ > 600 && !m_9236_().f_46443_) m_146870_();
    }
}
