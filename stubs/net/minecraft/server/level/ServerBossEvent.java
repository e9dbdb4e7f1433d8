// Stand-in for Minecraft's ServerBossEvent: a boss bar with the players who see it and a visible flag (nothing drawn).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(Mth.m_216261_(), name, color, overlay); }

    public void m_6543_(ServerPlayer p) { players.add(p); }
    public void m_6539_(ServerPlayer p) { players.remove(p); }
    public void m_7706_() { players.clear(); }
    public boolean m_8323_() { return visible; }
    public void m_8321_(boolean v) { visible = v; }
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }
}
