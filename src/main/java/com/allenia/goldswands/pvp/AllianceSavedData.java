/*
 * Keeps the server's alliances as a set of order-independent pair keys, each two UUID strings
 * joined by a bar with the smaller UUID first. get passes load, the constructor and NAME to a
 * lookup on the server, so saved tags are rebuilt by load or an empty instance is created. add and
 * remove call m_77762_ only when the set really changed, and m_7176_ writes each pair back as a
 * compound holding A and B UUIDs.
 */
package com.allenia.goldswands.pvp;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The server's set of alliances — mutual ally pairs that may not harm each other. Persists across restarts. */
public class AllianceSavedData extends SavedData {

    private static final String NAME = "goldswands_alliances";

    private final Set<String> pairs = new LinkedHashSet<>();

    public static AllianceSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(AllianceSavedData::load, AllianceSavedData::new, NAME);
    }

    /** Order-independent key for a pair of players. */
    private static String key(UUID a, UUID b) {
        String sa = a.toString();
        String sb = b.toString();
        // Ordering by UUID.compareTo makes key(a, b) equal key(b, a), so one string covers both
        // directions: if a sorts first, both calls give a's string, a bar, then b's.
        return a.compareTo(b) < 0 ? sa + "|" + sb : sb + "|" + sa;
    }

    public boolean areAllied(UUID a, UUID b) {
        // A player is never their own ally, even if such a key were loaded.
        return !a.equals(b) && pairs.contains(key(a, b));
    }

    public boolean add(UUID a, UUID b) {
        if (a.equals(b)) return false;
        boolean added = pairs.add(key(a, b));
        if (added) m_77762_();
        return added;
    }

    public boolean remove(UUID a, UUID b) {
        boolean removed = pairs.remove(key(a, b));
        if (removed) m_77762_();
        return removed;
    }

    public Set<UUID> alliesOf(UUID player) {
        Set<UUID> out = new HashSet<>();
        String me = player.toString();
        for (String pair : pairs) {
            // UUID strings hold only hex digits and hyphens, so splitting on the bar gives exactly
            // two parts.
            String[] parts = pair.split("\\|");
            if (parts[0].equals(me)) out.add(UUID.fromString(parts[1]));
            else if (parts[1].equals(me)) out.add(UUID.fromString(parts[0]));
        }
        return out;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String pair : pairs) {
            String[] parts = pair.split("\\|");
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("A", UUID.fromString(parts[0]));
            entry.m_128362_("B", UUID.fromString(parts[1]));
            list.add(entry);
        }
        tag.m_128365_("Alliances", list);
        return tag;
    }

    private static AllianceSavedData load(CompoundTag tag) {
        AllianceSavedData data = new AllianceSavedData();
        // 10 = compound tag type
        for (Tag raw : tag.m_128437_("Alliances", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            if (entry.m_128403_("A") && entry.m_128403_("B")) {
                // Rebuilding through key restores the sorted order whichever way A and B were
                // stored; entries missing either UUID are skipped.
                data.pairs.add(key(entry.m_128342_("A"), entry.m_128342_("B")));
            }
        }
        return data;
    }
}
