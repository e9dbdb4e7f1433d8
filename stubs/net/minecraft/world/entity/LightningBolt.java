// Stand-in for Minecraft's LightningBolt: strikes once after spawning, hurting (5 lightning damage) and igniting entities nearby and firing Forge's EntityStruckByLightningEvent; lights fire (at Normal or Hard, with doFireTick) on the block it strikes and at a few random spots around it, where fire can stand; no light.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly, struck;
    @Nullable private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void m_20879_(@Nullable ServerPlayer cause) { this.cause = cause; }
    @Nullable public ServerPlayer m_147158_() { return cause; }
    /** Lights fire where the bolt strikes, then tries extra spots within a block of it, each only in air where fire can stand. */
    private void m_20870_(int extra) {
        Level level = m_9236_();
        net.minecraft.world.Difficulty difficulty = level.m_46791_();
        if (visualOnly || level.f_46443_ || !level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46131_)
                || difficulty != net.minecraft.world.Difficulty.NORMAL && difficulty != net.minecraft.world.Difficulty.HARD) return;
        net.minecraft.core.BlockPos at = m_20183_();
        for (int i = 0; i <= extra; i++) {
            net.minecraft.core.BlockPos pos = i == 0 ? at : at.m_7918_(f_19796_.m_188503_(3) - 1, f_19796_.m_188503_(3) - 1, f_19796_.m_188503_(3) - 1);
            net.minecraft.world.level.block.state.BlockState fire = net.minecraft.world.level.block.BaseFireBlock.m_49245_(level, pos);
            if (level.m_8055_(pos).m_60795_() && fire.m_60710_(level, pos)) level.m_46597_(pos, fire);
        }
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!struck && !m_9236_().f_46443_) {
            struck = true;
            m_20870_(4);
            if (!visualOnly) {
                for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0).m_82363_(0.0, 3.0, 0.0), Entity::m_6084_)) {
                    if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityStruckByLightningEvent(e, this))) continue;
                    e.m_20254_(8);
                    e.m_6469_(m_269291_().m_269548_(), 5.0F);
                }
            }
        }
        if (--life < 0) m_146870_();
    }
}
