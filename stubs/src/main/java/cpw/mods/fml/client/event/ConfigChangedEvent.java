// Stand-in for FML: not the game.
package cpw.mods.fml.client.event;

/**
 * Lacks FML's configID and isWorldRunning fields.
 */
public class ConfigChangedEvent extends cpw.mods.fml.common.eventhandler.Event {
  public final String modID;

  public ConfigChangedEvent(String modID) { this.modID = modID; }

  public static class OnConfigChangedEvent extends ConfigChangedEvent {
    public OnConfigChangedEvent(String modID) { super(modID); }
  }
}
