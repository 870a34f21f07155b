// Stand-in for Minecraft's ByteBufCodecs: stream codecs that really write and read bytes on a netty ByteBuf.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.IntFunction;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ByteBufCodecs {
    /** Variable-length int: 7 bits per byte, low bits first, high bit set while more bytes follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int i = 0; i < 5; i++) {
                byte b = buf.readByte();
                value |= (b & 0x7F) << (7 * i);
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IllegalStateException("VarInt too big");
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    /** UTF-8 bytes prefixed by their count as a VarInt. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            int length = VAR_INT.decode(buf);
            if (length < 0 || length > buf.readableBytes()) {
                throw new IllegalStateException("Bad string length " + length + " with " + buf.readableBytes() + " bytes left");
            }
            String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
            buf.skipBytes(length);
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {
    }

    /** A VarInt count followed by each element; decoding fills a collection made by factory(count). */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory,
            StreamCodec<? super B, V> elementCodec) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buf) {
                int count = VAR_INT.decode(buf);
                C result = factory.apply(count);
                for (int i = 0; i < count; i++) {
                    result.add(elementCodec.decode(buf));
                }
                return result;
            }

            @Override
            public void encode(B buf, C value) {
                VAR_INT.encode(buf, value.size());
                for (V element : value) {
                    elementCodec.encode(buf, element);
                }
            }
        };
    }

    /** Sends the value as the binary NBT tag the codec turns it into with NbtOps. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return new StreamCodec<>() {
            @Override
            public T decode(ByteBuf buf) {
                // Unlike the game, which reads network NBT under a size and nesting quota, no
                // limit is applied here.
                Tag tag = readPayload(buf, buf.readByte());
                return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
            }

            @Override
            public void encode(ByteBuf buf, T value) {
                Tag tag = codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
                buf.writeByte(tag.getId());
                writePayload(buf, tag);
            }
        };
    }

    private static void writePayload(ByteBuf buf, Tag tag) {
        switch (tag) {
            case ByteTag t -> buf.writeByte(t.value());
            case IntTag t -> buf.writeInt(t.value());
            case FloatTag t -> buf.writeFloat(t.value());
            // Strings use the VarInt-prefixed UTF-8 of STRING_UTF8, whereas the game's binary NBT
            // writes them with a two-byte length in modified UTF-8, so these bytes differ from the
            // game's.
            case StringTag t -> STRING_UTF8.encode(buf, t.value());
            case IntArrayTag t -> {
                buf.writeInt(t.getAsIntArray().length);
                for (int v : t.getAsIntArray()) {
                    buf.writeInt(v);
                }
            }
            case ListTag t -> {
                buf.writeByte(t.isEmpty() ? 0 : t.get(0).getId());
                buf.writeInt(t.size());
                for (Tag element : t) {
                    writePayload(buf, element);
                }
            }
            case CompoundTag t -> {
                for (String name : t.getAllKeys()) {
                    Tag value = t.get(name);
                    buf.writeByte(value.getId());
                    STRING_UTF8.encode(buf, name);
                    writePayload(buf, value);
                }
                buf.writeByte(0);
            }
            default -> throw new IllegalArgumentException("Cannot write tag " + tag);
        }
    }

    private static Tag readPayload(ByteBuf buf, byte type) {
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(buf.readByte());
            case Tag.TAG_INT:
                return new IntTag(buf.readInt());
            case Tag.TAG_FLOAT:
                return new FloatTag(buf.readFloat());
            case Tag.TAG_STRING:
                return new StringTag(STRING_UTF8.decode(buf));
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[buf.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = buf.readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte elementType = buf.readByte();
                int size = buf.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(buf, elementType));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = buf.readByte(); t != 0; t = buf.readByte()) {
                    String name = STRING_UTF8.decode(buf);
                    compound.put(name, readPayload(buf, t));
                }
                return compound;
            }
            // Only these seven tag types exist here; the game's NBT also has short, long, double,
            // byte array and long array tags.
            default:
                throw new IllegalStateException("Unknown NBT tag type " + type);
        }
    }
}
