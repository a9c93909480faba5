// Stand-in for LWJGL: not the game.
package org.lwjgl.input;

public class Mouse {
  private static int x, y, wheel;

  /** Stand-in only: the pointer in window pixels, origin bottom-left. */
  public static void setPosition(int px, int py) { x = px; y = py; }
  /** Stand-in only: the next mouse event (the stand-in reads its wheel only). */
  public static void setEvent(int button, boolean state, int dWheel) { wheel = dWheel; }
  public static int getX() { return x; }
  public static int getY() { return y; }
  public static int getEventDWheel() { return wheel; }
}
