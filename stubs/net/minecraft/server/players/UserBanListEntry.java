// Stand-in for Minecraft's UserBanListEntry: a ban of a game profile.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Date;

public class UserBanListEntry extends BanListEntry<GameProfile> {
    public UserBanListEntry(GameProfile profile) { this(profile, null, null, null, null); }
    public UserBanListEntry(GameProfile profile, Date created, String source, Date expires, String reason) { super(profile, created, source, expires, reason); }
}
