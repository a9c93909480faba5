// Stand-in for FML: not the game.
package cpw.mods.fml.common.eventhandler;

/**
 * Lacks FML's Result, getResult and setResult.
 */
public class Event {
  private boolean canceled;

  public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class); }
  public boolean isCanceled() { return canceled; }

  public void setCanceled(boolean cancel) {
    if (!isCancelable()) throw new IllegalArgumentException(getClass().getName() + " is not cancelable");
    canceled = cancel;
  }
}
