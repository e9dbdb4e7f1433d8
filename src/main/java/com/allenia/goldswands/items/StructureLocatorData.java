/*
 * Reads and writes a locator stack's recorded structure coordinates, each kept as an encoded
 * "x,y,z,dimension" string in a list keyed by the structure id's string form. Every query decodes
 * that list afresh through coordsFor and skips unreadable strings. The per-stack totals and checks
 * iterate StructureLocatorEntries.all(), so coordinates stored under ids that are not on the index
 * are ignored. Writes take the root compound, replace one or more lists in it and hand it back to
 * save.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The structure coordinates a single Structure Locator has recorded, stored
 * as NBT on the item stack: one string list per structure id under the
 * {@code StructureLocator} compound.
 */
public final class StructureLocatorData {
    private static final String TAG_ROOT = "StructureLocator";

    private StructureLocatorData() {}

    /** One recorded spot of a structure, with the dimension it sits in. */
    public record Coord(int x, int y, int z, String dimension) {
        /** "x,y,z,dimension" — the dimension last. */
        String encode() {
            return x + "," + y + "," + z + "," + dimension;
        }

        /**
         * Returns null when there are fewer than four comma-separated parts or a coordinate isn't
         * an integer: "1,2,3" and "a,2,3,d" both give null. Parts past the fourth are ignored.
         */
        static Coord decode(String raw) {
            String[] parts = raw.split(",");
            if (parts.length < 4) {
                return null;
            }
            try {
                return new Coord(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), parts[3]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Writes change the compound this returns and then pass it to save, which stores it on the
     * stack under TAG_ROOT.
     */
    private static CompoundTag root(ItemStack stack) {
        return stack.m_41784_().m_128469_(TAG_ROOT);
    }

    private static void save(ItemStack stack, CompoundTag root) {
        stack.m_41784_().m_128365_(TAG_ROOT, root);
    }

    // ----- queries -----

    /**
     * Every coordinate recorded for a structure, in the order it was added.
     * Entries that fail to decode are skipped.
     */
    public static List<Coord> coordsFor(ItemStack stack, ResourceLocation structure) {
        List<Coord> out = new ArrayList<>();
        // The key is the id's toString, the same key that addCoord and merge write under.
        ListTag list = root(stack).m_128437_(structure.toString(), 8); // 8 = TAG_STRING
        for (int i = 0; i < list.size(); i++) {
            Coord coord = Coord.decode(list.m_128778_(i));
            if (coord != null) {
                out.add(coord);
            }
        }
        return out;
    }

    /** How many pages a structure's coordinates span (always at least one, even empty). */
    public static int pageCount(ItemStack stack, ResourceLocation structure) {
        int recorded = coordsFor(stack, structure).size();
        // Ceiling division with a floor of one page. With a capacity of 10, 0 coords give 1, 10
        // give 19/10 = 1, and 11 give 20/10 = 2.
        return Math.max(1, (recorded + StructureLocatorEntries.PAGE_CAPACITY - 1)
                / StructureLocatorEntries.PAGE_CAPACITY);
    }

    /**
     * Whether a coordinate with the same x/z in the same dimension is already
     * recorded for the structure; y is not compared.
     */
    public static boolean hasCoord(ItemStack stack, ResourceLocation structure, Coord coord) {
        // Looser than addCoord's exact-string test: Coord(1,60,2,d) matches a recorded
        // Coord(1,70,2,d) here.
        for (Coord existing : coordsFor(stack, structure)) {
            if (existing.x() == coord.x() && existing.z() == coord.z()
                    && existing.dimension().equals(coord.dimension())) {
                return true;
            }
        }
        return false;
    }

    /** Whether every indexed structure has at least one recorded coordinate. */
    public static boolean hasEveryStructure(ItemStack stack) {
        // Only indexed structures are checked; coordinates stored under other ids don't count.
        for (StructureLocatorEntries.Entry entry : StructureLocatorEntries.all()) {
            if (coordsFor(stack, entry.structure()).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Whether every indexed structure has at least a full page of coordinates. */
    public static boolean isFullyMaxed(ItemStack stack) {
        for (StructureLocatorEntries.Entry entry : StructureLocatorEntries.all()) {
            // A structure with exactly PAGE_CAPACITY coordinates already counts as maxed.
            if (coordsFor(stack, entry.structure()).size() < StructureLocatorEntries.PAGE_CAPACITY) {
                return false;
            }
        }
        return true;
    }

    /** How many coordinates are recorded across every indexed structure. */
    public static int totalRecorded(ItemStack stack) {
        int total = 0;
        for (StructureLocatorEntries.Entry entry : StructureLocatorEntries.all()) {
            total += coordsFor(stack, entry.structure()).size();
        }
        return total;
    }

    // ----- writes -----

    /**
     * Merges {@code other}'s coordinates into {@code into} for every indexed
     * structure. Duplicate coordinates collapse; returns the number of new
     * coordinates added.
     */
    public static int merge(ItemStack into, ItemStack other) {
        int added = 0;
        // Duplicates are judged by encoded string, so they must match in x, y, z and dimension.
        // The LinkedHashSet keeps into's order and appends the new ones: into A,B plus other B,C
        // gives A,B,C and adds 1.
        CompoundTag rootTag = root(into);
        for (StructureLocatorEntries.Entry entry : StructureLocatorEntries.all()) {
            Set<String> combined = new LinkedHashSet<>();
            // Rebuilding from decoded coords drops any unreadable strings from into's list when it
            // is rewritten.
            for (Coord coord : coordsFor(into, entry.structure())) {
                combined.add(coord.encode());
            }
            int before = combined.size();
            for (Coord coord : coordsFor(other, entry.structure())) {
                combined.add(coord.encode());
            }
            added += combined.size() - before;
            // Skips structures neither stack has, so no empty list is written for them.
            if (combined.isEmpty()) {
                continue;
            }
            ListTag list = new ListTag();
            for (String encoded : combined) {
                list.add(StringTag.m_129297_(encoded));
            }
            rootTag.m_128365_(entry.structure().toString(), list);
        }
        // One save after the loop covers every rewritten list; other is only read.
        save(into, rootTag);
        return added;
    }

    /**
     * Appends a coordinate to a structure's list unless the exact same
     * coordinate is already recorded; returns whether it was added.
     */
    public static boolean addCoord(ItemStack stack, ResourceLocation structure, Coord coord) {
        CompoundTag rootTag = root(stack);
        ListTag list = rootTag.m_128437_(structure.toString(), 8);
        String encoded = coord.encode();
        // Compares against the raw stored strings, so an exact duplicate returns false and nothing
        // is written.
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equals(encoded)) {
                return false;
            }
        }

        // The list and the root are put back and saved before success is reported.
        list.add(StringTag.m_129297_(encoded));
        rootTag.m_128365_(structure.toString(), list);
        save(stack, rootTag);
        return true;
    }
}
