// Stand-in for Minecraft's HoverEvent: what hovering a chat text shows (kept, not drawn).
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;
    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }
    public Action<?> m_130820_() { return action; }
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> a) { return action == a ? (T) value : null; }
    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && h.value.equals(value); }
    @Override public int hashCode() { return action.hashCode() * 31 + value.hashCode(); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Only the show_text action exists in this stub; Minecraft also defines item and entity hover
     * actions.
     */
    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        public static final Action<Component> SHOW_TEXT = f_130831_;
        private final String name;
        public Action(String name) { this.name = name; }
        public String m_130861_() { return name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }
}
