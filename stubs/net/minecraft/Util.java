// Stand-in for Minecraft's Util: clock and worker executors (plain thread pools).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    /**
     * This is an unbounded cached pool, while the game's background executor is a fork-join pool
     * sized to the processor count.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Worker-Main"); t.setDaemon(true); return t; });
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "IO-Worker"); t.setDaemon(true); return t; });
    public static final java.util.UUID f_137441_ = new java.util.UUID(0L, 0L);

    public static long m_137550_() { return System.nanoTime() / 1000000L; }
    public static long m_137569_() { return System.nanoTime(); }
    public static long m_137574_() { return System.currentTimeMillis(); }
    public static ExecutorService m_183991_() { return BACKGROUND; }
    public static ExecutorService m_183992_() { return IO; }
}
