// Stand-in for FML: not the game.
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
  EventPriority priority() default EventPriority.NORMAL;
  boolean receiveCanceled() default false;
}
