// Stand-in for the game: not the game.
package net.minecraft.util;

import com.google.gson.*;
import java.util.*;
import net.minecraft.event.*;

public interface IChatComponent extends Iterable<IChatComponent> {
  List func_150253_a();
  IChatComponent func_150257_a(IChatComponent sibling);
  IChatComponent func_150255_a(ChatStyle style);
  IChatComponent func_150258_a(String text);
  ChatStyle func_150256_b();
  String func_150260_c();
  String func_150254_d();
  String func_150261_e();
  IChatComponent func_150259_f();

  /** The game's chat JSON: a string, or text, the style's own fields and "extra" siblings. */
  class Serializer {
    private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    public static String func_150696_a(IChatComponent c) { return toJson(c).toString(); }

    public static IChatComponent func_150699_a(String json) { return fromJson(new JsonParser().parse(json)); }

    private static JsonElement toJson(IChatComponent c) {
      ChatStyle s = c.func_150256_b();
      if (s.func_150229_g() && c.func_150253_a().isEmpty()) return new JsonPrimitive(c.func_150261_e());
      JsonObject o = new JsonObject();
      o.addProperty("text", c.func_150261_e());
      if (s.color != null) o.addProperty("color", s.color.func_96297_d());
      for (int i = 0; i < 5; i++) if (s.flags[i] != null) o.addProperty(FLAGS[i], s.flags[i]);
      if (s.click != null) o.add("clickEvent", event(s.click.field_150671_a, new JsonPrimitive(s.click.field_150670_b)));
      if (s.hover != null) o.add("hoverEvent", event(s.hover.field_150704_a, toJson(s.hover.field_150703_b)));
      JsonArray extra = new JsonArray();
      for (Object x : c.func_150253_a()) extra.add(toJson((IChatComponent) x));
      if (extra.size() > 0) o.add("extra", extra);
      return o;
    }

    private static JsonObject event(Enum<?> action, JsonElement value) {
      JsonObject o = new JsonObject();
      o.addProperty("action", action.name().toLowerCase(Locale.ROOT));
      o.add("value", value);
      return o;
    }

    private static IChatComponent fromJson(JsonElement e) {
      // A JSON array throws here; Minecraft reads its first element with the rest appended.
      if (e.isJsonPrimitive()) return new ChatComponentText(e.getAsString());
      JsonObject o = e.getAsJsonObject();
      // No text gives empty text here; Minecraft reads translate and with, or else throws.
      ChatComponentText c = new ChatComponentText(o.has("text") ? o.get("text").getAsString() : "");
      ChatStyle s = c.func_150256_b();
      if (o.has("color")) s.color = EnumChatFormatting.func_96300_b(o.get("color").getAsString());
      for (int i = 0; i < 5; i++) if (o.has(FLAGS[i])) s.flags[i] = o.get(FLAGS[i]).getAsBoolean();
      JsonObject ev = o.getAsJsonObject("clickEvent");
      // An unknown action throws here; Minecraft drops the event, and drops open_file clicks too.
      if (ev != null) s.click = new ClickEvent(ClickEvent.Action.valueOf(action(ev)), ev.get("value").getAsString());
      ev = o.getAsJsonObject("hoverEvent");
      if (ev != null) s.hover = new HoverEvent(HoverEvent.Action.valueOf(action(ev)), fromJson(ev.get("value")));
      if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.func_150257_a(fromJson(x));
      return c;
    }

    private static String action(JsonObject ev) { return ev.get("action").getAsString().toUpperCase(Locale.ROOT); }
  }
}
