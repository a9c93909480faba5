// Stand-in for the game: not the game.
package net.minecraft.command;

import java.util.*;
import net.minecraft.util.*;

public class CommandHandler implements ICommandManager {
  private final Map<String, ICommand> commands = new HashMap<>(); // by name and alias

  /** An alias never takes another command's own name. */
  public ICommand func_71560_a(ICommand command) {
    commands.put(command.func_71517_b(), command);
    if (command.func_71514_a() != null) for (Object alias : command.func_71514_a()) {
      ICommand old = commands.get(alias.toString());
      if (old == null || !old.func_71517_b().equals(alias)) commands.put(alias.toString(), command);
    }
    return command;
  }

  /** "/name args…"; 1 when the command ran. */
  public int func_71556_a(ICommandSender sender, String line) {
    String[] words = line.trim().replaceFirst("^/", "").split(" ");
    ICommand command = commands.get(words[0]);
    String error = command == null ? "Unknown command. Try /help for a list of commands"
      : !command.func_71519_b(sender) ? "You do not have permission to use this command." : null;
    // Posts no CommandEvent and lets a command's exceptions escape; the game catches them.
    if (error == null) command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
    else sender.func_145747_a(new ChatComponentText(error).func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)));
    return error == null ? 1 : 0;
  }
}
