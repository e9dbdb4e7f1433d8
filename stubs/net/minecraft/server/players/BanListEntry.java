// Stand-in for Minecraft's BanListEntry: a ban with its source, reason, creation and optional expiry.
package net.minecraft.server.players;

import java.util.Date;

/**
 * Unlike Minecraft's BanListEntry, this stub has no JSON serialization and no shared date format.
 */
public abstract class BanListEntry<T> extends StoredUserEntry<T> {
    protected final Date f_10946_;
    protected final String f_10947_;
    protected final Date f_10948_;
    protected final String f_10949_;

    public BanListEntry(T user, Date created, String source, Date expires, String reason) {
        super(user);
        this.f_10946_ = created == null ? new Date() : created;
        this.f_10947_ = source == null ? "(Unknown)" : source;
        this.f_10948_ = expires;
        this.f_10949_ = reason == null ? "Banned by an operator." : reason;
    }
    public String m_10962_() { return f_10947_; }
    public Date m_10961_() { return f_10948_; }
    public String m_10966_() { return f_10949_; }
    @Override boolean m_7524_() { return f_10948_ != null && f_10948_.before(new Date()); }
}
