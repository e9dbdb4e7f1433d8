/*
 * Keeps one boolean economy switch as saved data, fetched by ID from the server's data storage on
 * every call. Because of that lookup, isEnabled and setEnabled share one instance. load restores
 * the flag from the Enabled key, and m_7176_ writes it back.
 */
package com.allenia.goldswands.economy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-wide economy switch, saved in the overworld's data storage. */
public final class ServerEcoState extends SavedData {

    private static final String ID = "goldswands_server_eco";

    private boolean enabled = false;

    private ServerEcoState() {}

    private static ServerEcoState get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                ServerEcoState::load, ServerEcoState::new, ID);
    }

    public static boolean isEnabled(MinecraftServer server) {
        // A null server reads as disabled instead of failing.
        return server != null && get(server).enabled;
    }

    public static void setEnabled(MinecraftServer server, boolean value) {
        ServerEcoState state = get(server);
        // An unchanged value returns early, so the data is only marked for saving on a real
        // change.
        if (state.enabled == value) return;
        state.enabled = value;
        state.m_77762_();
    }

    private static ServerEcoState load(CompoundTag tag) {
        ServerEcoState state = new ServerEcoState();
        state.enabled = tag.m_128471_("Enabled");
        return state;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Enabled", enabled);
        return tag;
    }
}
