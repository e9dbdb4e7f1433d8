/*
 * Defines four End structure features, each building a fixed shape around the placement origin and
 * varying details with the context's random source. Each feature first probes one or more
 * positions with ground. If any probe fails, it returns false before placing anything; otherwise
 * it writes its blocks and returns true. The shared chest helper places an oriented chest and
 * points it at a loot table under goldswands:chests/, so each table named here must exist in the
 * data.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Hand-built End structures, each a simple {@link Feature} that only places when it finds ground. */
public final class EndStructureFeatures {

    private EndStructureFeatures() {}

    /**
     * For example, loot("void_well") gives goldswands:chests/void_well.
     */
    private static ResourceLocation loot(final String name) {
        return new ResourceLocation("goldswands", "chests/" + name);
    }

    /**
     * Ground means exactly one block type; every placement test in the features goes through this
     * check.
     */
    private static boolean ground(final WorldGenLevel level, final BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50259_);
    }

    private static void chest(final WorldGenLevel level, final BlockPos pos, final Direction facing, final RandomSource r, final String table) {
        level.m_7731_(pos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing), 2);
        // Sets the loot table on the chest just placed, with a seed drawn from r, so contents are
        // filled from the table later instead of now.
        RandomizableContainerBlockEntity.m_222766_(level, r, pos, loot(table));
    }

    /** A lined well shaft sunk into the island, with a chest at the bottom. */
    public static final class VoidWell extends Feature<NoneFeatureConfiguration> {
        public VoidWell(final Codec<NoneFeatureConfiguration> c) { super(c); }

        @Override
        public boolean m_142674_(final FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            final WorldGenLevel level = ctx.m_159774_();
            final RandomSource r = ctx.m_225041_();
            final BlockPos o = ctx.m_159777_();
            // Only these two points are tested: just below the origin and 9 below, the level of
            // the shaft floor.
            if (!ground(level, o.m_7495_()) || !ground(level, o.m_6625_(9))) return false;
            final int depth = 8;
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                // Works over a 7 by 7 square clipped to radius 3.4. For example, (3, 1) has d =
                // sqrt(10) ≈ 3.16 and is kept as lining, while (3, 3) at about 4.24 is skipped.
                if (d > 3.4D) continue;
                for (int dy = 0; dy <= depth; dy++) {
                    final BlockPos p = o.m_7918_(dx, -dy, dz);
                    // Columns within 2.2 of the centre are hollowed to air from the origin down to
                    // depth 8. The ring between 2.2 and 3.4 is lined below the top layer, with a
                    // 1-in-5 chance per block of the core block.
                    if (d <= 2.2D) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                    else if (dy > 0) level.m_7731_(p, r.m_188503_(5) == 0 ? Blocks.f_50723_.m_49966_() : Blocks.f_50080_.m_49966_(), 2);
                    else level.m_7731_(p, Blocks.f_50443_.m_49966_(), 2);
                }
            }
            // Floor of the shaft with a centre block, the block above it and the chest.
            final BlockPos bottom = o.m_6625_(depth + 1);
            // bottom is 9 below the origin, one under the deepest air layer; the 5 by 5 floor
            // covers the whole hollow, whose widest reach is 2 blocks from centre.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) level.m_7731_(bottom.m_7918_(dx, 0, dz), Blocks.f_50080_.m_49966_(), 2);
            level.m_7731_(bottom, Blocks.f_50386_.m_49966_(), 2);
            level.m_7731_(bottom.m_7494_(), Blocks.f_50210_.m_49966_(), 2);
            // The chest stands one above the floor and one east of centre, inside the hollow,
            // facing west toward the centre.
            chest(level, bottom.m_7494_().m_122029_(), Direction.WEST, r, "void_well");
            return true;
        }
    }

    /** The broken remains of a gateway: a core block set in bedrock with bedrock rubble around it. */
    public static final class FallenGateway extends Feature<NoneFeatureConfiguration> {
        public FallenGateway(final Codec<NoneFeatureConfiguration> c) { super(c); }

        @Override
        public boolean m_142674_(final FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            final WorldGenLevel level = ctx.m_159774_();
            final RandomSource r = ctx.m_225041_();
            final BlockPos o = ctx.m_159777_();
            if (!ground(level, o.m_7495_())) return false;
            final BlockState bedrock = Blocks.f_50752_.m_49966_();
            // The core is two above the origin.
            final BlockPos core = o.m_6630_(2);
            // Core on a bedrock column, with randomly missing bedrock around it.
            level.m_7731_(core.m_7495_(), bedrock, 2);
            // core.below(2) is the origin itself, so the core stands on a two-block bedrock column
            // starting at ground level.
            level.m_7731_(core.m_6625_(2), bedrock, 2);
            level.m_7731_(core, Blocks.f_50723_.m_49966_(), 2);
            // Half the time a bedrock cap goes on top of the core.
            if (r.m_188499_()) level.m_7731_(core.m_7494_(), bedrock, 2);
            for (final Direction d : Direction.Plane.HORIZONTAL) {
                // Each side is rolled independently: a 2-in-3 chance of bedrock beside the core
                // and a 1-in-3 chance of bedrock one above that spot.
                if (r.m_188503_(3) != 0) level.m_7731_(core.m_121945_(d), bedrock, 2);
                if (r.m_188503_(3) == 0) level.m_7731_(core.m_121945_(d).m_7494_(), bedrock, 2);
            }
            for (int i = 0; i < 4 + r.m_188503_(4); i++) {
                // Rubble targets random columns up to 5 blocks from the origin on each axis,
                // placed at the generation-time world surface.
                final int x = o.m_123341_() + r.m_188503_(11) - 5;
                final int z = o.m_123343_() + r.m_188503_(11) - 5;
                final int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                final BlockPos p = new BlockPos(x, y, z);
                // Bedrock is placed only where the block under the surface is ground, so rubble
                // never floats over the void.
                if (ground(level, p.m_7495_())) level.m_7731_(p, bedrock, 2);
            }
            return true;
        }
    }

    /** A ruined observatory tower with a ladder, a lore lectern and a chest. */
    public static final class ObservatoryRuin extends Feature<NoneFeatureConfiguration> {
        public ObservatoryRuin(final Codec<NoneFeatureConfiguration> c) { super(c); }

        @Override
        public boolean m_142674_(final FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            final WorldGenLevel level = ctx.m_159774_();
            final RandomSource r = ctx.m_225041_();
            final BlockPos o = ctx.m_159777_();
            // Ground is tested under the origin and under two opposite corners of the 5 by 5
            // footprint.
            if (!ground(level, o.m_7495_()) || !ground(level, o.m_7918_(2, -1, 2)) || !ground(level, o.m_7918_(-2, -1, -2))) return false;
            // Height ranges from 10 to 13 blocks.
            final int height = 10 + r.m_188503_(4);
            // The outer ring of the 5 by 5 is wall, and the inner 3 by 3 is cleared to air at
            // every level.
            for (int dy = 0; dy < height; dy++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                final boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                final BlockPos p = o.m_7918_(dx, dy, dz);
                // Only the top three layers can collapse, with a chance of 1 in (height - dy + 1);
                // for height 10, dy 7 is 1 in 4 and dy 9 is 1 in 2.
                final boolean collapsed = dy > height - 4 && r.m_188503_(height - dy + 1) == 0;
                if (wall && !collapsed) {
                    final boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                    // Corners take one block and the other wall positions another.
                    level.m_7731_(p, corner ? Blocks.f_50441_.m_49966_() : Blocks.f_50492_.m_49966_(), 2);
                } else if (!wall) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
            // Doorway.
            level.m_7731_(o.m_7918_(0, 0, -2), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(o.m_7918_(0, 1, -2), Blocks.f_50016_.m_49966_(), 2);
            // Upper floor with a gap for the ladder leading up to it.
            final int floor = height - 5;
            // The floor sits at height minus 5, which is 5 to 8 above the origin, across the inner
            // 3 by 3, and the (1, 1) corner is left open for the ladder.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 1 && dz == 1) continue;
                level.m_7731_(o.m_7918_(dx, floor, dz), Blocks.f_50469_.m_49966_(), 2);
            }
            // The ladder fills column (1, 1) up to and including floor level, facing west so it
            // rests against the east wall. Walls at those heights never collapse, because collapse
            // starts above height minus 4.
            for (int dy = 0; dy <= floor; dy++) {
                level.m_7731_(o.m_7918_(1, dy, 1), Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.WEST), 2);
            }
            // Lectern holding the lore book.
            final BlockPos lectern = o.m_7918_(-1, floor + 1, -1);
            // The lectern stands on the upper floor in the (-1, -1) corner, facing south with its
            // book flag set; the book goes in only if a lectern block entity is present.
            level.m_7731_(lectern, Blocks.f_50624_.m_49966_().m_61124_(LecternBlock.f_54465_, Direction.SOUTH).m_61124_(LecternBlock.f_54467_, true), 2);
            if (level.m_7702_(lectern) instanceof final LecternBlockEntity be) be.m_59536_(lore());
            // The chest sits on the upper floor at the south side of the inner area, facing north.
            chest(level, o.m_7918_(0, floor + 1, 1), Direction.NORTH, r, "observatory_ruins");
            return true;
        }

        /**
         * Builds the book stack's tag with title, author, four pages and the resolved flag, the
         * keys used by written books.
         */
        private static ItemStack lore() {
            final ItemStack book = new ItemStack(Items.f_42615_);
            final CompoundTag tag = book.m_41784_();
            tag.m_128359_("title", "Watching the Dragons");
            tag.m_128359_("author", "The Last Astronomer");
            final ListTag pages = new ListTag();
            for (final String page : new String[] {
                    "I built this tower to watch the sky out here, but there is no sky. Only the void, and the shapes that cross it.",
                    "The great dragon is not the first. Out past the gateways the islands are scattered with bones longer than my tower is tall.",
                    "Each time one falls, the islands remember. The crystals go dark. The ground cracks. Something in the void drinks it in.",
                    "I have started to hear the void at night. It sounds like wings. I do not think I will finish these notes."}) {
                // Each page is stored as a string holding the JSON form of a plain text component.
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(page))));
            }
            tag.m_128365_("pages", pages);
            // With resolved set, the pages count as already resolved and are shown as stored.
            tag.m_128379_("resolved", true);
            return book;
        }
    }

    /** An abandoned mage camp: an unlit campfire, a wool tent with a supply chest and a few markers. */
    public static final class MageCamp extends Feature<NoneFeatureConfiguration> {
        public MageCamp(final Codec<NoneFeatureConfiguration> c) { super(c); }

        @Override
        public boolean m_142674_(final FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            final WorldGenLevel level = ctx.m_159774_();
            final RandomSource r = ctx.m_225041_();
            final BlockPos o = ctx.m_159777_();
            // Ground is tested under the origin and three blocks east and west of it.
            if (!ground(level, o.m_7495_()) || !ground(level, o.m_7918_(3, -1, 0)) || !ground(level, o.m_7918_(-3, -1, 0))) return false;
            level.m_7731_(o, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, false), 2);
            // Wool tent: two side walls, a ridge line and a closed back, chest inside.
            final BlockState wool = Blocks.f_50104_.m_49966_();
            // The tent centre is 4 blocks east of the campfire. Along z from -2 to 2 it gets wool
            // at x-1 and x+1, a wool ridge one block up on the centre line, and air along the
            // centre line.
            final BlockPos tent = o.m_122030_(4);
            for (int dz = -2; dz <= 2; dz++) {
                level.m_7731_(tent.m_7918_(-1, 0, dz), wool, 2);
                level.m_7731_(tent.m_7918_(1, 0, dz), wool, 2);
                level.m_7731_(tent.m_7918_(0, 1, dz), wool, 2);
                level.m_7731_(tent.m_7918_(0, 0, dz), Blocks.f_50016_.m_49966_(), 2);
            }
            // z = +2 on the centre line is refilled with wool after the loop cleared it, closing
            // the back so the tent opens only to the north.
            level.m_7731_(tent.m_7918_(0, 0, 2), wool, 2);
            // The chest sits just inside the closed back, facing north toward the opening.
            chest(level, tent.m_7918_(0, 0, 1), Direction.NORTH, r, "abandoned_mage_camp");
            // The markers stand two blocks west of the campfire, one north of that spot, and two
            // blocks north of the campfire.
            level.m_7731_(o.m_122025_(2), Blocks.f_50256_.m_49966_(), 2);
            level.m_7731_(o.m_122025_(2).m_122012_(), Blocks.f_50078_.m_49966_(), 2);
            level.m_7731_(o.m_122013_(2), Blocks.f_50346_.m_49966_(), 2);
            return true;
        }
    }
}
