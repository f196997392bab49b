/*
 * Reads the event log backwards in blocks, from till down to from. Each request is a Modbus
 * read/write of multiple registers: it writes currentTime into 2 registers at 510 and reads 120
 * registers starting at 600. init splits the reply into rows of three registers (a time in the
 * first two, a code in the third) and moves currentTime to the oldest time found. It passes the
 * rows to device.initEventData and sets currentTime to from when the block is short, empty or over
 * MAX_COUNT, which ends the outer loop.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadWriteMultipleRegisters;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.EventData;
import torronex.Device.SV9.SV9Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

public class SV9EventReader extends SV9BasicReader {
    long from = 0;
    long till = 0;
    long currentTime = 0;
    long t1 = 0;

    int c = 0;
    /**
     * Upper bound on the blocks init accepts before it forces the end; currentCount is never
     * reset, so the cap applies over the object's lifetime.
     */
    public static final int MAX_COUNT = 100;

    int currentCount = 0;

    public SV9EventReader(SV9Device device,long from, long till) {
        super(device, "SV9Reader_" + device.getName());
        this.from = from;
        this.till = till;

    }

    public void startReading(){
  		try {

            // The device's event list is cleared once per run, before the first block.
            device.eventData().clear();
            currentTime = till;

            int tryCount = 0;

            // Only init moves currentTime, and only toward from, so this loop ends through init,
            // when a block fails all three tries, or when active turns false.
            while ((currentTime > from) && (active))
            {
                received = false;
                    tryCount = 0;
                    dataOK = false;
                    // Each block gets up to three sends; deviceReceive sets dataOK on a valid
                    // reply.
                    while ((tryCount < 3)&&(!dataOK)&&(active))
                    {
                        received = false;
                        dataOK = false;
                        // lastEventData is cleared before every try.
                        device.lastEventData().clear();
                        c++;
                        write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut()/1000 +
                              "sec) " + Toolbox.getTimeString(
                                "dd.MM.yyyy HH:mm:ss", currentTime) + "\r\n");
                        device.send(getSequence(), getEndFinder());

                        tryCount++;
                    }
                    // Returning here skips code 34; the finally block then reports 9999.
                    if (!dataOK && active) return;
            }

            device.dataChanged(this, 34);

        } catch (Exception e) {
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}
        finally
        {
            // When the reader was stopped, nothing is reported and nothing is printed.
            if (!dataOK && active)
                device.dataChanged(this,9999);
            else
                if (active) write("OK\r\n");
        }
	}

	 public byte[] getSequence()  {

        ModbusReadWriteMultipleRegisters para = new ModbusReadWriteMultipleRegisters(device,
                600,
                120,
                510,
                2);

        // currentTime goes into the two write registers, so each request carries the position
        // reached by the previous block.
        para.setTime(0, currentTime);

        // Records the transaction number of the request just built.
        transNr = ModbusReadWriteMultipleRegisters.getTransNr();

        return para.getData();
    }

    public void deviceReceive(byte[] data)
    {
        // Replies that arrive after the reader is stopped are logged as checksum failures and not
        // parsed.
        if ((data != null) && (data.length > 3)&&(active)) {
            try {
                ModbusResponseRegister para  = new ModbusResponseRegister(device,data);
                if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                    stopIt();
                }
                else
                if (para.checkCRC()) {
                    init(para);
                    dataOK = true;
                }
                else {
                    writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
        }
        received = true;
        device.getPort().setTimeOutListener(null);
    }

    public void init(ModbusResponseRegister para)
    {
        EventData eventData = null;
        // Each row is 3 registers of 2 bytes, so a full 240-byte reply (120 registers) gives 40
        // rows.
        int rowCount = para.getByteCount()/6;
        long t = 0;

        ArrayList<EventData> list = new ArrayList<EventData>();
        int added = 0;

        for(int i=0; i<rowCount;i++)
        {
            t = para.getRegisterTime(i*3);
            // Rows with time 0 are skipped and not counted in added.
            if (t>0)
            {
                // currentTime ends at the smallest time in the block; if a full block holds
                // nothing older, the next request repeats the same position until MAX_COUNT ends
                // the loop.
                if (currentTime>t)
                    currentTime = t;
                added++;

                eventData = new EventData(t, (char)para.getRegister(2+i*3));

                list.add(eventData);
            }
        }

        currentCount++;

        // Once the 101st block is parsed, currentTime = from ends the outer loop.
        if (currentCount > MAX_COUNT)
            currentTime = from;

        if (added > 0)
        {
            device.initEventData(list);

            // Fewer than 40 valid rows means the block was not full, for example 25 rows, and
            // reading stops; 40 rows continue with the next block.
            if (added < 40 )
                currentTime = from;
        }
        else
            currentTime = from;
    }
}
