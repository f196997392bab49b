/*
 * Issues one Modbus diagnostic request whose sub-function is fixed at construction, then stores
 * the returned counter in the matching field of the device's diagnostic record. The same
 * subFunction value builds the request in getSequence and selects the setter in deviceReceive.
 * Unlike the register readers, this reader does not check the reply for an echo.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusDiagRequest;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseDiag;
import torronex.Device.EABox2.EABox2Device;

public class EABox2DiagReader extends EABox2BasicReader
{
	/**
	 * Used twice: as the request's sub-function and as the switch key that picks where the result
	 * goes.
	 */
	int subFunction = 0;

	public EABox2DiagReader(EABox2Device device, int subFunction)
	{
		super(device, "EABox2DiagReader_" + device.getName());
		this.subFunction = subFunction;
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusDiagRequest para = new ModbusDiagRequest(device, subFunction);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);

		if ((data == null) || (data.length <= 3))
		{
			writeError(this, 0, "CheckSum failed");
		}
		else
		{
			try
			{
				ModbusResponseDiag para = new ModbusResponseDiag(device, data);

				if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC())
				{
					// Only the value at index 0 is used. A sub-function outside 0x0B to 0x0E
					// updates no counter but still sets dataOK and fires dataChanged.
					int v = para.getCharFromIndex(0);
					switch (subFunction)
					{
						case 0x000B:
							device.getEABox2Diag().setMessageCount(v);
						break;
						case 0x000C:
							device.getEABox2Diag().setCommunictationErrorCount(v);
						break;
						case 0x000D:
							device.getEABox2Diag().setExeptionErrorCount(v);
						break;
						case 0x000E:
							device.getEABox2Diag().setSlaveMessageCount(v);
						break;
					}
					dataOK = true;
					device.dataChanged(this, 123547);
				}
				else
				{
					writeError(this, 0, "CheckSum failed\r\n");
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		}
		received = true;
	}
}
