// Stand-in for the game: not the game.
package net.minecraft.network;

import io.netty.buffer.*;
import java.nio.ByteOrder;

/** Wraps a buffer (same bytes and indices): its little-endian view swapped back, i.e. big-endian. */
public class PacketBuffer extends SwappedByteBuf {
  public PacketBuffer(ByteBuf buf) { super(buf.order(ByteOrder.LITTLE_ENDIAN)); }

  /** VarInt: 7 bits a byte, low first, the high bit set while more follow. */
  public int func_150792_a() {
    int value = 0;
    for (int i = 0; i < 5; i++) {
      byte b = readByte();
      value |= (b & 0x7F) << (7 * i);
      if (b >= 0) return value;
    }
    throw new RuntimeException("VarInt too big");
  }

  public void func_150787_b(int value) {
    for (; (value & ~0x7F) != 0; value >>>= 7) writeByte(value & 0x7F | 0x80);
    writeByte(value);
  }
}
