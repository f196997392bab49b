package torronex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * A device connection over TCP: TCPPort sends a frame, the EndFinder ends the answer, and the
 * time-outs come as TimeOutException 1 (no answer) and 3 (maximum time-out).
 */
class TCPPortTest implements PortOwner {

  static MBusStandIn line;
  volatile byte[] received = null;

  @Override
  public String getOwnerName() {
    return "TCPPortTest";
  }

  @BeforeAll
  static void startLine() throws Exception {
    line = new MBusStandIn(0);
    line.add(new MBusMeter(1, 12345678).addRecord(0x04, 0, 0x13, 98765));
  }

  @AfterAll
  static void stopLine() throws Exception {
    line.close();
  }

  static EndFinder endFinder(PortOwner owner, long start, long data, long max, boolean ack) {
    EndFinder e = new EndFinder(owner) {
      @Override
      public boolean isEnd(byte[] d) {
        return ack && d != null && d.length > 0 && (d[0] & 0xFF) == 0xE5;
      }
    };
    e.setStartTimeOut(start);
    e.setDataTimeOut(data);
    e.setMaxTimeOut(max);
    return e;
  }

  @Test
  void frameEndsAtEndFinderAndTimeOutsAreRaised() throws Exception {
    String name = "127.0.0.1:" + line.getPort();
    TCPPort port = (TCPPort) Port.getPort(name, Port.PORT_TCPIP);
    assertSame(port, Port.findPort(name, Port.PORT_TCPIP));
    assertEquals(Port.PORT_OK, port.open(this, ""));
    port.setReceiveListener(d -> received = d);
    try {
      // SND_NKE to meter 1: the single character E5 ends the frame
      port.send(new byte[] {0x10, 0x40, 0x01, 0x41, 0x16}, endFinder(this, 2000, 500, 5000, true));
      assertArrayEquals(new byte[] {(byte) 0xE5}, received);

      // no meter at address 7: nothing within the start time-out
      TimeOutException none = assertThrows(TimeOutException.class, () -> port.send(
          new byte[] {0x10, 0x40, 0x07, 0x47, 0x16}, endFinder(this, 800, 500, 5000, true)));
      assertEquals(1, none.getType());

      // REQ_UD2 to meter 1 with an end finder that never sees the end: the maximum time-out
      TimeOutException max = assertThrows(TimeOutException.class, () -> port.send(
          new byte[] {0x10, 0x5B, 0x01, 0x5C, 0x16}, endFinder(this, 2000, 3000, 500, false)));
      assertEquals(3, max.getType());
    }
    finally {
      port.close(this);
    }
    assertTrue(port.isClosed());
  }

  @Test
  void sendThatFindsThePortBusyLeavesTheRunningSendAlone() throws Exception {
    TCPPort port = (TCPPort) Port.getPort("127.0.0.1:" + line.getPort(), Port.PORT_TCPIP);
    assertEquals(Port.PORT_OK, port.open(this, ""));
    Exception[] first = new Exception[1];
    // no meter at address 7: this send waits 7 s in vain
    Thread t = new Thread(() -> {
      try {
        port.send(new byte[] {0x10, 0x40, 0x07, 0x47, 0x16}, endFinder(this, 7000, 500, 7000, true));
      }
      catch (Exception e) {
        first[0] = e;
      }
    });
    byte[] nke = {0x10, 0x40, 0x01, 0x41, 0x16};
    try {
      t.start();
      Thread.sleep(200);
      assertEquals(4, assertThrows(TimeOutException.class,
          () -> port.send(nke, endFinder(this, 2000, 500, 5000, true))).getType());
      // the next send waits for the first instead of taking its place
      port.send(nke, endFinder(this, 2000, 500, 5000, true));
      t.join();
      assertTrue(first[0] instanceof TimeOutException);
    }
    finally {
      port.close(this);
    }
  }
}
