// Stand-in for Forge (Minecraft 1.7.10): not the game. The .cfg format: "name {" … "}" categories, "# comment"
// lines, "T:key=value" (T: I integer, B boolean, S string) and "T:key <" one value a line ">" lists.
package net.minecraftforge.common.config;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

public class Configuration {
  private final File file;
  private final Map<String, ConfigCategory> categories = new TreeMap<>();
  private String saved = "";

  /**
   * Does not load; Forge's constructor reads the file at once.
   */
  public Configuration(File file) { this.file = file; }

  public ConfigCategory getCategory(String name) { return categories.computeIfAbsent(name, ConfigCategory::new); }
  public void setCategoryLanguageKey(String category, String key) { getCategory(category).languageKey = key; }
  /**
   * min and max are ignored; Forge records the range and adds it and the default to the comment.
   */
  public Property get(String category, String key, int def, String comment, int min, int max) { return get(category, key, "" + def, null, comment, 'I'); }
  public Property get(String category, String key, boolean def, String comment) { return get(category, key, "" + def, null, comment, 'B'); }
  public Property get(String category, String key, String def, String comment) { return get(category, key, def, null, comment, 'S'); }
  public Property get(String category, String key, String[] def) { return get(category, key, def, null); }
  public Property get(String category, String key, String[] def, String comment) { return get(category, key, null, def.clone(), comment, 'S'); }

  private Property get(String category, String key, String def, String[] defs, String comment, char type) {
    Property p = getCategory(category).get(key);
    if (p == null) getCategory(category).put(key, p = new Property(key, def, defs, type));
    p.defaultValue = def;
    p.comment = comment != null ? comment : p.comment;
    return p;
  }

  public boolean hasChanged() { return !text().equals(saved); }

  public void load() {
    // Categories do not nest here; Forge reads a category inside another as its child.
    ConfigCategory cat = null;
    Property list = null;
    String comment = null;
    List<String> items = new ArrayList<>();
    try {
      for (String line : file.exists() ? Files.readAllLines(file.toPath()) : items) {
        String t = line.trim(), key = t.replaceAll("^.:|\\s*<$|=.*", "");
        boolean isList = t.matches("[IBS]:[^=]+<");
        if (list != null && t.equals(">")) {
          list.values = items.toArray(new String[0]);
          list = null;
        } else if (list != null) items.add(t);
        else if (t.startsWith("#")) comment = cat == null ? null : t.substring(1).trim();
        else if (cat != null && t.matches("[IBS]:.+")) {
          Property p = new Property(key, isList ? null : t.substring(t.indexOf('=') + 1), isList ? new String[0] : null, t.charAt(0));
          // Keeps the comment read from the file; Forge skips # lines when loading and sets
          // comments only through get.
          p.comment = comment;
          comment = null;
          cat.put(key, p);
          list = isList ? p : null;
          items.clear();
        } else if (t.endsWith("{")) cat = getCategory(t.replaceAll("\\s*\\{$", ""));
        else if (t.equals("}")) cat = null;
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    saved = text();
  }

  public void save() {
    try {
      file.getAbsoluteFile().getParentFile().mkdirs();
      Files.write(file.toPath(), (saved = text()).getBytes("UTF-8"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private String text() {
    StringBuilder b = new StringBuilder("# Configuration file\n\n");
    for (ConfigCategory cat : categories.values()) {
      b.append(cat.name).append(" {\n");
      String gap = "";
      for (Property p : cat.values()) {
        b.append(gap);
        gap = "\n";
        if (p.comment != null) b.append("    # ").append(p.comment).append('\n');
        b.append("    ").append(p.type).append(':').append(p.name).append(p.values == null ? "=" + p.value : " <\n");
        for (String v : p.values == null ? new String[0] : p.values) b.append("        ").append(v).append('\n');
        b.append(p.values == null ? "\n" : "     >\n");
      }
      b.append("}\n\n");
    }
    return b.toString();
  }
}
