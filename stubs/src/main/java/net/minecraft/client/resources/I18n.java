// Stand-in for Minecraft 1.7.10: not the game.
package net.minecraft.client.resources;

import java.io.*;
import java.util.*;

/** en_US: assets/DOMAIN/lang/en_US.lang is read when a key "DOMAIN.…" is first asked for. */
public class I18n {
  private static final Properties table = new Properties();
  private static final Set<String> read = new HashSet<>();

  public static String func_135052_a(String key, Object... args) {
    String domain = key.split("\\.")[0];
    // Reads only en_US, whatever language is chosen.
    if (read.add(domain)) try (InputStream in = I18n.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang")) {
      if (in != null) table.load(new InputStreamReader(in, "UTF-8"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return table.containsKey(key) ? String.format(table.getProperty(key), args) : key;
  }
}
