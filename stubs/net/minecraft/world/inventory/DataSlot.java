// Stand-in for Minecraft's DataSlot: one int a menu keeps, standalone or backed by an array cell, with a changed flag.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public abstract int m_6501_();
    public abstract void m_6422_(int value);

    public static DataSlot m_39406_(int[] data, int index) {
        return new DataSlot() {
            @Override public int m_6501_() { return data[index]; }
            @Override public void m_6422_(int v) { data[index] = v; }
        };
    }
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int value;
            @Override public int m_6501_() { return value; }
            @Override public void m_6422_(int v) { value = v; }
        };
    }
    public static DataSlot m_39403_(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int m_6501_() { return data.m_6413_(index); }
            @Override public void m_6422_(int v) { data.m_8050_(index, v); }
        };
    }

    public boolean m_39409_() {
        int v = m_6501_();
        boolean changed = v != prevValue;
        prevValue = v;
        return changed;
    }
}
