// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
  public Minecraft field_146297_k;
  public int field_146294_l, field_146295_m;
  public FontRenderer field_146289_q;

  public void func_146280_a(Minecraft mc, int width, int height) {
    field_146289_q = (field_146297_k = mc).field_71466_p;
    field_146294_l = width;
    field_146295_m = height;
    func_73866_w_();
  }

  public void func_73866_w_() {}
  public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}
  public void func_73876_c() {}
  public void func_146281_b() {}
  /**
   * Empty here; the game's version passes clicks on to mouseClicked.
   */
  public void func_146274_d() {}
  public void func_73864_a(int mouseX, int mouseY, int button) {}

  /** drawHoveringText: the lines in a dark box beside the mouse. */
  protected void func_146283_a(List lines, int x, int y) {
    int width = 0;
    for (Object line : lines) width = Math.max(width, field_146289_q.func_78256_a((String) line));
    x += 12;
    y -= 12;
    // A flat box here, not the game's bordered one kept on screen.
    Gui.func_73734_a(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xFF100010);
    for (Object line : lines) {
      field_146289_q.func_78261_a((String) line, x, y, -1);
      y += 10;
    }
  }

  public void func_73869_a(char c, int key) { if (key == 1) field_146297_k.func_147108_a(null); }
}
