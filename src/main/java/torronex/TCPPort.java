package torronex;

import torronex.Log.LogCenter;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * A device reached over TCP, named "host:port". Each send runs a TCPPortWriter that writes the
 * frame and reads the answer until the EndFinder sees its end; the waits follow PortControl:
 * TimeOutException 1 when no byte arrived within the start time-out, 3 when the maximum time-out
 * ran out, 4 while another send still holds the port.
 */
public class TCPPort extends Port {

  public static final int CONNECT_TIMEOUT = 5000;
  public static final int DEFAULT_PORT = 10001;

  static ArrayList<TCPPort> list = new ArrayList<TCPPort>();

  String name = null;
  String host = null;
  int tcpPort = DEFAULT_PORT;
  Socket socket = null;
  ReceiveListener receiveListener = null;
  ErrorListener errorListener = null;
  TCPPortWriter portWriter = null;
  int readBufferSize = TCPPortWriter.BUFFER_SIZE;
  boolean is7Bit = false;
  boolean ready = false;
  boolean breakReading = false;
  volatile boolean sendActive = false;
  private final Object sendLock = new Object();
  boolean received = false;

  public TCPPort(String name) {
    this.name = name;
    setAddress(name);
  }

  /**
   * The port of this name ("host:port"), created and kept on first use.
   */
  public static synchronized TCPPort findTCPPort(String name) {
    if (name == null) {
      return null;
    }
    for (TCPPort p : list) {
      if (p.getName().equalsIgnoreCase(name.trim())) {
        return p;
      }
    }
    TCPPort p = new TCPPort(name.trim());
    list.add(p);
    return p;
  }

