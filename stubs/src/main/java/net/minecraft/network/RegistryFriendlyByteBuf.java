// Stand-in for the host: a network buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf {
	private final ByteBuf buf;

	public RegistryFriendlyByteBuf(ByteBuf buf) {
		this.buf = buf;
	}

	public void writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		// Reads any number of bytes, where the game throws after five.
		for (int shift = 0; ; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
	}

	public void writeLong(long value) {
		buf.writeLong(value);
	}

	public long readLong() {
		return buf.readLong();
	}

	public void writeByte(int value) {
		buf.writeByte(value);
	}

	public byte readByte() {
		return buf.readByte();
	}
}
