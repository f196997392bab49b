/*
 * Reads a long text in chunks of 122 holding registers, one chunk per index. Each chunk is
 * filtered down to printable ASCII plus tab, CR and LF, and the chunks build the device's TCP test
 * text. Index 0 replaces the stored text and any other index appends to it, so chunks must be read
 * in ascending order from 0. Each valid chunk signals change code 4788.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.Toolbox;

/***
 * Read TCP test data in blocks of 122 registers
 *
 */

public class MSL3TCPTestReader extends MSL3BasicReader{
	int index = 0;
	
	public MSL3TCPTestReader(MSL3Device _device,int index) 
	{
		super(_device,"MSL3TCPTestReader_"+_device.getName());
		this.index = index;
	}
	public ModbusRequest getSequence() {
		// Chunks sit back to back: index 0 starts at 4788 (0x12b4), index 1 at 4910 and index 2 at
		// 5032.
		int address = 0x12b4 + index * 122;
		ModbusReadHoldingRegister modbus = new ModbusReadHoldingRegister(device,address,122); // [4788]
		return modbus;
	}

	public void deviceReceive(byte[] data) {
		if (!active) return;
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) 	
		{
			try{
				ModbusResponseRegister modbus = new ModbusResponseRegister(device,data);
				if (isEcho(data))
				{
					writeError(this,0,"Error echo!");
				}				
				else 
					if (modbus.isError())
					{
						lastError = modbus.getErrorCode();
						writeErrorModbus(this, modbus.getErrorCode());
					}
					else if (modbus.checkCRC())
					{
						//hier was bekommen
						byte[] ascii = modbus.getRegisterBytes(0, 122);
						
						// kill all non ascii and invalid control chars (like 0x00,0x1a);
						byte[] work = new byte[ascii.length];
						
						int work_pos = 0;
						
						int b;
						for (byte by:ascii)
						{
							b = BitTool.uInt(by);
							// Keeps bytes from 0x20 to 0x7F; of the control characters only CR, LF
							// and tab are kept, so padding such as 0x00 is dropped.
							if (b >= ' ' && b <  0x80)
							{
								work[work_pos++] = by;
							}
							else if (b == 0xd || b == 0xa || b == 0x9)
							{
								work[work_pos++] = by;
							}
						}
						
						String test = new String(work,0,work_pos,Toolbox.getDefaultCharset());
						test.trim();
						
						// A later chunk is appended to whatever text is already stored, so reading
						// out of order or skipping index 0 mixes in stale text.
						if (index == 0)
						{
							device.setTcpTestData(test);
						}
						else
						{
							test = device.getTcpTestData() + test;
							device.setTcpTestData(test);
						}
						device.dataChanged(this, 4788);
						dataOK = true;
					}
					else writeError(this,0,"CheckSum failed");
			}
			catch (Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}
		}
		else writeError(this,0,"CheckSum failed");
		received = true;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Changing the index moves the next request to another chunk and leaves the stored text alone.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
