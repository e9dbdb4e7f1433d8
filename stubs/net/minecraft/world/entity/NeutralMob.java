// Stand-in for Minecraft's NeutralMob: anger with a target and a timer, saved as NBT.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface NeutralMob {
    int m_6784_();
    void m_7870_(int ticks);
    @Nullable UUID m_6120_();
    void m_6925_(@Nullable UUID target);
    void m_6825_();
    void m_6710_(@Nullable LivingEntity target);
    @Nullable LivingEntity m_5448_();
    void m_6703_(@Nullable LivingEntity mob);

    default void m_21678_(CompoundTag tag) {
        tag.m_128405_("AngerTime", m_6784_());
        if (m_6120_() != null) tag.m_128362_("AngryAt", m_6120_());
    }

    default void m_147285_(Level level, CompoundTag tag) {
        m_7870_(tag.m_128451_("AngerTime"));
        // On load this stub restores only the target's id, and a tag without AngryAt keeps the old
        // target; on a server level the game clears it and sets the mob's last attacker.
        if (tag.m_128403_("AngryAt")) m_6925_(tag.m_128342_("AngryAt"));
    }

    default void m_21666_(ServerLevel level, boolean updateAnger) {
        LivingEntity target = m_5448_();
        UUID id = m_6120_();
        if ((target == null || target.m_21224_()) && id != null && level.m_8791_(id) instanceof Mob) { m_21662_(); return; }
        if (target != null && !java.util.Objects.equals(id, target.m_20148_())) { m_6925_(target.m_20148_()); m_6825_(); }
        if (m_6784_() > 0 && (target == null || target.m_6095_() != net.minecraft.world.entity.EntityType.f_20532_ || !updateAnger)) {
            m_7870_(m_6784_() - 1);
            if (m_6784_() == 0) m_21662_();
        }
    }

    default boolean m_21660_() { return m_6784_() > 0; }

    default void m_21662_() {
        m_6703_(null);
        m_6925_(null);
        m_6710_(null);
        m_7870_(0);
    }
}
