// Stand-in for Minecraft's GameRules: the boolean and integer rules (the ones the project reads) with their defaults, kept per instance and settable.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46131_ = new Key<>("doFireTick", true);
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning", true);
    public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot", true);
    public static final Key<BooleanValue> f_46136_ = new Key<>("doTileDrops", true);
    public static final Key<BooleanValue> f_46137_ = new Key<>("doEntityDrops", true);
    public static final Key<BooleanValue> f_46139_ = new Key<>("naturalRegeneration", true);
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> f_46142_ = new Key<>("showDeathMessages", true);
    public static final Key<IntegerValue> f_46143_ = new Key<>("randomTickSpeed", 3);
    public static final Key<BooleanValue> f_46150_ = new Key<>("doWeatherCycle", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = f_46132_, RULE_KEEPINVENTORY = f_46133_, RULE_DOMOBSPAWNING = f_46134_, RULE_DAYLIGHT = f_46140_, RULE_WEATHER_CYCLE = f_46150_;

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.def instanceof Boolean b ? new BooleanValue(b) : new IntegerValue((Integer) k.def));
    }
    public <T extends Value<T>> T getRule(Key<T> key) { return m_46170_(key); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }
    public boolean getBoolean(Key<BooleanValue> key) { return m_46207_(key); }
    public int getInt(Key<IntegerValue> key) { return m_46215_(key); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Object def;

        Key(String id, Object def) { this.id = id; this.def = def; }

        public String getId() { return id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String m_5831_();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public boolean m_46223_() { return value; }
        public boolean get() { return value; }
        /**
         * The server argument is ignored; the game's set also hands it, when not null, to the
         * rule's change callback, which this stub never runs.
         */
        public void m_46246_(boolean value, @Nullable MinecraftServer server) { this.value = value; }
        public void set(boolean value, @Nullable MinecraftServer server) { m_46246_(value, server); }
        @Override public String m_5831_() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public int m_46288_() { return value; }
        public int get() { return value; }
        /**
         * As with the boolean rule, the server is ignored and no change callback runs.
         */
        public void m_151489_(int value, @Nullable MinecraftServer server) { this.value = value; }
        @Override public String m_5831_() { return Integer.toString(value); }
    }
}
