// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.event.ClickEvent;
import net.minecraft.util.IChatComponent;
import org.lwjgl.input.*;

public class GuiChat extends GuiScreen {
  public GuiTextField field_146415_a;
  public String field_146409_v = "";
  private int historyAt;
  private String typed = "";

  public GuiChat() {}
  public GuiChat(String text) { field_146409_v = text; }

  private GuiNewChat chat() { return field_146297_k.field_71456_v.func_146158_b(); }

  public void func_73866_w_() {
    historyAt = chat().func_146238_c().size();
    field_146415_a = new GuiTextField(field_146289_q, 4, field_146295_m - 12, field_146294_l - 4, 12);
    field_146415_a.func_146203_f(100);
    field_146415_a.func_146195_b(true);
    field_146415_a.func_146180_a(field_146409_v);
  }

  public void func_146281_b() { chat().func_146240_d(); }

  /**
   * No tab completion or page up and down scrolling here, unlike the game.
   */
  public void func_73869_a(char c, int key) {
    String s = field_146415_a.func_146179_b().trim();
    if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
      if (!s.isEmpty()) func_146403_a(s);
      field_146297_k.func_147108_a(null);
    } else if (key == Keyboard.KEY_UP || key == Keyboard.KEY_DOWN) func_146402_a(key == Keyboard.KEY_UP ? -1 : 1);
    else if (key == Keyboard.KEY_ESCAPE) super.func_73869_a(c, key);
    else field_146415_a.func_146201_a(c, key);
  }

  public void func_146403_a(String s) {
    chat().func_146239_a(s);
    field_146297_k.field_71439_g.func_71165_d(s);
  }

  public void func_146402_a(int step) {
    List<String> sent = chat().func_146238_c();
    int i = Math.max(0, Math.min(sent.size(), historyAt + step));
    if (historyAt == sent.size()) typed = field_146415_a.func_146179_b();
    if (i != historyAt) field_146415_a.func_146180_a(i == sent.size() ? typed : sent.get(i));
    historyAt = i;
  }

  /** A left click on a chat component runs its click event (OPEN_URL: recorded). */
  public void func_73864_a(int x, int y, int button) {
    IChatComponent part = button == 0 ? chat().func_146236_a(Mouse.getX(), Mouse.getY()) : null;
    ClickEvent e = part == null ? null : part.func_150256_b().func_150235_h();
    ClickEvent.Action a = e == null ? null : e.func_150669_a();
    if (a == ClickEvent.Action.OPEN_URL) field_146297_k.openedUrls.add(e.func_150668_b());
    if (a == ClickEvent.Action.SUGGEST_COMMAND) field_146415_a.func_146180_a(e.func_150668_b());
    if (a == ClickEvent.Action.RUN_COMMAND) func_146403_a(e.func_150668_b());
  }

  /**
   * Always seven rows a notch; the game scrolls one while shift is held.
   */
  public void func_146274_d() { if (Mouse.getEventDWheel() != 0) chat().func_146229_b(Integer.signum(Mouse.getEventDWheel()) * 7); }

  /**
   * No hover text is shown for chat components here, unlike the game.
   */
  public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    func_73734_a(2, field_146295_m - 14, field_146294_l - 2, field_146295_m - 2, 0x80000000);
    field_146415_a.func_146194_f();
  }
}
