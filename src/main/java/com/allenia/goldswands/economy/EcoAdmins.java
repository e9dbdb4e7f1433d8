/*
 * Keeps the set of economy admin UUIDs in the overworld's saved data and answers membership
 * checks. Each call fetches the data, loading or creating it on first use, and changes mark it
 * dirty only when the set actually changed.
 */
package com.allenia.goldswands.economy;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Players granted economy admin rights, kept in the overworld's saved data.
 */
public final class EcoAdmins extends SavedData {

    /** Permission level for economy admin actions. */
    public static final int ADMIN_LEVEL = 3;

    private static final String ID = "goldswands_eco_admins";

    /**
     * UUIDs granted admin rights; a duplicate add leaves it unchanged.
     */
    private final Set<UUID> admins = new HashSet<>();

    private EcoAdmins() {}

    private static EcoAdmins get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(EcoAdmins::load, EcoAdmins::new, ID);
    }

    public static boolean isAdmin(MinecraftServer server, UUID player) {
        return get(server).admins.contains(player);
    }

    /** Returns false if they already were one. */
    public static boolean add(MinecraftServer server, UUID player) {
        EcoAdmins data = get(server);
        if (!data.admins.add(player)) return false;
        data.m_77762_();
        return true;
    }

    /** Returns false if they weren't one. */
    public static boolean remove(MinecraftServer server, UUID player) {
        EcoAdmins data = get(server);
        if (!data.admins.remove(player)) return false;
        data.m_77762_();
        return true;
    }

    public static Set<UUID> all(MinecraftServer server) {
        // An immutable copy, so callers can't alter the stored set.
        return Set.copyOf(get(server).admins);
    }

    private static EcoAdmins load(CompoundTag tag) {
        EcoAdmins data = new EcoAdmins();
        // Reads a list of NBT type 11 (int array) tags, each turned back into a UUID.
        for (Tag t : tag.m_128437_("Admins", 11)) {
            data.admins.add(NbtUtils.m_129233_(t));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Writes each UUID as the tag form that load reads back.
        for (UUID id : admins) list.add(NbtUtils.m_129226_(id));
        tag.m_128365_("Admins", list);
        return tag;
    }
}
