/*
 * Reads one Modbus channel. getSequence builds a read-holding-register request from the channel's
 * address and length, and the inherited startReading sends it and retries. deviceReceive decodes
 * the reply into the channel value according to its length and type code, then sets dataOK, which
 * ends the base class's polling. A Modbus error reply stores its code in lastError instead.
 * Because the base loop repeats only while lastError is 0, that error stops further tries.
 */
package torronex.Device.ModBus.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.ModBus.ModBusChannel;

/**
 * Lesen eines ModBus-Kanals
 *
 */
public class ModBusChannelReader extends ModBusBasicReader{

	ModBusChannel modbusChannel=null;

/**
 * Konstruktor
 * @param modbusChannel Kanal
 */
	public ModBusChannelReader(ModBusChannel modbusChannel) {
		super(modbusChannel.getModBusDevice(),"ModBusChannelReader_"+modbusChannel.getModBusDevice().getName());
		this.modbusChannel=modbusChannel;
   }



/**
 * Builds a read-input-register request and passes the channel address through unchanged, unlike
 * getSequence, which handles the 40000 offset.
 */
public ModbusRequest getSequenceTest(){
	ModbusReadInputRegister para=new ModbusReadInputRegister(device,modbusChannel.getAddress(),modbusChannel.getLength());
	para.setDeviceAddress(modbusChannel.getModBusDevice().getDeviceAddress());
	return para;
}




/**
 * kplett neuProtokoll String bilden
 */

@Override
	public ModbusRequest getSequence() {
		// Addresses from 40000 to 49999 are taken as holding-register notation and reduced by
		// 40000, so 40010 becomes register 10. Any other address is sent unchanged. Both branches
		// build a holding-register read.
		if (modbusChannel.getAddress()>=40000 && modbusChannel.getAddress()<50000){
			ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device,modbusChannel.getAddress()-40000,modbusChannel.getLength());
			para.setDeviceAddress(modbusChannel.getModBusDevice().getDeviceAddress());
			return para;
		}else{
			ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device,modbusChannel.getAddress(),modbusChannel.getLength());
			para.setDeviceAddress(modbusChannel.getModBusDevice().getDeviceAddress());
			return para;
		}
	}


	/**
	 * Empfang prft CRC und ob es Messag mit Fehlercodes ist.
	 */
	public void deviceReceive(byte[] data) {
		// Once the reader is inactive, replies are ignored, and received and dataOK stay as they
		// were.
		if (active==false)return;
		device.getPort().setTimeOutListener(null);
		// A null reply or one of 3 bytes or fewer is reported as a checksum failure without
		// decoding.
		if (data != null && data.length>3){
			try{
				ModbusResponseRegister para=new ModbusResponseRegister(device,data);
				// A reply byte-identical to the sent sequence counts as an echo and is not
				// decoded. isEcho also records the result in wasEcho.
				if (isEcho(data)){
					writeError(this,0,"Error echo!");
				}else{
					if (para.isError()){
						lastError=para.getErrorCode();
						writeErrorModbus(this,para.getErrorCode());
					}else {
						if (para.checkCRC()){
							// Length and type code together pick the decoder. A combination not
							// listed leaves the channel value unchanged but still counts as
							// success below.
							if (modbusChannel.getLength()==1 && modbusChannel.getType()==4){
							    modbusChannel.setValue(para.getRegister(0));
							}
							else if (modbusChannel.getLength()==1 && modbusChannel.getType()==1){
							    modbusChannel.setValue(para.getRegisterUInt(0));
							}
							else if (modbusChannel.getLength()==2 && modbusChannel.getType()==2){
							    modbusChannel.setValue(para.getRegisterULong(0));
							}
							else if (modbusChannel.getLength()==2 && modbusChannel.getType()==64){
							    modbusChannel.setValue(para.getRegisterULongCDAB(0));
							}
							else if (modbusChannel.getLength()==2 && modbusChannel.getType()==8){
							    modbusChannel.setValue(para.getRegisterLong(0));
							}
							else if (modbusChannel.getLength()==2 && modbusChannel.getType()==16){
							    modbusChannel.setValue(para.getRegisterFloatIntel(0));
							}
							else if (modbusChannel.getLength()==2 && modbusChannel.getType()==32){
							    modbusChannel.setValue(para.getRegisterFloat(0));
							}
							else if (modbusChannel.getLength()==4 && modbusChannel.getType()==128){
							    modbusChannel.setValue(para.getRegisterDouble(0));
							}

							// Setting dataOK here is what lets the base polling loop return early
							// instead of retrying.
							device.dataChanged(this, 12);
							dataOK=true;
						}else{
							writeError(this,0,"CheckSum failed");
						}
					}
				}
			}catch(Exception ex){
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}
		}else {
			writeError(this,0,"CheckSum failed");
		}
		// Set on every path, including errors and echoes.
		received=true;
	}


}
