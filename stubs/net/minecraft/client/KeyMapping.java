// Stand-in for Minecraft's KeyMapping (with Forge's constructor and getKey): keeps bound key (rebindable as the Controls screen does), down state and pending clicks; the static click/set press mappings by key as the input handler would.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    private final String name;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        if (key.m_84873_() == -1) return out;
        for (KeyMapping m : ALL.values()) if (m.key.equals(key)) out.add(m);
        return out;
    }

    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : bound(key)) ++m.clickCount;
    }

    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping m : bound(key)) m.m_7249_(down);
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public String m_90860_() {
        return name;
    }

    /** Binds the mapping to another key, as the Controls screen does. */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
