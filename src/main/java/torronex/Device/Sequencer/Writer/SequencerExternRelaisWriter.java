/*
 * Builds a Modbus write-multiple-coils request that sets the device's external relay flags from
 * coil 0x6c, and handles the device's reply to it. getSequence packs the boolean flag array into
 * coil bytes. deviceReceive decodes the response, reports OK or an error, notifies the device on
 * success and clears the port's timeout listener whatever the outcome.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponse;
import torronex.Device.Common.Modbus.ModbusWriteMultipleCoils;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerExternRelaisWriter extends SequencerBasicWriter {

   public SequencerExternRelaisWriter(SequencerDevice device)  {
      super(device,"SequencerExternRelaisWriter_"+device.getName());
   }

   /**
    * Same as the one-argument constructor, but replaces the inherited device address with the
    * given one.
    */
   public SequencerExternRelaisWriter(SequencerDevice device,char deviceAddress) {
      super(device,"SequencerExternRelaisWriter_"+device.getName());
      this.deviceAddress=deviceAddress;
   }

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		int q=device.getExternRelaisFlags().length;

		// pack the relay flags eight per byte; a new byte is appended after each full byte
		byte status[]=new byte[1]; 
		int k=0;
		for(int i=0;i<q;i++) {
			// Flag i goes into byte k at bit i-8k, which is i mod 8, so flag 10 sets bit 2 of byte
			// 1.
			if(device.getExternRelaisFlags()[i]) status[k] |= 1<<(i-(k*8));
			if(((i+1) % 8)==0) {
				k++;
				byte A[]=new byte[k+1];
				System.arraycopy(status,0,A,0,status.length);
				status=A;
			}
		}
		// an empty trailing byte is left out and the remaining bytes are sent in reverse order
		byte D[]=new byte[(q+7)/8]; 
		for(int i=0;i<D.length;i++)  {
			D[i]=status[D.length-i-1];
		}
		request=new ModbusWriteMultipleCoils(device,0x6c,q,D);
		
		return request;
	}

	public void deviceReceive(byte[] data)
	{
		// A null reply, or one of three bytes or fewer, is reported as a failure without setting
		// received.
		if(data!=null && data.length>3){
			received=true;
			try {
				ModbusResponse Response=new ModbusResponse(device,data);
				if(Response.isError()) {
					writeErrorModbus(this,Response.getErrorCode());
				}
				else if(Response.checkCRC()){
					dataOK=true;
					write("OK\r\n");
					device.dataChanged(this,99999);
				}
				else writeError(this,0,"set relay failed");
			}
			catch(Exception ex) {
				writeError(this,0,"set relay failed");
				ex.printStackTrace();
			}
		}
		else
		{
			writeError(this,0,"set relay failed");
		}
		// Runs after every branch, including errors, exceptions and short replies.
		device.getPort().setTimeOutListener(null);
	}

}
