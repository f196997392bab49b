/*
 * Builds the request that sets one timer program on the box and handles the box's reply to it.
 * getSequence takes its values from the TimerData given to the constructor or, when none was
 * given, from device.getTimerData(). It packs them behind an 'S', address, '@' header and returns
 * EABoxRequest's bytes. deviceReceive accepts only a first reply byte equal to WRITE_OK, then
 * reports CHANGE_TIMERDATA to the device, and calls stopIt on every path.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;
import torronex.Device.EABox.TimerData;

public class EABoxTimerWriter extends EABoxBasicWriter {

	/**
	 * Stays null with the one-argument constructor, so getSequence then reads the device's current
	 * timer data at each call instead.
	 */
	TimerData timerData = null;
	
	
	public EABoxTimerWriter(EABoxDevice device) {
		super(device, "EABoxTimerWriter_"+device.getName());
		
	}
	public EABoxTimerWriter(EABoxDevice device, TimerData timerData) {
		super(device, "EABoxTimerWriter_"+device.getName());
		this.timerData = timerData;
	}
	

    @Override
    public byte[] getSequence() {
        char[] writeSequence = null;
        if (timerData == null) {
	        char programNr = (char) device.getTimerData().getProgramNr();
	        char startHour = (char) device.getTimerData().getStartHour();
	        char startMin = (char) device.getTimerData().getStartMin();
	        char endHour = (char) device.getTimerData().getEndHour();
	        char endMin = (char) device.getTimerData().getEndMin();
	        char year= (char) device.getTimerData().getYear();
	        char month = (char) device.getTimerData().getMonth();
	        char monthDay = (char) device.getTimerData().getMonthDay();
	        char weekDay = (char) device.getTimerData().getWeekday();
	        char channel = (char) device.getTimerData().getChannel();
	        char onOff = (char) device.getTimerData().getOnOff();
	        // Fourteen chars: the three header chars, then the eleven timer fields in this fixed
	        // order; both branches must keep the same order.
	        writeSequence = new char[]{'S', deviceAddress, '@', programNr, startHour,startMin,endHour,endMin,year,month,monthDay,weekDay,channel,onOff};
        }else {
	        char programNr = (char) timerData.getProgramNr();
	        char startHour = (char) timerData.getStartHour();
	        char startMin = (char) timerData.getStartMin();
	        char endHour = (char) timerData.getEndHour();
	        char endMin = (char) timerData.getEndMin();
	        char year= (char) timerData.getYear();
	        char month = (char) timerData.getMonth();
	        char monthDay = (char) timerData.getMonthDay();
	        char weekDay = (char) timerData.getWeekday();
	        char channel = (char) timerData.getChannel();
	        char onOff = (char) timerData.getOnOff();
	        writeSequence = new char[]{'S', deviceAddress, '@', programNr, startHour,startMin,endHour,endMin,year,month,monthDay,weekDay,channel,onOff};
        }
        // The char frame is handed to EABoxRequest, and the bytes it returns are what this writer
        // sends.
        EABoxRequest para = new EABoxRequest(writeSequence);
        return para.getData();
    }

    @Override
    public void deviceReceive(byte[] data) {
        // A null or empty reply is treated as a failed write, the same as a wrong first byte.
        if (data != null && data.length > 0) {
            try {
                if (uInt(data[0]) == WRITE_OK) { // E5
                    received = true;
                    // The device is notified only after received is set, and only on a WRITE_OK
                    // reply.
                    device.dataChanged(this, EABoxDevice.CHANGE_TIMERDATA);
                    write("OK\r\n");
                }
                else {
                    writeError(this, 0, "set timer failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "set timer failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "set timer failed");
        }
        // Runs after success, a failed reply, an empty reply and a caught exception alike, so the
        // writer always ends here.
        stopIt();
    }

	
}
