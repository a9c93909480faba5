// Stand-in for the game: not the game.
package net.minecraft.command;

import java.util.*;

public abstract class CommandBase implements ICommand {
  public int func_82362_a() { return 4; }
  public List func_71514_a() { return null; }
  public boolean func_71519_b(ICommandSender sender) { return sender.func_70003_b(func_82362_a(), func_71517_b()); }
  public List func_71516_a(ICommandSender sender, String[] args) { return null; }
  public boolean func_82358_a(String[] args, int index) { return false; }
  public int compareTo(Object o) { return func_71517_b().compareTo(((ICommand) o).func_71517_b()); }

  public static List func_71531_a(String[] args, Iterable options) {
    String last = args.length == 0 ? "" : args[args.length - 1];
    List<String> out = new ArrayList<>();
    for (Object o : options) if (o.toString().regionMatches(true, 0, last, 0, last.length())) out.add(o.toString());
    return out;
  }
}
