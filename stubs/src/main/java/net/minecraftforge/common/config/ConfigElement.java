// Stand-in for Forge (Minecraft 1.7.10): not the game.
package net.minecraftforge.common.config;

import cpw.mods.fml.client.config.IConfigElement;
import java.util.*;

public class ConfigElement<T> implements IConfigElement<T> {
  private final ConfigCategory category;
  private final Property prop;

  public ConfigElement(ConfigCategory category) { this(category, null); }

  private ConfigElement(ConfigCategory category, Property prop) {
    this.category = category;
    this.prop = prop;
  }

  public String getLanguageKey() { return prop != null ? prop.languageKey : category.languageKey; }

  /**
   * Lists only the category's properties; Forge also lists its child categories.
   */
  public List<IConfigElement> getChildElements() {
    List<IConfigElement> out = new ArrayList<>();
    for (Property p : category.values()) out.add(new ConfigElement<T>(null, p));
    return out;
  }

  public Object get() { return prop.values == null ? prop.value : String.join(",", prop.values); }

  public void set(T value) {
    if (prop.values == null) prop.set("" + value);
    else prop.set(("" + value).isEmpty() ? new String[0] : ("" + value).split(" *, *"));
  }
}
