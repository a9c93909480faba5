// Stand-in for FML: not the game.
package cpw.mods.fml.client.config;

/** A category (with children) or a property, whose value reads and writes as text (a list: comma-separated). */
public interface IConfigElement<T> {
  String getLanguageKey();
  java.util.List<IConfigElement> getChildElements();
  Object get();
  void set(T value);
}
