// Stand-in for Minecraft 1.7.10: not the game. Typing goes at the end.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
  private final FontRenderer font;
  public int field_146209_f, field_146210_g, field_146218_h, field_146219_i;
  private String text = "";
  private int max = 32;
  private boolean focused;

  public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
    this.font = font;
    field_146209_f = x;
    field_146210_g = y;
    field_146218_h = width;
    field_146219_i = height;
  }

  /**
   * No copy, paste, cursor moves or delete key here, unlike the game.
   */
  public boolean func_146201_a(char c, int key) {
    if (focused && key == 14) func_146180_a(text.substring(0, Math.max(0, text.length() - 1)));
    else if (focused && c >= ' ' && c != 127 && c != '\u00a7') func_146180_a(text + c);
    return focused;
  }

  public void func_146192_a(int x, int y, int button) {
    focused = x >= field_146209_f && x < field_146209_f + field_146218_h && y >= field_146210_g && y < field_146210_g + field_146219_i;
  }

  public void func_146180_a(String s) { text = s.length() > max ? s.substring(0, max) : s; }
  public String func_146179_b() { return text; }
  public void func_146195_b(boolean b) { focused = b; }
  public void func_146203_f(int n) { max = n; }
  /**
   * No background or border drawn, unlike the game's default.
   */
  public void func_146194_f() { font.func_78261_a(font.func_78262_a(text + (focused ? "_" : ""), field_146218_h, true), field_146209_f, field_146210_g, 0xE0E0E0); }
}
