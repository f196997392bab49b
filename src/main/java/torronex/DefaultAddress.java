/*
 * Address subclass: the file constructor runs init after the superclass constructor, and save
 * rewrites the address file in the default charset.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * The "Default" address (TYPE_DEFAULT) that devices without an address of their own belong to.
 */
public class DefaultAddress extends Address {

  /**
   * A new default address; it keeps TYPE_DEFAULT.
   */
  public DefaultAddress() {
    super();
  }

  /**
   * The default address of a file of the address folder.
   */
  public DefaultAddress(File file) throws Exception {
    super(file);
    init();
  }

  @Override
  public void save() throws Exception {
    // Refuses to write without a name or a file name.
    if (getName() == null || getName().length() <= 0 || getFileName().length() <= 0) {
      throw new Exception("Name is null " + getName() + " " + getFileName());
    }
    // The writer uses an encoder of the default charset, which reports characters it cannot map,
    // so such a name makes the write throw instead of storing a substitute.
    OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(getFile()),
        Toolbox.getDefaultCharset().newEncoder());
    super.save(f);
    f.close();
  }
}
