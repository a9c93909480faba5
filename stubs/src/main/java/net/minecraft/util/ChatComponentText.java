// Stand-in for the game: not the game.
package net.minecraft.util;

public class ChatComponentText extends ChatComponentStyle {
  public final String field_150267_b;

  public ChatComponentText(String text) { field_150267_b = text; }
  public String func_150265_g() { return field_150267_b; }
  public String func_150261_e() { return field_150267_b; }

  public ChatComponentText func_150259_f() {
    ChatComponentText c = new ChatComponentText(field_150267_b);
    c.func_150255_a(func_150256_b().func_150232_l());
    for (Object s : field_150264_a) c.func_150257_a(((IChatComponent) s).func_150259_f());
    return c;
  }
}
