// Stand-in for the game: not the game.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;
import java.io.*;
import java.nio.file.Files;
import java.util.*;

/** Every player who ever joined (kept in a file). */
public class PlayerProfileCache {
  private final File file;
  private final Map<String, GameProfile> byName = new LinkedHashMap<>();

  public PlayerProfileCache(File file) {
    this.file = file;
    try {
      for (String l : Files.readAllLines(file.toPath())) add(new GameProfile(UUID.fromString(l.substring(0, 36)), l.substring(37)));
    } catch (IOException e) {
      if (file.exists()) throw new UncheckedIOException(e);
    }
  }

  /**
   * A name that is not cached gives null here; Minecraft would then ask the profile service.
   */
  public GameProfile func_152655_a(String name) { return byName.get(name.toLowerCase(Locale.ROOT)); }

  public GameProfile func_152652_a(UUID id) {
    for (GameProfile p : byName.values()) if (p.getId().equals(id)) return p;
    return null;
  }

  public void add(GameProfile profile) {
    byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    List<String> lines = new ArrayList<>();
    for (GameProfile p : byName.values()) lines.add(p.getId() + " " + p.getName());
    try {
      Files.write(file.toPath(), lines);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
