// Stand-in for Minecraft's IpBanListEntry: a ban of an address.
package net.minecraft.server.players;

import java.util.Date;

public class IpBanListEntry extends BanListEntry<String> {
    public IpBanListEntry(String ip) { this(ip, null, null, null, null); }
    public IpBanListEntry(String ip, Date created, String source, Date expires, String reason) { super(ip, created, source, expires, reason); }
}
