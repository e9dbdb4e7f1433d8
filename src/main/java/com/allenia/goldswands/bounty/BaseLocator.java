/*
 * Resolves a player's respawn position and dimension id, reading the live player when online and
 * otherwise the player's saved data file in the world's player data folder. A missing file,
 * missing spawn data or any read error yields null rather than an exception.
 */
package com.allenia.goldswands.bounty;

import java.io.File;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Finds a player's home: their respawn point. Online players read live; offline players have
 * their playerdata read off disk (best-effort).
 */
public final class BaseLocator {

    private BaseLocator() {
    }

    /** Where a player's home is. */
    public record Home(BlockPos pos, String dimension) {
    }

    /** The player's home, or null if they've never set one (or it can't be read). */
    @Nullable
    public static Home home(MinecraftServer server, UUID id) {
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) {
            BlockPos pos = online.m_8961_();
            // A null respawn position means none was set, so Home is null even though the player
            // is online.
            return pos == null ? null : new Home(pos, online.m_8963_().m_135782_().toString());
        }
        try { // offline: read the spawn point out of their playerdata file
            File file = server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat").toFile();
            if (!file.isFile()) {
                return null;
            }
            CompoundTag tag = NbtIo.m_128937_(file);
            // Only SpawnX is checked for presence; its absence means no spawn was stored.
            if (!tag.m_128441_("SpawnX")) {
                return null;
            }
            // Without SpawnDimension the location of Level.f_46428_ is used.
            String dim = tag.m_128441_("SpawnDimension") ? tag.m_128461_("SpawnDimension")
                    : Level.f_46428_.m_135782_().toString();
            return new Home(new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ")), dim);
        } catch (Exception e) {
            return null;
        }
    }
}
