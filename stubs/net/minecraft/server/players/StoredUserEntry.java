// Stand-in for Minecraft's StoredUserEntry: one entry (a profile or an address) of a user list.
package net.minecraft.server.players;

public abstract class StoredUserEntry<T> {
    private final T f_11367_;
    public StoredUserEntry(T user) { this.f_11367_ = user; }
    public T m_11373_() { return f_11367_; }
    boolean m_7524_() { return false; }
}
