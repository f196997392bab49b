/*
 * Reads the M-Bus channel type values of an MSL3 device in pages of 120 registers and passes the
 * collected values to the device's channel config. startReading resets all state and then sends
 * one page request after another. It stops when deviceReceive has found the end of the data, after
 * the third timeout, or after ten pages. deviceReceive appends each valid page's values to the
 * shared list and sets mbReady and dataOK. The loop reads these fields after every send. The list
 * reaches the channel config only if at least one page was valid.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.TimeOutException;

import java.util.ArrayList;

/**
 * <p/>
 * <p/>
 * Type: MSL3MBusChannelConfigMBusReader<br>
 * <br>
 */
public class MSL3MBusChannelConfigMBusReader extends MSL3BasicReader {

    /**
     * Set by deviceReceive once a page shows the end of the data. The paging loop breaks on it.
     */
    boolean mbReady = false;
    /**
     * Set when the timeout count passes 2, which ends the paging loop.
     */
    boolean doBreak = false;
    /**
     * Holds the values of all pages in order. It is created anew in startReading, so a reply
     * handled before startReading fails on the null list and ends in the init failed path.
     */
    ArrayList<Integer> list = null;

    public MSL3MBusChannelConfigMBusReader(MSL3Device device) {
        super(device, "MSL3MBusChannelConfigMBusReader" + device.getName());
    }

    int oldAddress = -1;
    int index = -1;

    public void startReading() {
        try {
            list = new ArrayList<Integer>();
            received = false;
            tryCount = 0;
            dataOK = false;
            int requestIndex=0;
            oldAddress=-1;
            index=-1;
            doBreak=false;
            mbReady=false;

            int timeOutCount=0;
            while (true) {
                ModbusRequest request=getSequence(requestIndex);
                seq = request.getData();
                write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait...(max " + getEndFinder().getMaxTimeOut()/1000L + "sec)\r\n");
                try {
                    device.send(seq, getEndFinder());
                } catch (TimeOutException t) {
                    System.err.println("Reader:" + getName());
                    t.printStackTrace();
                    timeOutCount++;
                    // The count is never reset inside the loop, so any three timeouts end the
                    // reading, whether or not they come in a row.
                    if (timeOutCount>2) {
                        doBreak=true;
                    }
                    if (active) writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
                    // type 99 ends the reader
                    if (t.getType() == 99) {
                        active = false;
                    }
                }
                requestIndex++;
                if (mbReady) break;
                if (doBreak) break;
                // Ten pages of 120 registers cover at most registers 3300 to 4499.
                if (requestIndex>=10) break;
            }
            if (dataOK) {
                // dataChanged 1750 is sent whether or not any page was good. The finally block
                // then adds 9999 when no page was good and the reader is still active.
                device.getChannelConfig().setTypeValuesMBus(list);
            }
            device.dataChanged(this, 1750);
        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        } finally {
            device.getPort().setTimeOutListener(null);
            if (!dataOK && active) {
                device.dataChanged(this, 9999);
            } else if (active) write("OK\r\n");
        }
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        para = new ModbusReadHoldingRegister(device, 3300, 120);
        return para;
    }

    /**
     * Page k starts at 3300 + 120 * k, so page 2 starts at 3540. getSequence() without an index
     * gives page 0.
     */
    public ModbusRequest getSequence(int requestIndex) {
        ModbusReadHoldingRegister para;
        para = new ModbusReadHoldingRegister(device, 3300+120*requestIndex, 120);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
        ModbusResponseRegister para;
        if (data != null && data.length > 3) {
            try {
                para = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                    stopIt();
                } else if (para.isError()) {
                    super.lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    int tv = 0;
                    int lastTv = -1;

                    // A page ends the data at a zero on a triplet start (offset divisible by 3) or
                    // at a zero that follows another zero. For example, 5, 0, 0 adds 5 and the
                    // first 0, then stops at the second 0. lastTv restarts at -1 on each call, so
                    // two zeros split across pages do not count.
                    for (int i = 0; i < 120; i++) {
                        tv = para.getRegister(i);
                        // check for end of data
                        if ((tv == 0 && i%3==0) || (tv==0 && lastTv==0)) {
                            mbReady=true;
                            break;
                        }
                        list.add(tv);
                        lastTv=tv;
                    }
                    // Trailing zeros are dropped only while the list length is not a multiple of
                    // three. The list 5, 0 loses its 0 and becomes 5, while 5, 7, 0 keeps its 0
                    // because its length is 3.
                    while (list.size()>0 && list.size()%3!=0 && mbReady && list.get(list.size()-1)==0) {
                        list.remove(list.size()-1);
                    }
                    if (list.size()==0) mbReady=true;

                    // Set for every page that passes the CRC, even one that adds no values.
                    dataOK = true;
                    device.getPort().setTimeOutListener(null);
                } else {
                    writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        received = true;
        device.getPort().setTimeOutListener(null);
    }
}
