// Stand-in for Minecraft's NbtIo: reads and writes named-binary-tag files (gzip or plain).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out))) { write(tag, data); }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) { return readCompressed(in); }
    }

    // Written to a side file first, then moved over the old one, so a failed write keeps the old data.
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) { writeCompressed(tag, out); }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        int type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a compound, not type " + type);
        in.readUTF();
        return (CompoundTag) readValue(in, 10, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        writeValue(out, tag);
    }

    private static Object readValue(DataInput in, int type, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deeply");
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { byte[] a = new byte[length(in)]; in.readFully(a); return a; }
            case 8: return in.readUTF();
            case 9: {
                int elem = in.readByte(), n = length(in);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(asTag(readValue(in, elem, depth + 1)));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.values.put(key, readValue(in, t, depth + 1));
                }
                return tag;
            }
            case 11: { int[] a = new int[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }

    private static Tag asTag(Object v) {
        return v instanceof Tag t ? t : v instanceof String s ? StringTag.m_129297_(s) : PrimitiveTag.wrap(v);
    }

    private static void writeValue(DataOutput out, Object v) throws IOException {
        if (v instanceof PrimitiveTag p) v = p.value;
        if (v instanceof Boolean b) v = (byte) (b ? 1 : 0);
        if (v instanceof Byte b) out.writeByte(b);
        else if (v instanceof Short s) out.writeShort(s);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Long l) out.writeLong(l);
        else if (v instanceof Float f) out.writeFloat(f);
        else if (v instanceof Double d) out.writeDouble(d);
        else if (v instanceof byte[] a) { out.writeInt(a.length); out.write(a); }
        else if (v instanceof String || v instanceof StringTag) out.writeUTF(v.toString());
        else if (v instanceof ListTag list) {
            int elem = list.elementType();
            out.writeByte(elem);
            out.writeInt(list.size());
            for (Tag t : list) {
                // This stub's lists accept mixed tags, so they are caught only here at write time
                // rather than when added, as Minecraft's ListTag does.
                if (CompoundTag.typeId(t) != elem) throw new IOException("Mixed element types in an NBT list");
                writeValue(out, t);
            }
        } else if (v instanceof CompoundTag c) {
            for (Map.Entry<String, Object> e : c.values.entrySet()) {
                int type = CompoundTag.typeId(e.getValue());
                if (type == 0) throw new IOException("Cannot write " + e.getValue() + " under " + e.getKey());
                out.writeByte(type);
                out.writeUTF(e.getKey());
                writeValue(out, e.getValue());
            }
            out.writeByte(0);
        } else if (v instanceof int[] a) { out.writeInt(a.length); for (int i : a) out.writeInt(i); }
        else if (v instanceof LongArrayTag t) { out.writeInt(t.values.length); for (long l : t.values) out.writeLong(l); }
        else throw new IOException("Cannot write NBT value " + v);
    }
}
