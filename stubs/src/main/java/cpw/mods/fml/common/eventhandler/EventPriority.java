// Stand-in for FML: not the game.
package cpw.mods.fml.common.eventhandler;

public enum EventPriority {
  HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
