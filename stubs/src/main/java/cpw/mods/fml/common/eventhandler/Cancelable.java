// Stand-in for FML: not the game.
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.*;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cancelable {
}
