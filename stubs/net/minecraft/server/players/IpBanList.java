// Stand-in for Minecraft's IpBanList: banned addresses.
package net.minecraft.server.players;

import java.io.File;

public class IpBanList extends StoredUserList<String, IpBanListEntry> {
    public IpBanList(File file) { super(file); }
    public boolean m_11041_(String ip) { return m_11396_(ip); }
}
