// Stand-in for Minecraft's ServerOpList: operators by UUID.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;

public class ServerOpList extends StoredUserList<GameProfile, ServerOpListEntry> {
    public ServerOpList(File file) { super(file); }
    @Override protected String m_5981_(GameProfile p) { return p.getId().toString(); }
}