  private void setAddress(String address) {
    int index = address.lastIndexOf(':');
    if (index > 0) {
      host = address.substring(0, index).trim();
      try {
        tcpPort = Integer.parseInt(address.substring(index + 1).trim());
      }
      catch (NumberFormatException e) {
        tcpPort = DEFAULT_PORT;
      }
    }
    else {
      host = address.trim();
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getPortType() {
    return PORT_TCPIP;
  }

  /**
   * Connects to host:port; PORT_OK (10), or PORT_NOT_OK (-1) when no connection can be made. An
   * open connection is kept. The second argument (serial parameters or address of the caller)
   * plays no part for TCP.
   */
  @Override
  public synchronized int open(PortOwner owner, String lockName) {
    portOwner = owner;
    if (!isClosed()) {
      resetLastUseTime();
      return PORT_OK;
    }
    return connect();
  }

  private int connect() {
    try {
      Socket s = new Socket();
      s.connect(new InetSocketAddress(host, tcpPort), CONNECT_TIMEOUT);
      socket = s;
      resetLastUseTime();
      write(this, "OPEN TCP " + host + ":" + tcpPort + "\r\n");
      LogCenter.getDefault().add(1, this, "OPEN TCP[" + getName() + "]" + ownerText());
      return PORT_OK;
    }
    catch (Exception e) {
      socket = null;
      write(this, "OPEN TCP " + host + ":" + tcpPort + " FAILED: " + e.getMessage() + "\r\n");
      LogCenter.getDefault().add(1, this, "OPEN TCP[" + getName() + "] FAILED " + e.getMessage());
      if (errorListener != null) {
        errorListener.writeError(this, 1, "OPEN TCP " + getName() + ": " + e.getMessage());
      }
      return PORT_NOT_OK;
    }
  }

  private String ownerText() {
    return portOwner == null ? "" : " (" + portOwner.getOwnerName() + ")";
  }

  /**
   * Opens the connection to the given "host:port" (the HTTP port of a device reached by RAS
   * dial-up); PORT_OK or PORT_NOT_OK.
   */
  public synchronized int openRasDialHTTP(String address) {
    closeSocket();
    setAddress(address);
    return connect();
  }

  /**
   * Drops the connection and connects again (a device that closed its side).
   */
  public synchronized void reOpen() {
    closeSocket();
    connect();
  }

  /**
   * Connects anew; true when the device accepts the connection (after a restart of the device).
   */
  public synchronized boolean canConnect() {
    closeSocket();
    return connect() == PORT_OK;
  }

  private void closeSocket() {
    if (portWriter != null) {
      portWriter.stopIt();
    }
    if (socket != null) {
      try {
        socket.close();
      }
      catch (Exception e) {
      }
      socket = null;
    }
  }

  @Override
  public synchronized void close(PortOwner owner) {
    if (socket == null) {
      return;
    }
    closeSocket();
    initLastUseTime();
    write(this, "CLOSE TCP\r\n");
    LogCenter.getDefault().add(1, this, "CLOSE TCP[" + getName() + "]" + ownerText());
    if (closeListener != null) {
      closeListener.closeEvent(this);
    }
  }

  @Override
  public boolean isClosed() {
    return socket == null || socket.isClosed();
  }

  @Override
  public void breakReading() {
    breakReading = true;
    if (portWriter != null) {
      portWriter.setBreaked(true);
      portWriter.stopIt();
    }
  }

  @Override
  public void setReceiveListener(ReceiveListener receiveListener) {
    this.receiveListener = receiveListener;
  }

  @Override
  public ReceiveListener getReceiveListener() {
    return receiveListener;
  }

  @Override
  public void setErrorListener(ErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  @Override
  public void onPortTimeOut() {
    if (timeOutListener != null) {
      timeOutListener.onPortTimeOut();
    }
  }

  @Override
  public void setTimeOut(long timeOut) {
    this.timeOut = timeOut;
  }

  @Override
  public void setReadBufferSize(int readBufferSize) {
    this.readBufferSize = readBufferSize;
  }

  public void set7Bit(boolean is7Bit) {
    this.is7Bit = is7Bit;
  }

  /**
   * Sends without waiting for an answer; what comes back until the data time-out goes to the
   * receive listener, as a serial port delivers it.
   */
  @Override
  public void send(byte[] data) {
    if (isClosed()) {
      return;
    }
    startWriter(data, new EndFinder());
  }

  @Override
  public void send(String text) {
    write(this, text);
    send(text.getBytes());
  }

  @Override
  public void send(String text, EndFinder endFinder) throws TimeOutException {
    endFinder.setIsBreaked(false);
    write(this, text);
    send(text.getBytes(), endFinder);
  }

  @Override
  public void send(byte[] data, EndFinder endFinder) throws TimeOutException {
    synchronized (sendLock) {
    int tt = 0;
    while (sendActive && tt++ < 500) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException ex) {
      }
    }
    endFinder.setIsBreaked(false);
    if (sendActive) {
      throw new TimeOutException(4, "Port in use: ");
    }
    sendActive = true;
    }
    try {
      breakReading = false;
      TCPPortWriter w = startWriter(data, endFinder);
      long start = System.currentTimeMillis();
      while (!breakReading && !ready && !endFinder.isBreaked()
          && System.currentTimeMillis() - start < endFinder.getMaxTimeOut()) {
        try {
          Thread.sleep(20);
        }
        catch (InterruptedException e) {
        }
      }
      if (endFinder.isBreaked() || breakReading) {
        w.stopIt();
        return;
      }
      if (!ready) {
        w.stopIt();
        throw new TimeOutException(3, "Max-Timeout: " + endFinder.getMaxTimeOut());
      }
      if (!received) {
        throw new TimeOutException(1, "Start-TimeOut: " + endFinder.getStartTimeOut());
      }
    }
    finally {
      sendActive = false;
    }
  }

  private synchronized TCPPortWriter startWriter(byte[] data, EndFinder endFinder) {
    if (portWriter != null && portWriter.isAlive()) {
      // a writer still blocked in a read would take the next answer and mark the port ready:
      // let it end first (a new socket time-out does not end a read that has begun)
      portWriter.stopIt();
      try {
        portWriter.join();
      }
      catch (InterruptedException e) {
      }
    }
    ready = false;
    received = false;
    resetLastUseTime();
    portWriter = new TCPPortWriter(this, socket, data);
    portWriter.setReadBufferSize(readBufferSize);
    portWriter.setIs7Bit(is7Bit);
    portWriter.setEndFinder(endFinder);
    portWriter.start();
    return portWriter;
  }

  /**
   * Called by the writer when the answer is complete (or the send has failed).
   */
  public void setReady() {
    resetLastUseTime();
    ready = true;
  }

  /**
   * Called by the writer with the received frame.
   */
  public void receive(byte[] data) {
    received = data != null && data.length > 0;
    if (receiveListener != null) {
      receiveListener.receive(data);
    }
  }

  @Override
  public void sendBreak(int duration) {
  }

  @Override
  public void changeBaud(int b) {
  }

  @Override
  public void changeParity(int parity) {
  }

  @Override
  public void reset() {
    ready = false;
  }
}
