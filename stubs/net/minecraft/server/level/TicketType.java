// Stand-in for Minecraft's TicketType: a named kind of chunk ticket with its ordering and lifespan.
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    public static final TicketType<Integer> f_9448_ = m_9465_("post_teleport", Integer::compareTo, 5);
    public static final TicketType<Integer> POST_TELEPORT = f_9448_;
    public static final TicketType<ChunkPos> f_9449_ = m_9462_("player", Comparator.comparingLong(ChunkPos::m_45588_));
    public static final TicketType<ChunkPos> f_9444_ = m_9462_("forced", Comparator.comparingLong(ChunkPos::m_45588_));
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    protected TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> c) { return new TicketType<>(name, c, 0L); }
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> c, int lifespan) { return new TicketType<>(name, c, lifespan); }
    public Comparator<T> m_9467_() { return comparator; }
    public long m_9469_() { return timeout; }
    @Override public String toString() { return name; }
}
