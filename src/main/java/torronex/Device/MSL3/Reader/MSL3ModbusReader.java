/*
 * Reads four consecutive registers from a chosen address on a slave behind an MSL3 device. It
 * decodes the same data as every supported numeric format and keeps the results in a
 * RegisterValue. The caller fixes input or holding registers and the start address at
 * construction. getSequence builds the request, deviceReceive fills registerValue on a valid
 * reply, and getRegisterValue exposes that shared object.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3ModbusDevice;

public class MSL3ModbusReader extends MSL3BasicReader {

	/**
	 * The slave whose bus address is put into each request.
	 */
	MSL3ModbusDevice msl3ModbusDevice = null;
	boolean isInput = false;
	int address = 0;
	/**
	 * Created once and reused, so each successful reply overwrites the same object that
	 * getRegisterValue hands out.
	 */
	RegisterValue registerValue = new RegisterValue();
	
	/**
	 * MSL3ModbusReader - Register lesen
	 * @param msl3ModbusDevice
	 */
	public MSL3ModbusReader(MSL3ModbusDevice msl3ModbusDevice, boolean isInput, int address) {
		super(msl3ModbusDevice.getMSL3Device(),"MSL3ModbusReader_"+msl3ModbusDevice.getMSL3Device().getName());
		this.msl3ModbusDevice = msl3ModbusDevice;
		this.isInput = isInput;
		this.address = address;
		// The register address is recorded in the result object up front, so it is already present
		// before any reply arrives.
		registerValue.setRegister(address);
	}
	
	@Override
	public ModbusRequest getSequence() {
		if(isInput)return getSequenceInput();
		else return getSequenceHolding();
	}

	public ModbusRequest getSequenceHolding() {
		// Four registers are always requested, whatever format is wanted, so that one reply covers
		// every interpretation decoded below.
		ModbusReadHoldingRegister request = new ModbusReadHoldingRegister(device,address,4);
		request.setDeviceAddress(msl3ModbusDevice.getAddress());
		
		return request;
	}

	public ModbusRequest getSequenceInput() {
		ModbusReadInputRegister request = new ModbusReadInputRegister(device,address,4);
		request.setDeviceAddress(msl3ModbusDevice.getAddress());
		
		return request;
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		//wenn nicht aktiv, sofort verlassen
		if(!active) return;
		//timer löschen
		device.getPort().setTimeOutListener(null);

		if(data != null && data.length>3){
			try{
				ModbusResponseRegister response = new ModbusResponseRegister(device,data);
								
				if(isEcho(data)) writeError(this, 0, "Error echo!");
				else if(response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this, response.getErrorCode());
				}else if(response.checkCRC()) {
					//alle Register Werte in registerValue umschreiben
					registerValue.setValueSWORD(response.getRegister(0));
					
					// Every format is decoded from register 0. The one-register formats use only
					// the first register of the four, and the two-register formats use the first
					// two.
					registerValue.setValueWORD(response.getRegisterUInt(0));

					registerValue.setValueDWORD_AB_CD(response.getRegisterULong(0));
					
					registerValue.setValueDWORD_CD_AB(response.getRegisterULongCDAB(0));
								
					registerValue.setValueSDWORD(response.getRegisterLong(0));
					
					registerValue.setValueFLOAT_INTEL(response.getRegisterFloatIntel(0));
					
					registerValue.setValueFLOAT(response.getRegisterFloat(0));
					
					// This uses the same notification code as the channel reader, so listeners
					// cannot tell the two readers apart by code.
					device.dataChanged(this, 11348);
					dataOK = true;

				} else writeError(this, 0, "CheckSum failed");
			}catch (Exception e) {
				writeError(this, 0, "init failed");
				e.printStackTrace();
			}
		} else writeError(this, 0, "CheckSum failed");
		//gelesen
		received = true;		
	}

	/**
	 * Returns the live object rather than a snapshot, so its contents change after the next
	 * successful read.
	 */
	public RegisterValue getRegisterValue() {
		return registerValue;
	}
}
