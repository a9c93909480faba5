// Stand-in for Forge (Minecraft 1.7.10): not the game.
package net.minecraftforge.common.config;

public class ConfigCategory extends java.util.LinkedHashMap<String, Property> {
  final String name;
  String languageKey;

  ConfigCategory(String name) { this.name = languageKey = name; }
}
