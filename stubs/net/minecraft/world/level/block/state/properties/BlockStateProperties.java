// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties (those the project and the stand-in blocks use).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final BooleanProperty f_61366_ = BooleanProperty.m_61465_("up"), f_61367_ = BooleanProperty.m_61465_("down"),
            f_61368_ = BooleanProperty.m_61465_("north"), f_61369_ = BooleanProperty.m_61465_("east"),
            f_61370_ = BooleanProperty.m_61465_("south"), f_61371_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_61432_ = BooleanProperty.m_61465_("extended");
    public static final BooleanProperty f_61434_ = BooleanProperty.m_61465_("falling");
    public static final BooleanProperty f_61435_ = BooleanProperty.m_61465_("hanging");
    public static final BooleanProperty f_61440_ = BooleanProperty.m_61465_("has_book");
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty f_61445_ = BooleanProperty.m_61465_("occupied");
    public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty f_61450_ = BooleanProperty.m_61465_("signal_fire");
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final EnumProperty<Direction.Axis> f_61364_ = EnumProperty.m_61598_("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61543_("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty f_61374_ = DirectionProperty.m_61549_("facing", Direction.Plane.HORIZONTAL);
    public static final DirectionProperty f_154809_ = DirectionProperty.m_61543_("vertical_direction", Direction.UP, Direction.DOWN);
    public static final EnumProperty<AttachFace> f_61376_ = EnumProperty.m_61587_("face", AttachFace.class);
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final EnumProperty<Half> f_61402_ = EnumProperty.m_61587_("half", Half.class);
    public static final EnumProperty<BedPart> f_61391_ = EnumProperty.m_61587_("part", BedPart.class);
    public static final EnumProperty<ChestType> f_61392_ = EnumProperty.m_61587_("type", ChestType.class);
    public static final EnumProperty<SlabType> f_61397_ = EnumProperty.m_61587_("type", SlabType.class);
    public static final EnumProperty<DripstoneThickness> f_154810_ = EnumProperty.m_61587_("thickness", DripstoneThickness.class);
    public static final IntegerProperty f_61407_ = IntegerProperty.m_61631_("age", 0, 3);
    public static final IntegerProperty f_61410_ = IntegerProperty.m_61631_("age", 0, 15);
    public static final IntegerProperty f_155993_ = IntegerProperty.m_61631_("candles", 1, 4);
    public static final IntegerProperty f_61414_ = IntegerProperty.m_61631_("distance", 1, 7);
    public static final IntegerProperty f_61417_ = IntegerProperty.m_61631_("layers", 1, 8);
    public static final IntegerProperty f_61418_ = IntegerProperty.m_61631_("level", 1, 3);
    public static final IntegerProperty f_61420_ = IntegerProperty.m_61631_("level", 1, 8);
    public static final IntegerProperty f_61422_ = IntegerProperty.m_61631_("level", 0, 15);
    public static final IntegerProperty f_61423_ = IntegerProperty.m_61631_("moisture", 0, 7);
    public static final IntegerProperty f_61426_ = IntegerProperty.m_61631_("power", 0, 15);
    public static final IntegerProperty f_61387_ = IntegerProperty.m_61631_("stage", 0, 1);
    public static final IntegerProperty f_61390_ = IntegerProperty.m_61631_("rotation", 0, 15);
}
