// Stand-in for the game: not the game.
package net.minecraft.util;

import java.util.*;

public abstract class ChatComponentStyle implements IChatComponent {
  protected List field_150264_a = new ArrayList();
  private ChatStyle style;

  public List func_150253_a() { return field_150264_a; }

  public IChatComponent func_150257_a(IChatComponent sibling) {
    sibling.func_150256_b().func_150221_a(func_150256_b());
    field_150264_a.add(sibling);
    return this;
  }

  public IChatComponent func_150258_a(String text) { return func_150257_a(new ChatComponentText(text)); }

  public IChatComponent func_150255_a(ChatStyle style) {
    this.style = style;
    for (Object c : field_150264_a) ((IChatComponent) c).func_150256_b().func_150221_a(style);
    return this;
  }

  public ChatStyle func_150256_b() {
    if (style == null) func_150255_a(new ChatStyle());
    return style;
  }

  /** This component, then each sibling's tree in order. */
  public Iterator<IChatComponent> iterator() {
    // Yields the components themselves; Minecraft yields copies of the siblings' trees with their
    // styles flattened.
    List<IChatComponent> all = new ArrayList<>(Collections.singleton(this));
    for (Object c : field_150264_a) for (IChatComponent x : (IChatComponent) c) all.add(x);
    return all.iterator();
  }

  public String func_150260_c() {
    StringBuilder b = new StringBuilder();
    for (IChatComponent c : this) b.append(c.func_150261_e());
    return b.toString();
  }

  public String func_150254_d() {
    StringBuilder b = new StringBuilder();
    for (IChatComponent c : this) b.append(c.func_150256_b().func_150218_j()).append(c.func_150261_e()).append("§r");
    return b.toString();
  }
}
