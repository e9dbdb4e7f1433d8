// Stand-in for Minecraft's ClickEvent: what clicking a chat text does (kept, not acted on).
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;
    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }
    public Action m_130622_() { return action; }
    public String m_130623_() { return value; }
    @Override public boolean equals(Object o) { return o instanceof ClickEvent c && c.action == action && c.value.equals(value); }
    @Override public int hashCode() { return action.hashCode() * 31 + value.hashCode(); }
    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Unlike Minecraft's enum, which also marks whether each action may come from a server, this
     * stub keeps only the name.
     */
    public enum Action {
        OPEN_URL("open_url"), OPEN_FILE("open_file"), RUN_COMMAND("run_command"), SUGGEST_COMMAND("suggest_command"),
        CHANGE_PAGE("change_page"), COPY_TO_CLIPBOARD("copy_to_clipboard");
        private final String name;
        Action(String name) { this.name = name; }
        public String m_130645_() { return name; }
    }
}
