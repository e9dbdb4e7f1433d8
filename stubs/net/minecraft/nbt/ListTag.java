// Stand-in for Minecraft's ListTag: a real list of NBT values of one element type, with typed getters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    @Override public byte m_7060_() { return TAG_LIST; }
    public int m_7264_() { return type; }
    @Override public ListTag m_6426_() { ListTag l = new ListTag(); l.type = type; for (Tag t : list) l.list.add(t.m_6426_()); return l; }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    private Tag checked(Tag t) {
        if (t.m_7060_() == 0) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (list.isEmpty()) type = t.m_7060_();
        else if (t.m_7060_() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return t;
    }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { Tag old = list.get(i); list.set(i, checked(t)); return old; }
    @Override public void add(int i, Tag t) { list.add(i, checked(t)); }
    /**
     * Unlike Minecraft, removing the last element leaves the element type set, so m_7264_ can
     * report a type for an empty list. The next add resets it through checked.
     */
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public void clear() { list.clear(); type = 0; }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128744_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag(); }
    public int m_128763_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof IntTag n ? n.m_7047_() : 0; }
    public int[] m_128767_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; }
    public double m_128772_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag n ? n.m_7061_() : 0; }
    public float m_128775_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag n ? n.m_7057_() : 0; }
    public String m_128778_(int i) { if (i < 0 || i >= list.size()) return ""; Tag t = list.get(i); return t instanceof StringTag ? t.m_7916_() : t.toString(); }
    public CompoundTag getCompound(int i) { return m_128728_(i); }
    public String getString(int i) { return m_128778_(i); }
    @Override public ListTag copy() { return m_6426_(); }

    /**
     * Uses Java's list text with ", " between elements, unlike Minecraft's SNBT form, which puts
     * no space after the comma.
     */
    @Override public String toString() { return list.toString(); }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
