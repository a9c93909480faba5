// Stand-in for Forge: not the game.
package net.minecraftforge.common;

import java.util.regex.*;
import net.minecraft.event.ClickEvent;
import net.minecraft.util.*;

public class ForgeHooks {
  /**
   * Only http(s) links; the game also links bare domains.
   */
  private static final Pattern URL = Pattern.compile("(?i)https?://\\S+");

  /** Each http(s) link becomes a sibling that opens it when clicked. */
  public static IChatComponent newChatWithLinks(String text) {
    IChatComponent root = new ChatComponentText("");
    Matcher m = URL.matcher(text);
    int last = 0;
    while (m.find()) {
      if (m.start() > last) root.func_150258_a(text.substring(last, m.start()));
      IChatComponent link = new ChatComponentText(m.group());
      link.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL, m.group()));
      root.func_150257_a(link);
      last = m.end();
    }
    if (last < text.length()) root.func_150258_a(text.substring(last));
    return root;
  }
}
