// Stand-in for the game: not the game.
package net.minecraft.command;

public interface ICommandManager {
  int func_71556_a(ICommandSender sender, String command);
}
