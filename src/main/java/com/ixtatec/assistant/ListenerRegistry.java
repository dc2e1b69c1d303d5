/*
 * Keeps a static list of weakly held listeners and broadcasts start and stop notifications, each
 * carrying a Bundle, to every listener still reachable. Each operation locks the list itself. The
 * dispatch and remove loops walk backwards, so removing a cleared reference by index does not skip
 * the next entry. Because only weak references are kept, a listener with no other strong reference
 * can be collected and then stops receiving calls.
 */
package com.ixtatec.assistant;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

  private static List<WeakReference<Listener>> listeners = new ArrayList<>();

  public static void dispatchStart(
      Bundle bundle) {
    synchronized (listeners) {
      for (int i = listeners.size() - 1; i >= 0; i--) {
        WeakReference<Listener> ref = listeners.get(i);
        Listener listener = ref == null ? null : ref.get();
        if (listener != null) {
          // Callbacks run while the list lock is held, so they execute on the dispatching thread,
          // and another thread's add or remove waits until dispatch ends.
          listener.onStart(bundle);
        } else {
          listeners.remove(i);
        }
      }
    }
  }

  public static void addListener(Listener listener) {
    synchronized (listeners) {
      if (listener != null) {
        WeakReference<Listener> ref = new WeakReference<>(listener);
        // Adding the same listener twice stores two references, so it is called twice per
        // dispatch.
        listeners.add(ref);
      }
    }
  }

  public static void dispatchStop(
      Bundle bundle) {
    synchronized (listeners) {
      for (int i = listeners.size() - 1; i >= 0; i--) {
        WeakReference<Listener> ref = listeners.get(i);
        Listener listener = ref == null ? null : ref.get();
        if (listener != null) {
          listener.onStop(bundle);
        } else {
          listeners.remove(i);
        }
      }
    }
  }

  public static void removeListener(Listener listener) {
    synchronized (listeners) {
      if (listener != null) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
          WeakReference<Listener> ref = listeners.get(i);
          Listener held = ref == null ? null : ref.get();
          if (held != null) {
            if (held.equals(listener)) {
              // Removes this same reference object; the loop continues, so every reference left by
              // repeated adds of the listener is removed.
              listeners.remove(ref);
            }
          } else {
            listeners.remove(i);
          }
        }
      }
    }
  }

  public interface Listener {
    void onStart(Bundle bundle);
    void onStop(Bundle bundle);
  }
}
