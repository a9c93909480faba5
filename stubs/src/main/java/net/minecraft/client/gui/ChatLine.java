// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.gui;

import net.minecraft.util.IChatComponent;

public class ChatLine {
  private final int tick, id;
  private final IChatComponent line;

  public ChatLine(int updateCounter, IChatComponent line, int id) {
    tick = updateCounter;
    this.line = line;
    this.id = id;
  }

  public IChatComponent func_151461_a() { return line; }
  public int func_74540_b() { return tick; }
  public int func_74539_c() { return id; }
}
