/*
 * Lazily created singleton that caches icons by file name, so each image under /img on the class
 * path is read once. load is synchronized, so two threads asking for the same file get the one
 * cached icon.
 */
package torronex.Gui.Common;

import torronex.Debug;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Loads the icons img/&lt;name&gt;.gif and img/&lt;name&gt;.png from the class path, each once.
 */
public class Loader {

  static Loader loader = null;
  HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

  private Loader() {
  }

  public static synchronized Loader getDefault() {
    if (loader == null) loader = new Loader();
    return loader;
  }

  public ImageIcon loadGifIcon(String name) {
    return load(name + ".gif");
  }

  public ImageIcon loadPngIcon(String name) {
    return load(name + ".png");
  }

  /**
   * A missing image gives an empty icon, so a button still shows its text.
   */
  synchronized ImageIcon load(String file) {
    ImageIcon icon = icons.get(file);
    if (icon == null) {
      URL url = Loader.class.getResource("/img/" + file);
      if (url != null) {
        icon = new ImageIcon(url);
      }
      else {
        Debug.println("Loader: img/" + file + " not found");
        icon = new ImageIcon();
      }
      // The empty icon is cached too, so a missing image is reported only once.
      icons.put(file, icon);
    }
    return icon;
  }
}
