/*
 * Abstract contract for a serial port beyond Port: finding ports by name, closing every port of
 * one owner, ring detection, start timeouts, end-of-frame detection, the RTS, DTR and DSR control
 * lines, parity and error reporting. Callers work against this type rather than the implementing
 * class.
 */
package torronex;

import torronex.Tools.RingListener;

/**
 * A serial port of the system (implemented by PortControl): what modems, terminals and jobs ask
 * of it beyond the Port contract.
 */
public abstract class IPortControl extends Port {

  public abstract void closeAll(PortOwner owner);

  public abstract IPortControl findPortControl(String portName);

  public abstract String getPortName();

  public abstract void setRingListener(RingListener ringListener);

  public abstract void ringReceived();

  public abstract void setStartTimeOut(long timeOut);

  public abstract long getStartTimeOut();

  public abstract void setEndFinder(EndFinder endFinder);

  public abstract String getOwner();

  public abstract void setRingMode(boolean ringMode);

  public abstract void setUseDSR(boolean useDSR);

  public abstract void setUseRTS(boolean useRTS);

  public abstract void setRTS(boolean on);

  public abstract boolean getRTS();

  public abstract void setDTR(boolean on);

  public abstract boolean getDTR();

  /**
   * Takes a parity value such as Serial.PARITY_NONE or Serial.PARITY_EVEN.
   */
  public abstract void setParity(int parity);

  public abstract void writeError(Object source, int errorCode, String errorMessage);
}
