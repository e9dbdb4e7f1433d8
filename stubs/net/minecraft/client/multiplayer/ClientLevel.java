// Stand-in for Minecraft's ClientLevel: the client's copy of a level; its game time and day time are set from the server's (the set-time packet); its entities are the level's (added by id as the server announces them); particles, sounds and fireworks are no-ops; the level data answers the sky horizon and clear-colour questions.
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
