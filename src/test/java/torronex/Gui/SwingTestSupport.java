/*
 * find searches a container depth first in component order, and shown polls every window every 100
 * ms, up to 100 times.
 */
package torronex.Gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;

/**
 * What the tests of the tool dialogs share: finding a component in a window and waiting for a
 * window (or a component in one) to be shown.
 */
public class SwingTestSupport {

  /** The first component of the type below c; with a text, the button showing that text. */
  public static <T> T find(Container c, Class<T> type, String text) {
    for (Component x : c.getComponents()) {
      // With a text, the match is cast to AbstractButton, so a text only works for button types; a
      // null text matches any component of the type.
      if (type.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText()))) return type.cast(x);
      if (x instanceof Container) {
        T t = find((Container) x, type, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Waits up to 10 s for a shown window of the type, or a shown window holding one. */
  public static <T> T shown(Class<T> type) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // A window of the type counts as a match itself; otherwise its components are searched. A
        // window that is not showing is skipped even when it holds a match.
        T t = type.isInstance(w) ? type.cast(w) : find(w, type, null);
        if (w.isShowing() && t != null) return t;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("not shown: " + type.getSimpleName());
  }
}
