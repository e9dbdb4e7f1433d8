/*
 * Makes temporary shells of two block types crumble after a fixed time. track shrinks the placed
 * positions to one box and stores it with its crumble tick in per-level SavedData. onLevelTick
 * checks that data at the end of every server level tick and crumbles each due shell. Crumbling
 * replaces each matching block in the box with air and a dropped item, leaving every other block
 * untouched.
 */
package com.allenia.goldswands.spells;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short-lived stone shells. Each shell is tracked by its bounding box; when
 * its time runs out, stone and cobbled deepslate inside the box crumble into
 * dropped items. Persisted with the level, so shells still crumble after a
 * reload.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class StoneShellEvents {

    /** Ticks a shell stands before it crumbles. */
    public static final int SHELL_TICKS = 181;

    /** Records a freshly-placed shell by its bounding box. */
    public static void track(ServerLevel level, List<BlockPos> positions) {
        // An empty list is never tracked, which also keeps the extreme start values below out of
        // stored boxes.
        if (positions.isEmpty()) {
            return;
        }
        // Starting from extreme values lets the first position set every bound.
        int x1 = Integer.MAX_VALUE, y1 = x1, z1 = x1;
        int x2 = Integer.MIN_VALUE, y2 = x2, z2 = x2;
        for (BlockPos p : positions) {
            x1 = Math.min(x1, p.m_123341_());
            y1 = Math.min(y1, p.m_123342_());
            z1 = Math.min(z1, p.m_123343_());
            x2 = Math.max(x2, p.m_123341_());
            y2 = Math.max(y2, p.m_123342_());
            z2 = Math.max(z2, p.m_123343_());
        }
        Data data = Data.get(level);
        // Only the box is stored, so a matching block placed later inside it also crumbles.
        // Example: positions (0,64,0) and (2,66,1) give the box [0,64,0,2,66,1], which covers
        // 3×3×2 = 18 blocks.
        data.shells.add(new Shell(new int[] {x1, y1, z1, x2, y2, z2},
                level.m_46467_() + SHELL_TICKS));
        // Flags the data as changed so the new shell is written out with the level.
        data.m_77762_();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Unlike Data.get, this lookup supplies no factory, so it returns null for a level that
        // has never tracked a shell.
        Data data = level.m_8895_().m_164858_(Data::load, Data.NAME);
        if (data == null || data.shells.isEmpty()) {
            return; // Don't create the save file just to check it.
        }
        long now = level.m_46467_();
        // Crumble and drop only the shells whose time is up.
        if (data.shells.removeIf(shell -> {
            // A shell tracked at tick 1000 has crumbleTick 1181 and crumbles on the first tick at
            // or after that time.
            if (now < shell.crumbleTick) {
                return false;
            }
            crumble(level, shell.box);
            return true;
        })) {
            data.m_77762_();
        }
    }

    private static void crumble(ServerLevel level, int[] b) {
        // Both corners are inclusive, so the whole box, rim included, is scanned.
        for (BlockPos pos : BlockPos.m_121976_(b[0], b[1], b[2], b[3],
                b[4], b[5])) {
            BlockState state = level.m_8055_(pos);
            ItemStack drop;
            if (state.m_60713_(Blocks.f_50069_)) {
                drop = new ItemStack(Items.f_42594_);
            } else if (state.m_60713_(Blocks.f_152550_)) {
                drop = new ItemStack(Items.f_151035_);
            } else {
                // Any other block inside the box is left alone.
                continue;
            }
            BlockPos at = pos.m_7949_();
            level.m_46796_(2001, at, Block.m_49956_(state)); // block break effect
            // Flag 3 is the usual combination that both updates neighbours and sends the change to
            // clients.
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            // The drop is centred in the emptied block cell.
            ItemEntity item = new ItemEntity(level, at.m_123341_() + 0.5,
                    at.m_123342_() + 0.5, at.m_123343_() + 0.5, drop);
            item.m_32060_();
            level.m_7967_(item);
        }
    }

    /**
     * crumbleTick is an absolute game time of the level that holds the shell.
     */
    private record Shell(int[] box, long crumbleTick) {
    }

    /** Saved list of tracked shells. */
    private static final class Data extends SavedData {

        static final String NAME = "goldswands_stone_shells";

        /**
         * Changed directly by track and onLevelTick, which must flag the data after every change
         * so it gets saved.
         */
        final List<Shell> shells = new ArrayList<>();

        static Data get(ServerLevel level) {
            return level.m_8895_().m_164861_(Data::load,
                    Data::new, NAME);
        }

        static Data load(CompoundTag tag) {
            Data data = new Data();
            // Type 10 selects compound entries; a missing list yields no shells.
            for (Tag t : tag.m_128437_("Shells", 10)) {
                CompoundTag c = (CompoundTag) t;
                int[] box = c.m_128465_("Box");
                // An entry whose box does not hold exactly six ints is dropped at load, since
                // crumble reads indices 0 to 5.
                if (box.length == 6) {
                    data.shells.add(new Shell(box, c.m_128454_("CrumbleTick")));
                }
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Shell shell : shells) {
                CompoundTag c = new CompoundTag();
                // Mirrors load: a Shells list of compounds, each with a Box int array and a
                // CrumbleTick long.
                c.m_128385_("Box", shell.box);
                c.m_128356_("CrumbleTick", shell.crumbleTick);
                list.add(c);
            }
            tag.m_128365_("Shells", list);
            return tag;
        }
    }
}
