// Stand-in for FML: not the game.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.*;

/** Calls the @SubscribeEvent methods taking the event's type, in priority order. */
public class EventBus {
  private static final List<EventBus> ALL = new ArrayList<>();
  private final List<Object[]> listeners = new ArrayList<>(); // target, method, SubscribeEvent

  public EventBus() { ALL.add(this); }

  /** Stand-in only: empties every bus. */
  public static void clearAll() { for (EventBus bus : ALL) bus.listeners.clear(); }

  /**
   * No unregister here, unlike FML; a target stays until clearAll.
   */
  public void register(Object target) {
    for (Object[] l : listeners) if (l[0] == target) return;
    for (Method m : target.getClass().getMethods()) {
      SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
      if (s == null) continue;
      m.setAccessible(true);
      listeners.add(new Object[] {target, m, s});
    }
    listeners.sort(Comparator.comparing(l -> ((SubscribeEvent) l[2]).priority()));
  }

  public boolean post(Event event) {
    for (Object[] l : new ArrayList<>(listeners)) {
      Method m = (Method) l[1];
      if (!m.getParameterTypes()[0].isInstance(event) || event.isCanceled() && !((SubscribeEvent) l[2]).receiveCanceled()) continue;
      try {
        m.invoke(l[0], event);
      } catch (ReflectiveOperationException e) {
        // FML also reports listener exceptions to its exception handler; here they are just
        // rethrown.
        Throwable t = e.getCause() != null ? e.getCause() : e;
        if (t instanceof Error) throw (Error) t;
        throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
      }
    }
    return event.isCanceled();
  }
}
