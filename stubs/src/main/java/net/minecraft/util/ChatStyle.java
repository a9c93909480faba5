// Stand-in for the game: not the game.
package net.minecraft.util;

import net.minecraft.event.*;

/** Unset values (null) come from the parent style. */
public class ChatStyle {
  ChatStyle parent;
  EnumChatFormatting color;
  Boolean[] flags = new Boolean[5]; // codes l o n m k
  ClickEvent click;
  HoverEvent hover;

  private boolean flag(int i) { return flags[i] != null ? flags[i] : parent != null && parent.flag(i); }
  private ChatStyle flag(int i, Boolean v) { flags[i] = v; return this; }
  public ChatStyle func_150227_a(Boolean v) { return flag(0, v); }
  public boolean func_150223_b() { return flag(0); }
  public ChatStyle func_150217_b(Boolean v) { return flag(1, v); }
  public ChatStyle func_150228_d(Boolean v) { return flag(2, v); }
  public ChatStyle func_150225_c(Boolean v) { return flag(3, v); }
  public ChatStyle func_150237_e(Boolean v) { return flag(4, v); }
  public ChatStyle func_150238_a(EnumChatFormatting c) { color = c; return this; }
  public ChatStyle func_150241_a(ClickEvent e) { click = e; return this; }
  public ChatStyle func_150209_a(HoverEvent e) { hover = e; return this; }
  public ChatStyle func_150221_a(ChatStyle p) { parent = p; return this; }
  public EnumChatFormatting func_150215_a() { return color != null || parent == null ? color : parent.func_150215_a(); }
  public ClickEvent func_150235_h() { return click != null || parent == null ? click : parent.func_150235_h(); }
  public HoverEvent func_150210_i() { return hover != null || parent == null ? hover : parent.func_150210_i(); }

  public boolean func_150229_g() {
    for (Boolean f : flags) if (f != null) return false;
    return color == null && click == null && hover == null;
  }

  public String func_150218_j() {
    if (func_150229_g()) return parent != null ? parent.func_150218_j() : "";
    StringBuilder b = new StringBuilder(func_150215_a() == null ? "" : func_150215_a().toString());
    for (int i = 0; i < 5; i++) if (flag(i)) b.append('§').append("lonmk".charAt(i));
    return b.toString();
  }

  public ChatStyle func_150232_l() {
    ChatStyle s = new ChatStyle().func_150221_a(parent).func_150238_a(color).func_150241_a(click).func_150209_a(hover);
    s.flags = flags.clone();
    return s;
  }
}
