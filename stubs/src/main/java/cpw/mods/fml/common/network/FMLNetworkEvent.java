// Stand-in for FML: not the game.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
  public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
  }
}
