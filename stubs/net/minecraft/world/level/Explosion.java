// Stand-in for Minecraft's Explosion: its source, centre, radius and interaction; explosions are not rebuilt, so it breaks no blocks and hurts no entity (the lists stay empty).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire; this.interaction = interaction;
    }

    public Explosion(Level level, @Nullable Entity source, @Nullable net.minecraft.world.damagesource.DamageSource damage, @Nullable ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this(level, source, x, y, z, radius, fire, interaction);
    }

    public void m_46061_() {}
    public List<BlockPos> m_46081_() { return toBlow; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public @Nullable Entity getExploder() { return source; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public float getRadius() { return radius; }
}
