// Stand-in for the game: not the game.
package net.minecraft.event;

import net.minecraft.util.IChatComponent;

public class HoverEvent {
  public enum Action { SHOW_TEXT, SHOW_ACHIEVEMENT, SHOW_ITEM }

  public final Action field_150704_a;
  public final IChatComponent field_150703_b;

  public HoverEvent(Action action, IChatComponent value) { field_150704_a = action; field_150703_b = value; }
}
