/*
 * Checks that Toolbox.exec returns when a command writes far more to standard error than a pipe
 * holds, and that standard output leads its result.
 */
package torronex.Tools;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ToolboxTest {

  @Test
  void execReturnsWhenTheCommandWritesMuchToStandardError() {
    // about 180 KB to standard error, far more than a pipe holds; '#' stands for a space
    String out = assertTimeoutPreemptively(Duration.ofSeconds(20),
        () -> Toolbox.exec("sh -c yes#abcdefgh#|#head#-n#20000#>&2;echo#done"));
    // 20000 lines of "abcdefgh" plus a newline make 180000 bytes; the result starts with stdout's
    // "done", then CRLF, then the error text.
    assertTrue(out.startsWith("done\r\nabcdefgh"));
  }
}
