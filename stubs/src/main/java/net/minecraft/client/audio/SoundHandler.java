// Stand-in for Minecraft 1.7.10: not the game. Records instead of playing.
package net.minecraft.client.audio;

import java.util.*;

public class SoundHandler {
  /** Stand-in only: the resource paths played, in order. */
  public final List<String> played = new ArrayList<>();

  public void func_147682_a(ISound sound) { played.add(sound.func_147650_b().func_110623_a()); }
}
