// Stand-in for Minecraft's StructurePlaceSettings: rotation, mirror, pivot, bounding box, random and processors for placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Unlike Minecraft, nothing here sets the pivot or bounding box, so the pivot stays at the origin
 * and the box stays null, and placement is never clipped.
 */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.f_121853_;
    private boolean ignoreEntities;
    @Nullable private BoundingBox boundingBox;
    @Nullable private RandomSource random;
    private boolean finalizeEntities;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74377_(Mirror m) { mirror = m; return this; }
    public StructurePlaceSettings m_74379_(Rotation r) { rotation = r; return this; }
    public StructurePlaceSettings m_74392_(boolean ignore) { ignoreEntities = ignore; return this; }
    public StructurePlaceSettings m_230324_(@Nullable RandomSource r) { random = r; return this; }
    public StructurePlaceSettings m_74383_(StructureProcessor p) { processors.add(p); return this; }
    public Mirror m_74401_() { return mirror; }
    public Rotation m_74404_() { return rotation; }
    public BlockPos m_74407_() { return rotationPivot; }
    public @Nullable BoundingBox m_74410_() { return boundingBox; }
    public List<StructureProcessor> m_74411_() { return processors; }
}
