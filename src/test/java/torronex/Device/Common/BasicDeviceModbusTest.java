/*
 * Sends Modbus requests end to end to a ModbusStandIn on a local TCP address, once with RTU
 * framing and once with Modbus TCP. The test class is its own PortOwner and listener: writeError
 * collects messages into errors, and isReady counts down the current latch that run waits on. open
 * must be called before run. close in AfterEach shuts down the device and the server even when a
 * test fails.
 */
package torronex.Device.Common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.modbus.ModbusStandIn;
import torronex.EndFinder;
import torronex.Port;
import torronex.PortOwner;
import torronex.TimeOutException;
import torronex.Device.Common.Modbus.ModbusFileRecordResponse;
import torronex.Device.Common.Modbus.ModbusReadCoils;
import torronex.Device.Common.Modbus.ModbusReadFileRecord;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponse;
import torronex.Device.Common.Modbus.ModbusResponseReadCoils;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Common.Modbus.ModbusResponseWriteSingleCoil;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Common.Modbus.ModbusWriteSingleCoil;
import torronex.Device.EHZ.EHZDevice;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

/**
 * Modbus job: a device opened over TCP to the Modbus stand-in; a reader sends a request through
 * BasicDevice.send and gets the reply back through the port, the device and deviceReceive, both
 * as RTU frames with CRC and as Modbus TCP.
 */
class BasicDeviceModbusTest implements PortOwner, WriteListener, ErrorListener, ReadyListener {

  ModbusStandIn standIn = null;
  BasicDevice device = null;
  /**
   * Every error text from the readers lands here; unknownAddressGivesExceptionReply reads the last
   * one.
   */
  final List<String> errors = new ArrayList<String>();
  /**
   * A new latch is set before every run, so each wait matches exactly one ready call.
   */
  CountDownLatch ready = null;

