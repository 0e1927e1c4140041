// Stand-in for Minecraft's FriendlyByteBuf (not the real library): a packet buffer; bytes are appended and read back in order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readerIndex;

    /** Stand-in constructor: an empty buffer. */
    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf writeByte(int value) {
        written.write(value);
        return this;
    }

    public byte readByte() {
        if (readableBytes() <= 0) {
            throw new IndexOutOfBoundsException("No readable bytes left");
        }
        return written.toByteArray()[readerIndex++];
    }

    public int readableBytes() {
        return written.size() - readerIndex;
    }
}
