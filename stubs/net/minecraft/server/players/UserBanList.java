// Stand-in for Minecraft's UserBanList: banned game profiles by UUID.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;

public class UserBanList extends StoredUserList<GameProfile, UserBanListEntry> {
    public UserBanList(File file) { super(file); }
    public boolean m_11406_(GameProfile p) { return m_11396_(p); }
    @Override protected String m_5981_(GameProfile p) { return p.getId().toString(); }
}
