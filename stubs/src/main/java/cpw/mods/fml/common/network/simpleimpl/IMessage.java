// Stand-in for FML: not the game.
package cpw.mods.fml.common.network.simpleimpl;

import io.netty.buffer.ByteBuf;

public interface IMessage {
  void fromBytes(ByteBuf buf);
  void toBytes(ByteBuf buf);
}
