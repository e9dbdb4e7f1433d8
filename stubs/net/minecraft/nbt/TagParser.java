// Stand-in for Minecraft's TagParser: reads SNBT text ({key:value,...}, [lists], [B;/I;/L; arrays], quoted or bare strings, numbers with b/s/l/f/d suffixes, true/false) into NBT tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private static final DynamicCommandExceptionType ERROR_INSERT_MIXED_LIST = new DynamicCommandExceptionType(t -> new LiteralMessage("Can't insert " + t + " into list"));
    private static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern SUFFIXED = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[bslfd]", Pattern.CASE_INSENSITIVE);
    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    /** Parses a whole string as one compound tag. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.m_129373_();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(parser.reader);
        return tag;
    }

    /** Reads a compound tag at the cursor. */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) { reader.setCursor(start); throw ERROR_EXPECTED_KEY.createWithContext(reader); }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!separator()) break;
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return m_129373_();
        if (c == '[') return readList();
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) { reader.setCursor(start); throw ERROR_EXPECTED_VALUE.createWithContext(reader); }
        return typed(word);
    }

    /** A bare word: a number (by its suffix), true/false as a byte, otherwise a string. */
    private static Tag typed(String s) {
        try {
            if (SUFFIXED.matcher(s).matches()) {
                String n = s.substring(0, s.length() - 1);
                switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
                    case 'b': return ByteTag.valueOf(Byte.parseByte(n));
                    case 's': return ShortTag.valueOf(Short.parseShort(n));
                    case 'l': return LongTag.valueOf(Long.parseLong(n));
                    case 'f': return FloatTag.valueOf(Float.parseFloat(n));
                    default: return DoubleTag.valueOf(Double.parseDouble(n));
                }
            }
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE_PLAIN.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as the game does
        }
        if (s.equalsIgnoreCase("true")) return ByteTag.valueOf((byte) 1);
        if (s.equalsIgnoreCase("false")) return ByteTag.valueOf((byte) 0);
        return StringTag.m_129297_(s);
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (reader.canRead(3) && "BIL".indexOf(reader.peek()) >= 0 && reader.peek(1) == ';') {
            char kind = reader.read();
            reader.skip();
            List<Long> values = new ArrayList<>();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                Tag t = readValue();
                if (!(t instanceof NumericTag n)) throw ERROR_INSERT_MIXED_LIST.createWithContext(reader, t.m_7916_());
                // Accepts any numeric element and narrows it by cast, so [I;1b,2.7d] gives 1 and 2
                // here, where Minecraft rejects any element whose tag type differs from the
                // array's (int for I;) with a mixed-array error.
                values.add(n.m_8103_().longValue());
                if (!separator()) break;
            }
            expect(']');
            if (kind == 'B') { byte[] b = new byte[values.size()]; for (int i = 0; i < b.length; i++) b[i] = values.get(i).byteValue(); return new ByteArrayTag(b); }
            if (kind == 'I') { int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue(); return new IntArrayTag(a); }
            long[] l = new long[values.size()]; for (int i = 0; i < l.length; i++) l[i] = values.get(i); return new LongArrayTag(l);
        }
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag t = readValue();
            // The error here carries the rejected value's text, where Minecraft's mixed-list
            // message names the rejected tag type and the list's element type instead.
            if (!list.isEmpty() && list.m_7264_() != t.m_7060_()) { reader.setCursor(start); throw ERROR_INSERT_MIXED_LIST.createWithContext(reader, t.m_7916_()); }
            list.add(t);
            if (!separator()) break;
        }
        expect(']');
        return list;
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); return true; }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}
