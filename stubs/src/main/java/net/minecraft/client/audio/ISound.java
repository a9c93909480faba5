// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.audio;

public interface ISound {
  net.minecraft.util.ResourceLocation func_147650_b();
}
