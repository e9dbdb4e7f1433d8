// Stand-in for Minecraft's LevelAccessor: block writes, entity queries, ticks scheduling, sounds/particles/events (the last three are no-ops in a level unless it overrides them).
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Declares the level operations for block writes, entity queries, tick scheduling, sounds,
 * particles and game events; the default methods only forward readable names and shorter overloads
 * to the abstract ones, filling in fixed arguments such as a block-centre sound position.
 */
public interface LevelAccessor extends LevelReader, LevelSimulatedReader, LevelWriter {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7471_(BlockPos pos, boolean moving);
    boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursion);
    boolean m_7967_(Entity entity);
    RandomSource m_213780_();
    long m_46467_();
    long m_8044_();
    Difficulty m_46791_();
    DifficultyInstance m_6436_(BlockPos pos);
    @Nullable MinecraftServer m_7654_();
    ChunkSource m_7726_();
    List<? extends Player> m_6907_();
    List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);
    <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter);
    void m_186460_(BlockPos pos, Block block, int delay);
    void m_186469_(BlockPos pos, Fluid fluid, int delay);
    void m_5898_(@Nullable Player player, int type, BlockPos pos, int data);
    void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
    void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz);
    void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }
    default boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) { return m_7740_(pos, drop, breaker, 512); }
    default boolean destroyBlock(BlockPos pos, boolean drop) { return m_46961_(pos, drop); }
    default boolean removeBlock(BlockPos pos, boolean moving) { return m_7471_(pos, moving); }
    @Override default boolean m_7433_(BlockPos pos, Predicate<BlockState> test) { return test.test(m_8055_(pos)); }
    default boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> test) { return m_7433_(pos, test); }
    default boolean addFreshEntity(Entity entity) { return m_7967_(entity); }
    default RandomSource getRandom() { return m_213780_(); }
    default long getGameTime() { return m_46467_(); }
    default long getDayTime() { return m_8044_(); }
    default Difficulty getDifficulty() { return m_46791_(); }
    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return m_6436_(pos); }
    default @Nullable MinecraftServer getServer() { return m_7654_(); }
    default ChunkSource getChunkSource() { return m_7726_(); }
    default List<? extends Player> players() { return m_6907_(); }
    default void m_46796_(int type, BlockPos pos, int data) { m_5898_(null, type, pos, data); }
    default void levelEvent(int type, BlockPos pos, int data) { m_46796_(type, pos, data); }
    default void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    default void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_5594_(player, pos, sound, source, volume, pitch); }
    default void m_247517_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) { m_5594_(player, pos, sound, source, 1.0F, 1.0F); }
    default void m_220400_(@Nullable Entity entity, GameEvent event, BlockPos pos) { m_220407_(event, pos, new GameEvent.Context(entity, null)); }
    default void m_220400_(@Nullable Entity entity, GameEvent event, Vec3 pos) { m_220407_(event, BlockPos.m_274446_(pos), new GameEvent.Context(entity, null)); }
    default void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) { m_220400_(entity, event, pos); }
    default void m_214171_(GameEvent event, Vec3 pos, GameEvent.Context context) { m_220407_(event, BlockPos.m_274446_(pos), context); }
    default void m_214150_(@Nullable Entity entity, GameEvent event, Vec3 pos) { m_214171_(event, pos, new GameEvent.Context(entity, null)); }

    default <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) { return m_142425_(EntityTypeTest.m_156916_(clazz), box, filter); }
    default <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return m_6443_(clazz, box, e -> true); }
    default List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) { return m_6443_(clazz, box, filter); }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return m_45976_(clazz, box); }
    default List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) { return m_6249_(except, box, filter); }
    default List<Entity> getEntities(@Nullable Entity except, AABB box) { return m_45933_(except, box); }
    default <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) { return m_142425_(test, box, filter); }

    default @Nullable Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (id.equals(p.m_20148_())) return p;
        return null;
    }
    default @Nullable Player getPlayerByUUID(UUID id) { return m_46003_(id); }
    default @Nullable Player m_45924_(double x, double y, double z, double range, boolean creativeToo) {
        return m_5788_(x, y, z, range, creativeToo ? p -> true : p -> !p.m_5833_() && !(p instanceof Player pl && pl.m_7500_()));
    }
    default @Nullable Player m_5788_(double x, double y, double z, double range, @Nullable Predicate<Entity> filter) {
        Player best = null; double bestD = -1;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((range < 0 || d < range * range) && (bestD < 0 || d < bestD)) { best = p; bestD = d; }
        }
        return best;
    }
    default @Nullable Player m_45930_(Entity e, double range) { return m_45924_(e.m_20185_(), e.m_20186_(), e.m_20189_(), range, false); }
    /**
     * The TargetingConditions argument is ignored in this stub, so the nearest player by squared
     * distance is returned with no filtering. Minecraft's version instead keeps only players that
     * pass those conditions.
     */
    default @Nullable Player m_45941_(net.minecraft.world.entity.ai.targeting.TargetingConditions cond, double x, double y, double z) {
        Player best = null; double bestD = -1;
        for (Player p : m_6907_()) {
            double d = p.m_20275_(x, y, z);
            if (bestD < 0 || d < bestD) { best = p; bestD = d; }
        }
        return best;
    }
    default boolean m_45914_(double x, double y, double z, double range) { return m_45924_(x, y, z, range, true) != null; }
    /** No block with collision (taken as a whole cube) overlaps the box. */
    default boolean m_45756_(@Nullable Entity except, AABB box) {
        // This stub tests only the blocks the box overlaps. It ignores the except entity and never
        // checks entity collisions or the world border, all of which Minecraft's noCollision does
        // check.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockState s = m_8055_(new BlockPos(x, y, z));
                    if (!s.m_60795_() && s.m_60734_().hasCollision()) return false;
                }
        return true;
    }
    default boolean m_45772_(AABB box) { return m_45756_(null, box); }
    default boolean noCollision(@Nullable Entity except, AABB box) { return m_45756_(except, box); }
}
