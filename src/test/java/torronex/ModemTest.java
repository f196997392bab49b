/*
 * Writes a modem description file into the modem folder that points at an ATModemStandIn on the
 * loopback address, then reloads the modem list so Port.getPort finds the modem by name. The AT
 * modem maps one number to an MBusStandIn with one meter. Dialling any other number must fail and
 * leave the modem closed. Dialling the mapped number connects, carries a frame whose answer
 * arrives through the receive listener, and closes the port. A second test sends a text through
 * SMSModemDialer over a GSMModemStandIn and waits for its listener to report SEND_OK.
 */
package torronex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;
import standin.modem.ATModemStandIn;
import standin.sms2.GSMModemStandIn;
import torronex.SMS.SMSModemDialer;
import torronex.Tools.DialerListener;

/**
 * A modem connection: the modem of a file in the work folder's modem/ initialises the AT modem
 * stand-in, dials the device stand-in, carries a frame and hangs up.
 */
class ModemTest implements PortOwner {

  static MBusStandIn device;
  static ATModemStandIn atModem;
  /**
   * Written by the receive listener and read by the test thread; volatile makes the write visible
   * there.
   */
  volatile byte[] received = null;

  @Override
  public String getOwnerName() {
    return "ModemTest";
  }

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("modemtest").toString());
    device = new MBusStandIn(0);
    device.add(new MBusMeter(1, 12345678));
    atModem = new ATModemStandIn(0);
    atModem.addNumber("0421 555", device.getPort());
    try (FileWriter w = new FileWriter(new File(Modem.getModemFolder(), "ModemTest.txt"))) {
      w.write("Name=ModemTest\r\nBaud=9600\r\nPort=127.0.0.1:" + atModem.getPort()
          + "\r\nPorttype=3\r\nFirstInit=ATZ\r\nSecInit=ATE1\r\n");
    }
    // Reloads the list so that it includes the file just written.
    Modem.resetList();
  }

  @AfterAll
  static void stop() throws Exception {
    atModem.close();
    device.close();
  }

  @Test
  void dialsCarriesAFrameAndHangsUp() throws Exception {
    Modem modem = (Modem) Port.getPort("ModemTest", Port.PORT_MODEM);

    assertEquals(Modem.DIAL_NOANSWER, modem.open(this, "0421 999"));
    assertEquals(Modem.MODE_CLOSED, modem.getMode());

    assertEquals(Port.PORT_OK, modem.open(this, "0421 555"));
    // Both dial attempts are recorded, each with its space removed.
    assertEquals(List.of("0421999", "0421555"), atModem.dialled());
    modem.setReceiveListener(d -> received = d);
    EndFinder ack = new EndFinder(this) {
      @Override
      public boolean isEnd(byte[] d) {
        // The answer counts as complete once its first byte is 0xE5; the test then expects exactly
        // that one byte.
        return d != null && d.length > 0 && (d[0] & 0xFF) == 0xE5;
      }
    };
    ack.setStartTimeOut(3000);
    ack.setMaxTimeOut(5000);
    modem.send(new byte[] {0x10, 0x40, 0x01, 0x41, 0x16}, ack);
    assertArrayEquals(new byte[] {(byte) 0xE5}, received);

    modem.close(this);
    assertEquals(Modem.MODE_CLOSED, modem.getMode());
    assertTrue(modem.getPort().isClosed());
  }

  @Test
  void smsDialerSendsTheTextAfterThePromptAndReportsSuccess() throws Exception {
    GSMModemStandIn gsm = new GSMModemStandIn(0);
    try (FileWriter w = new FileWriter(new File(Modem.getModemFolder(), "SMSTest.txt"))) {
      w.write("Name=SMSTest\r\nBaud=9600\r\nPort=127.0.0.1:" + gsm.getPort() + "\r\nPorttype=3\r\n");
    }
    Modem.resetList();
    // A one-element array lets the anonymous listener store the status; -1 means no status was
    // reported.
    int[] status = {-1};
    SMSModemDialer dialer = new SMSModemDialer((Modem) Port.getPort("SMSTest", Port.PORT_MODEM),
        "0171555", "Hello");
    dialer.setDialerListener(new DialerListener() {
      public void dialFinished(int s) { status[0] = s; }
      public void connectionClosed() {}
    });
    dialer.start();
    // Waits at most 25 seconds for the dialer thread to finish.
    dialer.join(25000);
    gsm.close();
    assertEquals("Hello", String.join("|", gsm.sent()).trim()); // the stand-in keeps the LF after the command
    assertEquals(SMSModemDialer.SEND_OK, status[0]);
  }
}
