/*
 * Reads one configured channel from a slave on the bus behind an MSL3 device and stores the
 * decoded value in that channel object. getSequence builds a read request from the channel's
 * input/holding flag, start address, length and slave address. The reply arrives through
 * deviceReceive, which clears the port timeout, screens the reply, decodes it by the channel's
 * length and type code, and notifies the device. The channel object supplies the request
 * parameters and also receives the result.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3ModbusChannel;

public class MSL3ModbusChannelReader extends MSL3BasicReader {

	/**
	 * Supplies the register kind, address, length, type code and slave address, and is the object
	 * the decoded value is written back into.
	 */
	MSL3ModbusChannel modbusChannel = null;
	
	/**
	 * MSL3ModbusChannelReader - modbusChannel vom MSL3 lesen
	 * @param modbusChannel
	 */
	public MSL3ModbusChannelReader(MSL3ModbusChannel modbusChannel) {
		// The base reader is tied to the channel's owning MSL3 device, and that device's name is
		// appended to build this reader's name.
		super(modbusChannel.getMSL3ModbusDevice().getMSL3Device(),"MSL3ModbusChannelReader_"+modbusChannel.getMSL3ModbusDevice().getMSL3Device().getName());
		this.modbusChannel = modbusChannel;
	}
		
	@Override
	public ModbusRequest getSequence() {
		// The channel flag picks function code style: input registers when true, holding registers
		// otherwise.
		if(modbusChannel.isInput())return getSequenceInput();
		else return getSequenceHolding();
	}

	public ModbusRequest getSequenceHolding() {
		// The register count comes from the channel, so a one-register channel requests exactly
		// one register.
		ModbusReadHoldingRegister request = new ModbusReadHoldingRegister(device,modbusChannel.getAddress(),modbusChannel.getLength());
		request.setDeviceAddress(modbusChannel.getMSL3ModbusDevice().getAddress());
		
		return request;
	}

	public ModbusRequest getSequenceInput() {
		ModbusReadInputRegister request = new ModbusReadInputRegister(device,modbusChannel.getAddress(),modbusChannel.getLength());
		request.setDeviceAddress(modbusChannel.getMSL3ModbusDevice().getAddress());
		
		return request;
	}
	
	/**
	 * Replies are screened in a fixed order: echo, then Modbus exception, then CRC, and only a
	 * reply passing all three is decoded.
	 */
	@Override
	public void deviceReceive(byte[] data) {
		//wenn nicht aktiv, sofort verlassen
		if(!active) return;
		//timer löschen
		device.getPort().setTimeOutListener(null);

		// Null data or a reply of three bytes or fewer is reported as a checksum failure without
		// being parsed.
		if(data != null && data.length>3){
			try{
				ModbusResponseRegister response = new ModbusResponseRegister(device,data);
								
				if(isEcho(data)) writeError(this, 0, "Error echo!");
				else if(response.isError()) {
					// The exception code is kept in lastError as well as reported.
					lastError = response.getErrorCode();
					writeErrorModbus(this, response.getErrorCode());
				}else if(response.checkCRC()) {
					//value(s) in modbus channel lesen
					
					if(modbusChannel.getLength()==1 && modbusChannel.getType()==4)
						modbusChannel.setValue(response.getRegister(0));
					else if(modbusChannel.getLength()==1 && modbusChannel.getType()==1)
						modbusChannel.setValue(response.getRegisterUInt(0));
					
					else if(modbusChannel.getLength()==2 && modbusChannel.getType()==2)
						modbusChannel.setValue(response.getRegisterULong(0));
					
					else if(modbusChannel.getLength()==2 && modbusChannel.getType()==64)
						modbusChannel.setValue(response.getRegisterULongCDAB(0));
					
					else if(modbusChannel.getLength()==2 && modbusChannel.getType()==8)
						modbusChannel.setValue(response.getRegisterLong(0));
					
					else if(modbusChannel.getLength()==2 && modbusChannel.getType()==16)
						modbusChannel.setValue(response.getRegisterFloatIntel(0));
					
					else if(modbusChannel.getLength()==2 && modbusChannel.getType()==32)
						modbusChannel.setValue(response.getRegisterFloat(0));
				
					
					// This runs after any CRC-valid reply, even when no length/type pair matched
					// and no value was set; for example, length 2 with type 4 leaves the old value
					// in place.
					device.dataChanged(this, 11348);
					dataOK = true;
					
					System.out.println("modbusChannel:"+modbusChannel.getValue());

				} else writeError(this, 0, "CheckSum failed");
			}catch (Exception e) {
				// Any exception thrown while parsing or decoding is reported as "init failed", and
				// received is still set afterwards.
				writeError(this, 0, "init failed");
				e.printStackTrace();
			}
		} else writeError(this, 0, "CheckSum failed");
		//gelesen
		received = true;		
	}
}
