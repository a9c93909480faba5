// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public class PositionedSoundRecord implements ISound {
  private final ResourceLocation location;

  private PositionedSoundRecord(ResourceLocation location) { this.location = location; }
  /**
   * The pitch is ignored, unlike the game.
   */
  public static PositionedSoundRecord func_147674_a(ResourceLocation location, float pitch) { return new PositionedSoundRecord(location); }
  public ResourceLocation func_147650_b() { return location; }
}
