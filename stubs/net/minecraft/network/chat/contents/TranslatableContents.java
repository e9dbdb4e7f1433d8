// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, resolved through Language ("%s"/"%1$s" slots).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key, fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    public String m_237508_() { return key; }
    public String m_264577_() { return fallback; }
    public Object[] m_237523_() { return args; }
    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override public String text() {
        String pattern = Language.m_128107_().m_6722_(key) ? Language.m_128107_().m_6834_(key) : fallback != null ? fallback : key;
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int pos = 0, next = 0;
        while (m.find(pos)) {
            out.append(pattern, pos, m.start());
            pos = m.end();
            String type = m.group(2);
            if ("%".equals(type)) { out.append('%'); continue; }
            int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // A slot whose index is out of range is dropped here, and any letter, not just s,
            // takes an argument; Minecraft instead rejects both and shows the whole pattern
            // unformatted.
            if (idx >= 0 && idx < args.length) out.append(args[idx] instanceof Component c ? c.getString() : String.valueOf(args[idx]));
        }
        out.append(pattern.substring(Math.min(pos, pattern.length())));
        return out.toString();
    }
    /**
     * The fallback is ignored here, where Minecraft also compares it.
     */
    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
