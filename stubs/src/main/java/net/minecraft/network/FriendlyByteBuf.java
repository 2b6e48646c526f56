// Stand-in for Minecraft's FriendlyByteBuf: typed reads and writes over a Netty buffer (messages and extended-menu data).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf writeBoolean(boolean b) { source.writeBoolean(b); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int b) { source.writeByte(b); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeInt(int i) { source.writeInt(i); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long l) { source.writeLong(l); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeDouble(double d) { source.writeDouble(d); return this; }
    public double readDouble() { return source.readDouble(); }
    public float readFloat() { return source.readFloat(); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /**
     * Keeps reading continuation bytes with no limit; Minecraft throws once a VarInt runs past
     * five bytes.
     */
    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * No length limit here; Minecraft rejects strings over 32767 characters.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
}
