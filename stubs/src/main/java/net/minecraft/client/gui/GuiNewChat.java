// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.*;
import org.lwjgl.opengl.GL11;

public class GuiNewChat extends Gui {
  /** Stand-in only: told of every line that reaches a chat. */
  public static java.util.function.BiConsumer<GuiNewChat, IChatComponent> lineListener;
  private final Minecraft mc;
  private final GameSettings gs;
  public final List<String> field_146248_g = new ArrayList<>();
  public final List<ChatLine> field_146252_h = new ArrayList<>(), field_146253_i = new ArrayList<>();
  private final List<ChatLine> lines = field_146252_h, rows = field_146253_i;
  public int field_146250_j;
  public boolean field_146251_k;

  public GuiNewChat(Minecraft mc) { gs = (this.mc = mc).field_71474_y; }

  public void func_146230_a(int tick) {
    if (gs.field_74343_n == EntityPlayer.EnumChatVisibility.HIDDEN) return;
    GL11.glPushMatrix();
    GL11.glTranslatef(2, 20, 0);
    GL11.glScalef(func_146244_h(), func_146244_h(), 1);
    for (int k = 0; k < func_146232_i() && k + field_146250_j < rows.size(); k++) {
      ChatLine line = rows.get(k + field_146250_j);
      double fade = func_146241_e() ? 1 : Math.max(0, Math.min(1, 10 - (tick - line.func_74540_b()) / 20.0));
      int a = (int) (255 * fade * fade * (gs.field_74357_r * 0.9f + 0.1f));
      if (a <= 3) continue;
      func_73734_a(0, -k * 9 - 9, MathHelper.func_76123_f(func_146228_f() / func_146244_h()) + 4, -k * 9, a / 2 << 24);
      mc.field_71466_p.func_78261_a(line.func_151461_a().func_150254_d(), 0, -k * 9 - 8, 0xFFFFFF | a << 24);
    }
    // No scrollbar is drawn here, unlike the game while the chat is open.
    GL11.glPopMatrix();
  }

  public void func_146231_a() { rows.clear(); lines.clear(); field_146248_g.clear(); }
  public void func_146227_a(IChatComponent c) { func_146234_a(c, 0); }
  public void func_146234_a(IChatComponent c, int id) { func_146237_a(c, id, mc.field_71456_v.func_73834_c(), false); }

  /** Rows as wide as the chat, broken at spaces, newest first; a non-zero id replaces that id's line. */
  public void func_146237_a(IChatComponent c, int id, int tick, boolean refresh) {
    rows.removeIf(l -> id != 0 && l.func_74539_c() == id);
    lines.removeIf(l -> id != 0 && !refresh && l.func_74539_c() == id);
    FontRenderer font = mc.field_71466_p;
    int max = MathHelper.func_76141_d(func_146228_f() / func_146244_h()), used = 0;
    IChatComponent row = new ChatComponentText("");
    for (IChatComponent part : c) {
      ChatStyle st = part.func_150256_b();
      String s = st.func_150218_j() + part.func_150261_e();
      if (!gs.field_74344_o) s = EnumChatFormatting.func_110646_a(s);
      while (true) {
        String head = font.func_78269_a(s, max - used);
        int cut = head.equals(s) ? s.length() : head.lastIndexOf(' ') + 1;
        head = head.substring(0, cut > 0 || used > 0 ? cut : head.length());
        row.func_150257_a(new ChatComponentText(head).func_150255_a(new ChatStyle().func_150241_a(st.func_150235_h()).func_150209_a(st.func_150210_i())));
        used += font.func_78256_a(head);
        if (head.equals(s)) break;
        addRow(row, tick, id);
        row = new ChatComponentText("");
        used = 0;
        s = FontRenderer.formats(head) + s.substring(head.length()).replaceFirst("^ +", "");
      }
    }
    addRow(row, tick, id);
    if (refresh) return;
    lines.add(0, new ChatLine(tick, c, id));
    if (lines.size() > 100) lines.remove(100);
    if (lineListener != null) lineListener.accept(this, c);
  }

  private void addRow(IChatComponent row, int tick, int id) {
    if (func_146241_e() && field_146250_j > 0 && (field_146251_k = true)) func_146229_b(1);
    rows.add(0, new ChatLine(tick, row, id));
    if (rows.size() > 100) rows.remove(100);
  }

  public void func_146245_b() {
    rows.clear();
    func_146240_d();
    for (int i = lines.size() - 1; i >= 0; i--) {
      ChatLine l = lines.get(i);
      func_146237_a(l.func_151461_a(), l.func_74539_c(), l.func_74540_b(), true);
    }
  }

  public List<String> func_146238_c() { return field_146248_g; }
  public void func_146239_a(String s) { if (field_146248_g.isEmpty() || !field_146248_g.get(field_146248_g.size() - 1).equals(s)) field_146248_g.add(s); }
  public void func_146240_d() { field_146250_j = 0; field_146251_k = false; }

  public void func_146229_b(int n) {
    field_146250_j = Math.min(field_146250_j + n, rows.size() - func_146232_i());
    if (field_146250_j <= 0) func_146240_d();
  }

  /** The text part under the mouse (window pixels, origin bottom-left) while the chat is open. */
  public IChatComponent func_146236_a(int mouseX, int mouseY) {
    int f = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e(), w = 0;
    int x = MathHelper.func_76141_d((mouseX / f - 3) / func_146244_h()), y = MathHelper.func_76141_d((mouseY / f - 27) / func_146244_h());
    if (!func_146241_e() || x < 0 || y < 0 || y / 9 >= func_146232_i() || y / 9 + field_146250_j >= rows.size()) return null;
    for (IChatComponent part : rows.get(y / 9 + field_146250_j).func_151461_a())
      if (part instanceof ChatComponentText && (w += mc.field_71466_p.func_78256_a(((ChatComponentText) part).func_150265_g())) > x) return part;
    return null;
  }

  public boolean func_146241_e() { return mc.field_71462_r instanceof GuiChat; }
  public int func_146228_f() { return func_146233_a(gs.field_96692_F); }
  /**
   * Fixed at 180 or 90 here; the game derives these from its focused and unfocused chat height
   * settings.
   */
  public int func_146246_g() { return func_146241_e() ? 180 : 90; }
  public float func_146244_h() { return gs.field_96691_E; }
  public int func_146232_i() { return func_146246_g() / 9; }
  public static int func_146233_a(float setting) { return MathHelper.func_76141_d(setting * 280 + 40); }
}
