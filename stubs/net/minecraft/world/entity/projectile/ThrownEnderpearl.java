// Stand-in for Minecraft's ThrownEnderpearl: a ThrowableItemProjectile that on landing moves its thrower there (firing Forge's EntityTeleportEvent.EnderPearl for a player) with fall damage; no endermite.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    private static final EntityType<ThrownEnderpearl> TYPE = EntityType.Builder.<ThrownEnderpearl>m_20704_(ThrownEnderpearl::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("enderpearl");

    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }
    public ThrownEnderpearl(Level level, LivingEntity shooter) { super(TYPE, shooter, level); }

    @Override protected Item m_7881_() { return net.minecraft.world.item.Items.f_42584_; }

    /** A hit entity takes a harmless thrown hit. */
    @Override protected void m_5790_(net.minecraft.world.phys.EntityHitResult result) {
        super.m_5790_(result);
        result.m_82443_().m_6469_(m_269291_().m_269390_(this, m_19749_()), 0.0F);
    }

    /** Landing: a thrower who is a player in this level is moved to the spot (after Forge's EntityTeleportEvent.EnderPearl) and takes the event's fall damage; then the pearl is gone. No endermite. */
    @Override protected void m_6532_(net.minecraft.world.phys.HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_ || m_213877_()) return;
        if (m_19749_() instanceof net.minecraft.server.level.ServerPlayer player && player.m_9236_() == m_9236_() && !player.m_5803_()) {
            var event = new net.minecraftforge.event.entity.EntityTeleportEvent.EnderPearl(player, m_20185_(), m_20186_(), m_20189_(), this, 5.0F, result);
            if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) {
                if (player.m_20159_()) player.m_8127_();
                player.m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                player.m_183634_();
                player.m_6469_(m_269291_().fall(), event.getAttackDamage());
            }
        } else if (m_19749_() != null && !(m_19749_() instanceof net.minecraft.world.entity.player.Player)) {
            m_19749_().m_6021_(m_20185_(), m_20186_(), m_20189_());
            m_19749_().m_183634_();
        }
        m_146870_();
    }
}
