// Stand-in for Forge (Minecraft 1.7.10): not the game.
package net.minecraftforge.common.config;

public class Property {
  final char type;
  final String name;
  String value, defaultValue, comment, languageKey;
  String[] values;

  Property(String name, String value, String[] values, char type) {
    this.name = languageKey = name;
    this.value = defaultValue = value;
    this.values = values;
    this.type = type;
  }

  public String getName() { return name; }
  public String getString() { return value; }
  public String[] getStringList() { return values; }
  public boolean getBoolean() { return value.matches("(?i)true|false") ? value.equalsIgnoreCase("true") : Boolean.parseBoolean(defaultValue); }
  public void setLanguageKey(String key) { languageKey = key; }
  /**
   * Ignores the list in this stub, unlike Forge, which keeps it as the property's valid values.
   */
  public void setValidValues(String[] valid) {}
  public void set(String v) { value = v; }
  public void set(String[] vs) { values = vs.clone(); }

  public int getInt() {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return Integer.parseInt(defaultValue);
    }
  }
}
