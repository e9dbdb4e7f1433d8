// Stand-in for Minecraft's NbtOps: DataFixerUpper's DynamicOps over NBT tags (numbers, strings, lists, compounds), so codecs read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.f_128534_; }
    @Override public Tag createNumeric(Number n) { return DoubleTag.valueOf(n.doubleValue()); }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createBoolean(boolean v) { return ByteTag.valueOf((byte) (v ? 1 : 0)); }
    @Override public Tag createString(String v) { return StringTag.m_129297_(v); }
    /**
     * Always builds a ListTag, and an empty-tag element makes checked throw. Minecraft packs a
     * stream whose first element is a byte, int or long tag into a byte, int or long array tag,
     * and it drops empty-tag elements.
     */
    @Override public Tag createList(Stream<Tag> input) { ListTag l = new ListTag(); input.forEach(l::add); return l; }
    @Override public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> c.m_128365_(k.m_7916_(), v));
        return c;
    }
    @Override public DataResult<Number> getNumberValue(Tag t) { return t instanceof NumericTag n ? DataResult.success(n.m_8103_()) : DataResult.error(() -> "Not a number: " + t); }
    @Override public DataResult<String> getStringValue(Tag t) { return t instanceof StringTag ? DataResult.success(t.m_7916_()) : DataResult.error(() -> "Not a string: " + t); }
    @Override public DataResult<Stream<Tag>> getStream(Tag t) {
        if (t instanceof ListTag l) return DataResult.success(l.stream());
        if (t instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.m_128648_()).mapToObj(IntTag::valueOf));
        if (t instanceof LongArrayTag a) return DataResult.success(java.util.Arrays.stream(a.m_128851_()).mapToObj(LongTag::valueOf));
        if (t instanceof ByteArrayTag a) { byte[] b = a.m_128227_(); return DataResult.success(IntStream.range(0, b.length).mapToObj(i -> ByteTag.valueOf(b[i]))); }
        return DataResult.error(() -> "Not a list: " + t);
    }
    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag t) {
        if (!(t instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + t);
        return DataResult.success(c.m_128431_().stream().map(k -> Pair.of(createString(k), c.m_128423_(k))));
    }
    /**
     * Only a ListTag or the empty tag is accepted, and the result is always a ListTag. Minecraft
     * also appends to byte, int and long array tags and builds such array tags when the start is
     * empty and the value is a matching number.
     */
    @Override public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list == EndTag.f_128534_) { ListTag l = new ListTag(); l.add(value); return DataResult.success(l); }
        if (!(list instanceof ListTag l)) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        ListTag copy = l.m_6426_();
        copy.add(value);
        return DataResult.success(copy);
    }
    @Override public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.f_128534_) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag c = map instanceof CompoundTag m ? m.m_6426_() : new CompoundTag();
        c.m_128365_(key.m_7916_(), value);
        return DataResult.success(c);
    }
    @Override public String toString() { return "NBT"; }
}
