/*
 * Pulls the device's event log backwards in time, in batches, from till down to from. Each request
 * writes currentTime into two registers at 510 and reads 120 registers from 600. That is room for
 * 40 events of three registers each: a time in two registers and an event code in the third. init
 * moves currentTime down to the oldest time seen. It pushes currentTime to from when a batch is
 * short or empty, or when MAX_COUNT batches have been read, and that ends the loop in
 * startReading. Each batch is sent at most three times. Listeners get code 1511 on completion and
 * 9999 on failure.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadWriteMultipleRegisters;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.EventData;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

public class SequencerEventReader extends SequencerBasicReader {
	
	/**
	 * from and till are the lower and upper bounds, in the same time unit as the register times.
	 * currentTime starts at till and only decreases.
	 */
	long from = 0;
	long till = 0;
	long currentTime = 0;
	long t1 = 0;
	int c = 0;
	
	public final static int MAX_COUNT = 100;
        
	/**
	 * Counts the batches parsed by init. Once it passes MAX_COUNT, the read is forced to finish.
	 */
	int currentCount = 0;
    
	public SequencerEventReader(SequencerDevice dev, long f, long t) {
		super(dev, "SequencerReader_" + dev.getName());
		from = f;
		till = t;
	}
	
	@Override
	public void startReading() {
		try {
			// The collected event list is cleared once per run, and lastEventData is cleared
			// before every send.
			device.eventData().clear();
			currentTime = till;
                        int retry = 0;
			while (currentTime > from && active) {
				received = false;
				retry = 0;
				dataOK = false;
				// An attempt is repeated while dataOK is unset and the reader is active, up to
				// three attempts per batch.
				while (retry < 3 && !dataOK && active) {
					retry++;
					received=false;
					dataOK = false;
					device.lastEventData().clear();
                                        c++;
                    write("Send sequence. Wait...(max "
                            + getEndFinder().getMaxTimeOut() / 1000
                            + "sec) "
                            + Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss", currentTime)+"\r\n");
                    device.send(getSequence2(), getEndFinder());
				}
				// If all three attempts fail while the reader is still active, the method returns
				// here, and the finally block reports code 9999.
				if (!dataOK && active)
					return;
			}
			device.dataChanged(this, 1511);
		} catch (Exception ex) {
			write("Error:" + ex.getMessage() + "\r\n");
			ex.printStackTrace();
		} finally {
			// No failure is reported for a reader that was stopped, because active is false then.
			if(!dataOK && active)
				device.dataChanged(this, 9999);
			else 
			if(active) write("OK\r\n");
		}
	}
	
	@Override
	public ModbusRequest getSequence() {
		// Builds the same request as getSequence2. startReading sends the raw bytes from
		// getSequence2.
		ModbusRequest para = new ModbusReadWriteMultipleRegisters(device, 600, 120, 510, 2);
		((ModbusReadWriteMultipleRegisters) para).setTime(0, currentTime);
		return para;
	}
        
	public byte[] getSequence2() {
		ModbusRequest para = new ModbusReadWriteMultipleRegisters(device, 600, 120, 510, 2);
		((ModbusReadWriteMultipleRegisters) para).setTime(0, currentTime);
		return para.getData();
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		// A reply that arrives after the reader was deactivated is treated like a bad reply.
		if (data == null || data.length <= 3 || !active) {
			writeError(this, 0, "CheckSum failed");
			received = true;
			device.getPort().setTimeOutListener(null);
			return;
		}
		try {
			ModbusResponseRegister para = new ModbusResponseRegister(device,
							data);
			if (para.isError()) {
				writeErrorModbus(this, para.getErrorCode());
				// A Modbus exception stops the reader, so the loop in startReading exits through
				// its active condition.
				stopIt();
			} else if (!para.checkCRC()) {
				writeError(this, 0, "CheckSum failed");
			} else {
				init(para);
				dataOK = true;
				write("OK\r\n");
			}
		} catch (Exception ex) {
			writeError(this, 0, "init failed");
			ex.printStackTrace();
		}
		received = true;
		device.getPort().setTimeOutListener(null);
	}
	
	public void init(ModbusResponseRegister para) {
		EventData ed = null;
		// The byte count divided by six gives the number of three-register events. For example,
		// 240 bytes gives 40. Entries whose time is 0 are skipped.
		int m = para.getByteCount() / 6;
		long t = 0;
		int i = 0;
		ArrayList<EventData> eventList = new ArrayList<EventData>();
		int count=0;
		for(i=0;i<m;i++) {
			t = para.getRegisterTime(i*3);
			if(t>0) {
				if(currentTime > t) currentTime = t;
				count++;
				ed = new EventData(t, (char)para.getRegister(2+i*3));
			    eventList.add(ed);
			}
		}
		currentCount++;
		if(currentCount>MAX_COUNT) {
			currentTime = from;
		}
		if(count>0) { 
			device.initEventData(eventList);
			// Fewer than 40 events, for example 25, means the log is used up. currentTime becomes
			// from and the outer while loop ends.
			if(count<40) {
				currentTime = from;
			}
		} else
			currentTime = from;
	}
}
