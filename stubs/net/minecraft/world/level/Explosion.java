// Stand-in for Minecraft's Explosion: the game's rule: rays from the centre list the blocks they get through (by the blocks' blast resistance), the entities in range are listed, Forge's Detonate event gets both lists, then each listed entity is hurt and pushed by its distance and the share of it the centre sees; finalizing breaks the listed blocks (with their drops) unless the interaction keeps them, and a fiery blast sets some alight. No sound or particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction interaction;
    private final DamageSource damageSource;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this(level, source, null, null, x, y, z, radius, fire, interaction);
    }

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damage, @Nullable ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire; this.interaction = interaction;
        // The game's explosion damage names the blast's entity and whoever set it off (a living source itself, a projectile's owner).
        Entity causing = source instanceof LivingEntity ? source : source instanceof Projectile p && p.m_19749_() instanceof LivingEntity owner ? owner : null;
        this.damageSource = damage != null ? damage : level.m_269111_().m_269036_(source, causing);
    }

    /** Lists the blocks and entities the blast reaches, posts Detonate with both lists, then hurts and pushes the listed entities. */
    public void m_46061_() {
        Vec3 centre = new Vec3(x, y, z);
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
            if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
            double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx = dx / len * 0.3; dy = dy / len * 0.3; dz = dz / len * 0.3;
            double px = x, py = y, pz = z;
            for (float power = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F); power > 0.0F; power -= 0.22500001F) {
                BlockPos pos = BlockPos.m_274561_(px, py, pz);
                if (level.m_151570_(pos)) break;
                BlockState state = level.m_8055_(pos);
                if (!state.m_60795_() || !level.m_6425_(pos).m_76178_()) power -= (state.m_60734_().m_7325_() + 0.3F) * 0.3F;
                if (power > 0.0F) blocks.add(pos);
                px += dx; py += dy; pz += dz;
            }
        }
        toBlow.addAll(blocks);

        float reach = radius * 2.0F;
        AABB box = new AABB(Mth.m_14107_(x - reach - 1), Mth.m_14107_(y - reach - 1), Mth.m_14107_(z - reach - 1),
                Mth.m_14107_(x + reach + 1), Mth.m_14107_(y + reach + 1), Mth.m_14107_(z + reach + 1));
        List<Entity> entities = level.m_6249_(source, box, e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        for (Entity e : entities) {
            if (e.m_6128_()) continue;
            double dist = Math.sqrt(e.m_20238_(centre)) / reach;
            if (dist > 1.0) continue;
            double ex = e.m_20185_() - x, ey = e.m_20188_() - y, ez = e.m_20189_() - z;
            double len = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (len == 0.0) continue;
            double impact = (1.0 - dist) * seenPercent(centre, e);
            e.m_6469_(damageSource, (float) (int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            // Blast Protection dampens the push on the wearer: 15% a level.
            double push = e instanceof LivingEntity living ? impact * Math.max(0.0, 1.0 - EnchantmentHelper.m_44836_(Enchantments.f_44968_, living) * 0.15) : impact;
            Vec3 knock = new Vec3(ex / len * push, ey / len * push, ez / len * push);
            e.m_20256_(e.m_20184_().m_82549_(knock));
            // The game sends a hit player its push; here the changed motion is marked for the client.
            if (e instanceof Player p && !p.m_5833_() && !(p.m_7500_() && p.m_150110_().f_35935_)) { hitPlayers.put(p, knock); p.f_19864_ = true; }
        }
    }

    /** The share of the entity's box the centre sees: sample points whose ray to the centre no block stops. */
    private double seenPercent(Vec3 centre, Entity e) {
        AABB b = e.m_20191_();
        double sx = 1.0 / ((b.maxX - b.minX) * 2.0 + 1.0), sy = 1.0 / ((b.maxY - b.minY) * 2.0 + 1.0), sz = 1.0 / ((b.maxZ - b.minZ) * 2.0 + 1.0);
        double ox = (1.0 - Math.floor(1.0 / sx) * sx) / 2.0, oz = (1.0 - Math.floor(1.0 / sz) * sz) / 2.0;
        int seen = 0, all = 0;
        for (double a = 0.0; a <= 1.0; a += sx) for (double c = 0.0; c <= 1.0; c += sy) for (double d = 0.0; d <= 1.0; d += sz) {
            Vec3 p = new Vec3(Mth.m_14139_(a, b.minX, b.maxX) + ox, Mth.m_14139_(c, b.minY, b.maxY), Mth.m_14139_(d, b.minZ, b.maxZ) + oz);
            if (level.m_45547_(new ClipContext(p, centre, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).m_6662_() == HitResult.Type.MISS) seen++;
            all++;
        }
        return all == 0 ? 0.0 : (double) seen / all;
    }

    /** Breaks the listed blocks, dropping what they drop, unless the interaction keeps them; a fiery blast lights a third of the cleared spots over solid ground. */
    public void m_46075_(boolean particles) {
        if (level.m_5776_()) return;
        if (interaction != BlockInteraction.KEEP) for (BlockPos pos : toBlow) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            Block.m_49881_(state, level, pos, level.m_7702_(pos), source, ItemStack.f_41583_);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        if (fire) for (BlockPos pos : toBlow)
            if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_()))
                level.m_46597_(pos, BaseFireBlock.m_49245_(level, pos));
    }

    public List<BlockPos> m_46081_() { return toBlow; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public @Nullable Entity getExploder() { return source; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public float getRadius() { return radius; }
}
