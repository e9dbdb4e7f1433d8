// Stand-in for Minecraft's ClientLevel: the client's copy of a level; its blocks are the server level's (as the chunk packets keep them); its game time and day time are set from the server's (the set-time packet); its entities are the level's (added by id as the server announces them); particles, sounds and fireworks are no-ops; the level data answers the sky horizon and clear-colour questions.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
        this.connection = connection;
    }

    /** The blocks the client sees are the server's (the chunk and block-update packets keep the client's copy so): the same dimension's server level answers. */
    @Override
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        net.minecraft.server.MinecraftServer server = net.minecraft.client.Minecraft.m_91087_().m_91092_();
        Level level = server == null ? null : server.m_129880_(m_46472_());
        return level != null ? level.m_8055_(pos) : super.m_8055_(pos);
    }

    public void m_104627_(int id, Entity entity) {
        Entity old = m_6815_(id);
        if (old != null) entities.remove(old);
        entity.m_20234_(id);
        m_7967_(entity);
    }

    /** The set-time packet's game time and day time. */
    public void m_104637_(long time) { gameTime = time; }
    public void m_104752_(long time) { dayTime = time; }

    public Iterable<Entity> m_104735_() {
        return getAllEntities();
    }

    public void m_6485_(ParticleOptions particle, boolean ignoreRange, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void createFireworks(double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, CompoundTag tag) {
    }

    public static class ClientLevelData {
        private final boolean isFlat;

        public ClientLevelData(boolean isFlat) {
            this.isFlat = isFlat;
        }

        public double getHorizonHeight(LevelHeightAccessor level) {
            return isFlat ? level.m_141937_() : 63.0D;
        }

        public float getClearColorScale() {
            return isFlat ? 1.0F : 0.03125F;
        }
    }
}