  @BeforeAll
  static void workFolder() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("common").toString());
  }

  public String getOwnerName() {
    return "BasicDeviceModbusTest";
  }

  public void write(Object source, String text) {
  }

  public void writeError(Object source, int type, String text) {
    errors.add(text);
  }

  public void isReady(Object source) {
    ready.countDown();
  }

  /** Sends one request and keeps the reply, as the family readers do. */
  static class RequestReader extends BasicReader {
    final ModbusRequest request;
    byte[] reply = null;

    RequestReader(BasicDevice device, ModbusRequest request) {
      super(device, "RequestReader");
      this.request = request;
      // The EndFinder limits how long the reader waits for an answer.
      // readersAfterTimeOutAreStopped relies on a request to an absent unit ending through this
      // timeout.
      EndFinder e = new EndFinder(this);
      e.setDataTimeOut(100);
      e.setMaxTimeOut(1000);
      setEndFinder(e);
    }

    public void startReading() {
      try {
        // The request bytes go out through the device; the answer comes back later through
        // deviceReceive, not as a return value.
        getDevice().send(request.getData(), getEndFinder());
      }
      catch (TimeOutException e) {
        // A timeout is reported as an error, and reply stays null.
        writeError(this, 0, e.getMessage());
      }
    }

    public void deviceReceive(byte[] data) {
      // The raw frame is kept even for an exception reply. The error is only reported through
      // writeErrorModbus, which is where its text in errors comes from.
      reply = data;
      ModbusResponse r = new ModbusResponse(getDevice(), data);
      if (r.isError()) {
        writeErrorModbus(this, r.getErrorCode());
      }
      received = true;
    }
  }

  void open(boolean modbusTCP) throws Exception {
    standIn = new ModbusStandIn(0, modbusTCP);
    // Slave 1 holds 11, 22, 33 and 44 in holding registers 100 to 103, plus eight cleared coils
    // starting at 10.
    standIn.slave(1).setHolding(100, 11, 22, 33, 44).setCoil(10, new boolean[8]);
    device = EHZDevice.createDevice(null, null, "Modbus " + modbusTCP);
    device.setPortType(Port.PORT_TCPIP);
    device.setTCPAddress(standIn.getAddress());
    // Unit 1 matches the only slave that was set up, so requests that are not readdressed reach
    // it.
    device.setDeviceAddress(1);
    device.setModbusTCP(modbusTCP);
    assertEquals(Port.PORT_OK, device.open(this));
  }

  byte[] run(ModbusRequest request) throws Exception {
    ready = new CountDownLatch(1);
    RequestReader reader = new RequestReader(device, request);
    // startReader reports completion through isReady. The 10-second wait makes a missing ready
    // fail the test instead of hanging it.
    BasicReader.startReader(this, this, this, reader);
    assertTrue(ready.await(10, TimeUnit.SECONDS));
    // reply is null when no answer was received.
    return reader.reply;
  }

  @AfterEach
  void close() throws Exception {
    if (device != null) {
      device.close(this);
    }
    if (standIn != null) {
      standIn.close();
    }
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void readsHoldingRegisters(boolean modbusTCP) throws Exception {
    open(modbusTCP);
    ModbusResponseRegister r = new ModbusResponseRegister(device,
        run(new ModbusReadHoldingRegister(device, 100, 4)));
    assertFalse(r.isError());
    assertTrue(r.checkCRC());
    // Four registers of two bytes each give a byte count of 8.
    assertEquals(8, r.getByteCount());
    assertEquals(11, r.getRegister(0));
    assertEquals(44, r.getRegister(3));
    // getRegisterULong(2) joins registers 2 and 3 with the first one as the high word: (33 << 16)
    // + 44 = 2162732.
    assertEquals((33L << 16) + 44, r.getRegisterULong(2));
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void writesRegistersAndReadsThemBack(boolean modbusTCP) throws Exception {
    open(modbusTCP);
    ModbusWriteMultipleRegisters w = new ModbusWriteMultipleRegisters(device, 100, 4);
    w.setValue(0, 4711);
    // "AB" fills the single register at index 1, and 0x12345678 spans registers 2 and 3, so all
    // four written registers are read back below.
    w.setValue(1, "AB", 1);
    w.setValueInt4(2, 0x12345678);
    ModbusResponse wr = new ModbusResponse(device, run(w));
    assertFalse(wr.isError());
    assertTrue(wr.checkCRC());
    // The server state is checked directly, not only through the later read.
    assertEquals(4711, standIn.slave(1).getHolding(100).intValue());

    ModbusResponseRegister r = new ModbusResponseRegister(device,
        run(new ModbusReadHoldingRegister(device, 100, 4)));
    assertEquals(4711, r.getRegister(0));
    assertEquals("AB", r.getRegisterText(1, 1));
    assertEquals(0x12345678L, r.getRegisterLong(2));
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void switchesCoil(boolean modbusTCP) throws Exception {
    open(modbusTCP);
    ModbusResponseWriteSingleCoil w = new ModbusResponseWriteSingleCoil(device,
        run(new ModbusWriteSingleCoil(device, 12, true)));
    assertTrue(w.checkCRC());
    // The reply echoes the coil state that was written.
    assertTrue(w.getOutputValue());

    ModbusResponseReadCoils r = new ModbusResponseReadCoils(device,
        run(new ModbusReadCoils(device, 10, 8)));
    // Coil 12 is the third coil from address 10, so only flag 2 is true.
    assertArrayEquals(new boolean[] {false, false, true, false, false, false, false, false},
        r.flags());
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void unknownAddressGivesExceptionReply(boolean modbusTCP) throws Exception {
    open(modbusTCP);
    ModbusResponseRegister r = new ModbusResponseRegister(device,
        run(new ModbusReadHoldingRegister(device, 5000, 2)));
    assertTrue(r.isError());
    assertEquals(2, r.getErrorCode());
    assertTrue(r.checkCRC());
    // The exception text arrives through writeError with a CRLF ending.
    assertEquals("Error: illegal data address\r\n", errors.get(errors.size() - 1));
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void readsFileRecord(boolean modbusTCP) throws Exception {
    open(modbusTCP);
    // File 3 holds five records; reading two records from record 2 returns 0x1234 and 0x5678.
    standIn.slave(1).setFile(3, new int[] {1, 2, 0x1234, 0x5678, 5});
    ModbusFileRecordResponse r = new ModbusFileRecordResponse(device,
        run(new ModbusReadFileRecord(device, 3, 2, 2)));
    assertFalse(r.isError());
    assertTrue(r.checkCRC());
    // 0x14 is the Modbus function code for reading a file record.
    assertEquals(0x14, r.getFunction());
    // readLong(0) joins the two records with the first as the high word: 0x12345678.
    assertEquals(0x12345678L, r.readLong(0));
  }

  @Test
  void readersAfterTimeOutAreStopped() throws Exception {
    // unit 9 is not on the RTU line: no answer
    open(false);
    ModbusReadHoldingRegister toNobody = new ModbusReadHoldingRegister(device, 100, 1);
    // Only this request is readdressed to unit 9; the second reader still uses unit 1.
    toNobody.setDeviceAddress(9);
    RequestReader first = new RequestReader(device, toNobody);
    RequestReader second = new RequestReader(device, new ModbusReadHoldingRegister(device, 100, 1));
    ArrayList<BasicReader> list = new ArrayList<BasicReader>();
    list.add(first);
    list.add(second);
    ready = new CountDownLatch(1);
    // With stop on timeout, the list ends after the first reader times out. The second reader is
    // marked ready but gets no reply, and a single ready reaches the latch.
    BasicReader.startReaderStopOnTimeOut(this, this, this, list);
    assertTrue(ready.await(10, TimeUnit.SECONDS));
    assertTrue(second.isReady());
    assertEquals(null, first.reply);
    assertEquals(null, second.reply);

    // without stopOnTimeOut the second reader still runs
    first = new RequestReader(device, toNobody);
    second = new RequestReader(device, new ModbusReadHoldingRegister(device, 100, 1));
    list.clear();
    list.add(first);
    list.add(second);
    ready = new CountDownLatch(1);
    // Plain startReader runs the second reader after the first one times out, and it reads
    // register 100 with the value 11.
    BasicReader.startReader(this, this, this, list);
    assertTrue(ready.await(10, TimeUnit.SECONDS));
    assertEquals(11, new ModbusResponseRegister(device, second.reply).getRegister(0));
  }
}
