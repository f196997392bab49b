/*
 * Checks that saving one class's settings keeps what another class saved in the meantime, under a
 * fresh temporary user.home so no earlier file is read.
 */
package torronex.Tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class InitParaTest {

  @Test
  void aSaveKeepsWhatAnotherClassSavedMeanwhile() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("initpara").toString());
    InitPara first = InitPara.getInitPara("First");
    InitPara second = InitPara.getInitPara("Second");
    second.setValue("port", "2001");
    // First saves after Second stored port, so reading Second again must still give 2001 and not
    // an older file content.
    first.setValue("host", "localhost");
    assertEquals("2001", InitPara.getInitPara("Second").getString("port"));
  }
}
