/*
 * Sends a single register write of value 1 to 0x15e, using its own startWriting and end finder in
 * place of the inherited ones. startWriting clears received, announces the maximum wait, registers
 * this writer as the device's reader and sends. deviceReceive sets received and reports the reply
 * text. After send returns or fails, startWriting clears the timeout listener and, if no reply
 * arrived, notifies the device with 9999.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

public class SequencerResetBoxWriter extends SequencerBasicWriter {

	public SequencerResetBoxWriter(SequencerDevice device) {
		super(device,"SequencerResetBoxWriter_"+device.getName());
	}

	public void startWriting() {
		EndFinder e=null;
		try {
			// Reset before sending, so the check in finally reflects only this exchange.
			received=false;
			e=getEndFinder();
			// The timeout is divided by 1000 to give whole seconds, e.g. 15000 becomes 15.
			write("Send sequence. Wait...(max "+(e.getMaxTimeOut() /1000L)+"sec)\r\n");
			device.setReader(this);
			device.send(getSequence().getData(),e);
		} catch(Exception ex) {
			write("Error:"+ex.getMessage()+"\r\n");
			ex.printStackTrace();
		}
		finally {
			device.getPort().setTimeOutListener(null);
			// This runs in finally, so the notification also follows an exception thrown before or
			// during send.
			if(!received) device.dataChanged(this,9999);
		}
	}
	
	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		request=new ModbusWriteMultipleRegisters(device,0x15e,1);
		((ModbusWriteMultipleRegisters)request).setValue(0,1);
		return request;
	}
		
	public void deviceReceive(byte[] data) {
		String s="";
		if(data!=null && data.length>3) {
			received=true; 
			try {
				ModbusResponseWriteMultipleRegister response=new ModbusResponseWriteMultipleRegister(device,data);
				if(response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this,response.getErrorCode());
				}
				else {
					// No CRC check here: any reply that is not an error counts as success, and the
					// device is notified with 0x15e.
					dataOK=true;
					device.dataChanged(this,0x15e);
					s=new String(data,Toolbox.getDefaultCharset());
					int i=s.indexOf("\n");
					// Keeps only the text after the first newline, so "ab\nxyz" becomes "\r\nxyz";
					// if the newline is at index 0 or absent, s stays whole.
					if(i>0) s="\r\n"+s.substring(i).trim();
					write(s+"\r\nOK");
				}
			}
			catch(Exception ex) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}
		}
		else {

			writeError(this,0,"CheckSum failed");
		}
		device.getPort().setTimeOutListener(null);
	}

	public EndFinder getEndFinder() {
		// A new end finder, tied to this writer, is built on each call.
		EndFinder e=new SequencerResetBoxEndFinder(this);
		return e;
	}
	
}
