// Stand-in for FML: not the game.
package cpw.mods.fml.common;

import java.lang.annotation.*;

/**
 * Lacks most FML Mod elements, version among them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
  String modid();
  String name() default "";
  boolean useMetadata() default false;
  String guiFactory() default "";

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  @interface EventHandler {
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  @interface Instance {
    String value() default "";
  }
}
