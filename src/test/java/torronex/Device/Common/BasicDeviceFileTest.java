/*
 * Saves EHZDevice objects into the device folder under a temporary user.home and checks what
 * BasicDevice.relodedList, get, find and delete make of them. relodedList builds new instances
 * from the files, so the tests compare loaded devices with the ones that were saved. Hand-written
 * files show which file content is accepted and which is skipped.
 */
package torronex.Device.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import torronex.Port;
import torronex.Device.EHZ.EHZDevice;

/**
 * Device files: a device saved to its key=value file in the work folder's device folder and read
 * back, and the list of devices the program loads at start (BasicDevice.list).
 */
class BasicDeviceFileTest {

  @BeforeEach
  void workFolder() throws Exception {
    // A new temp home for each test, followed at once by relodedList, keeps one test's files and
    // list entries out of the next.
    System.setProperty("user.home", Files.createTempDirectory("common").toString());
    BasicDevice.relodedList();
  }

  @Test
  void savedDeviceLoadsBack() throws Exception {
    EHZDevice d = EHZDevice.createDevice(null, null, "Zähler 1/2");
    d.setPortType(Port.PORT_TCPIP);
    d.setTCPAddress("127.0.0.1:10502");
    d.setBaud(19200);
    d.setParity(2);
    d.setDeviceAddress(7);
    d.setModbusTCP(true);
    d.setTelephone("0421 123");
    d.setIsActive(false);
    d.save();
    // A slash in the name becomes an underscore in the file name, while getName keeps the slash.
    assertTrue(new File(BasicDevice.getDeviceFolder(), "Zähler 1_2.txt").isFile());

    BasicDevice l = BasicDevice.relodedList().get(0);
    // The loaded device is a new instance built from the file, and device type 32 yields an
    // EHZDevice again.
    assertNotSame(d, l);
    assertTrue(l instanceof EHZDevice);
    assertEquals(d.getDeviceID(), l.getDeviceID());
    assertEquals("Zähler 1/2", l.getName());
    assertEquals(32, l.getDeviceType());
    assertEquals(Port.PORT_TCPIP, l.getPortType());
    assertEquals("127.0.0.1:10502", l.getTCPAddress());
    assertEquals(19200, l.getBaud());
    assertEquals(2, l.getParity());
    assertEquals(7, l.getDeviceAddress());
    assertTrue(l.isModbusTCP());
    assertEquals("0421 123", l.getTelephone());
    assertFalse(l.isActive());

    // a new name moves the file
    l.setName("Zähler 2");
    l.save();
    // Saving under a new name removes the old file, so the folder holds just one file.
    assertFalse(new File(BasicDevice.getDeviceFolder(), "Zähler 1_2.txt").exists());
    assertEquals(1, BasicDevice.getDeviceFolder().list().length);
  }

  @Test
  void listsDevicesOfWorkFolder() throws Exception {
    EHZDevice parent = EHZDevice.createDevice(null, null, "Parent");
    parent.save();
    EHZDevice child = EHZDevice.createDevice(null, parent, "Child");
    child.save();
    File folder = BasicDevice.getDeviceFolder();
    // A hand-made file with CRLF line ends, a # line and a fixed DeviceID, so that get can find it
    // by that number.
    Files.write(new File(folder, "Handmade.txt").toPath(),
        "# by hand\r\nName=Handmade\r\nGeraeteTyp=32\r\nDeviceID=1340872702882\r\nPortname=COM1\r\n"
            .getBytes(StandardCharsets.UTF_8));
    Files.write(new File(folder, "Broken.txt").toPath(),
        "Name=Broken\r\nGeraeteTyp=999\r\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(folder, "notes.bak").toPath(), "Name=x\r\nGeraeteTyp=32\r\n".getBytes());

    // Three devices come back: Parent, Child and Handmade. Broken, with GeraeteTyp 999, and
    // notes.bak are not among them.
    assertEquals(3, BasicDevice.relodedList().size());
    BasicDevice hand = BasicDevice.get(1340872702882L);
    assertEquals("Handmade", hand.getName());
    assertEquals("COM1", hand.getPortName());
    // find ignores case here: "handmade" finds the device named Handmade.
    assertSame(hand, BasicDevice.find("handmade"));
    assertNull(BasicDevice.find("Broken"));

    BasicDevice p = BasicDevice.find("Parent");
    BasicDevice c = BasicDevice.find("Child");
    // The saved parent link is restored on load, and the parent lists the child among its devices.
    assertSame(p, c.getParentDevice());
    assertEquals(1, p.devices().size());
    assertSame(c, p.devices().get(0));

    c.delete();
    assertFalse(new File(folder, "Child.txt").exists());
    // delete removes both the file and the list entry, without another reload.
    assertEquals(2, BasicDevice.list().size());
  }
}
