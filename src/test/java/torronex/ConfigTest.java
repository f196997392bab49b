/*
 * Sets a password through Config and saves it, then reads initconfig.txt from the work folder as
 * raw text. Finally it reloads Config and expects the same password back.
 */
package torronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import torronex.Tools.Toolbox;

/**
 * The connection-server password is stored encoded in initconfig.txt and read back in plain.
 */
class ConfigTest {

  @Test
  void connectPasswordIsStoredEncodedAndReadBack() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("configtest").toString());
    Config.reload();
    // The '=', ';' and space in the password must survive the save and the read as well.
    Config.getDefault().setConnectPassword("geheim=1; x");
    Config.getDefault().save();

    String text = Files.readString(new File(Toolbox.getWorkPath(), "initconfig.txt").toPath());
    assertFalse(text.contains("geheim"), text);

    // reload makes the value come from the file rather than from memory.
    Config.reload();
    assertEquals("geheim=1; x", Config.getDefault().getConnectPassword());
  }
}
