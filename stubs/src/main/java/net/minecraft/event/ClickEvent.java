// Stand-in for the game: not the game.
package net.minecraft.event;

public class ClickEvent {
  public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND }

  public final Action field_150671_a;
  public final String field_150670_b;

  public ClickEvent(Action action, String value) { field_150671_a = action; field_150670_b = value; }
  public Action func_150669_a() { return field_150671_a; }
  public String func_150668_b() { return field_150670_b; }
}
