// Stand-in for the game: not the game.
package net.minecraft.command;

/**
 * Registers none of the game's commands.
 */
public class ServerCommandManager extends CommandHandler {
}
