// Stand-in for LWJGL: not the game.
package org.lwjgl.input;

public class Keyboard {
  public static final int KEY_ESCAPE = 1, KEY_BACK = 14, KEY_TAB = 15, KEY_RETURN = 28, KEY_NUMPADENTER = 156,
      KEY_UP = 200, KEY_DOWN = 208;
}
