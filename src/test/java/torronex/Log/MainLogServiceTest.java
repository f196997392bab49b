/*
 * Starts a MainLogService on a free loopback port and talks to it over plain sockets, using
 * one-line requests ended by a carriage return. One test checks the fixed TEST answer, and that
 * GET_LOG for the job type returns the job entry between START and _READY_ but no TCP entry. The
 * other test checks that starting the service stops an older LogSocket that holds the port and
 * takes the port over.
 */
package torronex.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import torronex.Log.Gui.LogReader;

/**
 * The log service answers TEST and GET_LOG requests from the LogCenter.
 */
class MainLogServiceTest {

  /**
   * Sends the request and collects every line until the service closes the connection; a read that
   * stalls for ten seconds throws instead of hanging.
   */
  static List<String> ask(int port, String request) throws Exception {
    List<String> lines = new ArrayList<String>();
    try (Socket s = new Socket("127.0.0.1", port)) {
      s.setSoTimeout(10000);
      s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
      s.getOutputStream().flush();
      BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(),
          StandardCharsets.ISO_8859_1));
      String line;
      while ((line = r.readLine()) != null) {
        lines.add(line);
      }
    }
    return lines;
  }

  @Test
  void answersTestAndGetLog() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    new MainLogService(port).startServerIfNotRun();
    // Retries a plain connect every 100 ms for up to ten seconds, until the service accepts.
    long end = System.currentTimeMillis() + 10000;
    boolean up = false;
    while (!up && System.currentTimeMillis() < end) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        up = true;
      }
      catch (Exception e) {
        Thread.sleep(100);
      }
    }
    assertTrue(up);

    assertEquals(List.of("START", "Test 1", "Test 2", "Test 3", "Test _READY_"), ask(port, "TEST\r"));

    LogCenter.getDefault().add(LogData.JOB_TEXT, null, "START JOB: LogTest");
    LogCenter.getDefault().add(LogData.TCP_DATA, null, "TCP SEND:", new byte[] {0x10, 0x40});
    // The request asks for the job-text type only, so the TCP entry added just before must not
    // appear.
    List<String> log = ask(port, "GET_LOG;" + LogData.JOB_TEXT + ";-;0;0\r");
    assertEquals("START", log.get(0));
    assertEquals("_READY_", log.get(log.size() - 1));
    assertTrue(log.stream().anyMatch(l -> l.endsWith(";2;->START JOB: LogTest}")), log.toString());
    assertTrue(log.stream().noneMatch(l -> l.contains("TCP SEND")), log.toString());
  }

  @Test
  void startStopsTheLogServiceThatHoldsThePort() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    LogSocket old = new LogSocket(port);
    old.start();
    // Waits until the old LogSocket answers, so the new service does find the port taken.
    for (int i = 0; i < 100 && !LogReader.check(port); i++) {
      Thread.sleep(100);
    }
    new MainLogService(port).start();
    old.join(10000);
    assertFalse(old.isAlive());
    for (int i = 0; i < 100 && !LogReader.check(port); i++) {
      Thread.sleep(100);
    }
    // Index 4 is the last of the five TEST lines, so the service now on the port gives the full
    // answer.
    assertEquals("Test _READY_", ask(port, "TEST\r").get(4));
  }
}
