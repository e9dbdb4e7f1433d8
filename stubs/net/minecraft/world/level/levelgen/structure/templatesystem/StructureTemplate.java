// Stand-in for Minecraft's StructureTemplate: a saved block layout (size, blocks with states and NBT) placed into a level with rotation, mirror and processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft, a template keeps one block list and no entities, so placing it sets only
 * blocks, and m_230328_ never reads its random argument.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.f_123288_;
    private String author = "?";

    public Vec3i getSize() { return size; }
    public Vec3i m_163808_(Rotation r) { return r == Rotation.CLOCKWISE_90 || r == Rotation.COUNTERCLOCKWISE_90 ? new Vec3i(size.m_123343_(), size.m_123342_(), size.m_123341_()) : size; }
    List<StructureBlockInfo> blocks() { return blocks; }
    void setSize(Vec3i size) { this.size = size; }

    public static BlockPos m_74593_(StructurePlaceSettings settings, BlockPos local) { return transform(local, settings.m_74401_(), settings.m_74404_(), settings.m_74407_()); }
    public static BlockPos transform(BlockPos p, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
        boolean mirrored = true;
        switch (mirror) { case LEFT_RIGHT: z = -z; break; case FRONT_BACK: x = -x; break; default: mirrored = false; }
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        switch (rotation) {
            case COUNTERCLOCKWISE_90: return new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90: return new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180: return new BlockPos(px + px - x, y, pz + pz - z);
            default: return mirrored ? new BlockPos(x, y, z) : p;
        }
    }

    /** Places the template's blocks (after the settings' processors) at offset; returns false when it has none. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo raw : blocks) {
            BlockPos world = m_74593_(settings, raw.f_74675_()).m_121955_(offset);
            StructureBlockInfo info = new StructureBlockInfo(world, raw.f_74676_().m_60715_(settings.m_74401_()).m_60717_(settings.m_74404_()), raw.f_74677_());
            // Minecraft runs the processors over the whole block list before setting any block;
            // this stub processes and sets each block in turn, so a processor that reads the level
            // sees blocks already placed.
            for (StructureProcessor p : settings.m_74411_()) {
                info = p.m_7382_(level, offset, pivot, raw, info, settings);
                if (info == null) break;
            }
            if (info == null || settings.m_74410_() != null && !settings.m_74410_().m_71051_(info.f_74675_())) continue;
            level.m_7731_(info.f_74675_(), info.f_74676_(), flags);
            if (info.f_74677_() != null) {
                BlockEntity be = level.m_7702_(info.f_74675_());
                if (be != null) {
                    CompoundTag tag = info.f_74677_().m_6426_();
                    tag.m_128405_("x", info.f_74675_().m_123341_()); tag.m_128405_("y", info.f_74675_().m_123342_()); tag.m_128405_("z", info.f_74675_().m_123343_());
                    be.m_142466_(tag);
                }
            }
        }
        return true;
    }
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) { return m_230328_(level, offset, pivot, settings, random, flags); }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {
        public BlockPos pos() { return f_74675_; }
        public BlockState state() { return f_74676_; }
        public @Nullable CompoundTag nbt() { return f_74677_; }
    }
}
