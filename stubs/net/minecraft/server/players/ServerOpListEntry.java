// Stand-in for Minecraft's ServerOpListEntry: an operator with a permission level.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

public class ServerOpListEntry extends StoredUserEntry<GameProfile> {
    private final int level;
    private final boolean bypassesPlayerLimit;
    public ServerOpListEntry(GameProfile p, int level, boolean bypass) { super(p); this.level = level; this.bypassesPlayerLimit = bypass; }
    public int m_11363_() { return level; }
    public boolean m_11364_() { return bypassesPlayerLimit; }
}
