/*
 * Reads the Vario configuration block of 13 holding registers starting at 0x5dc and copies each
 * register into the device's VarioData, marking it valid. getSequence supplies the request, and
 * deviceReceive decodes the reply register by register, then signals the change with the code
 * 0x4b0. The Vario rest-time and temperature-alert readers fetch single fields of this same block
 * into the same VarioData object, so either reader can overwrite what this one stored.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;

public class SequencerVarioDataReader extends SequencerBasicReader {


    public SequencerVarioDataReader(SequencerDevice device) {
        super(device, "SequencerVarioDataReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadHoldingRegister(device, 0x5dc,13);
        return request;
    }

    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 3) {
            try {
                ModbusResponseRegister response = new ModbusResponseRegister(device,data);
                if (isEcho(data))
                {
                    writeError(this,0,"Error echo!");
                } else if (response.isError())
                {
                    lastError = response.getErrorCode();
                    writeErrorModbus(this,response.getErrorCode());
                } else if (response.checkCRC())
                {
                    VarioData varioData = device.getVarioData();
                    // The valid flag is set before the fields are filled. An exception in the
                    // decoding below therefore leaves VarioData marked valid with only some of its
                    // fields updated.
                    varioData.setValid(true);
                    varioData.setVarioActive(response.getRegisterBoolean(0));
                    // The loop length comes from VarioData's input array. For each index, it reads
                    // the indexed flag of register 1 for the input and of register 2 for the
                    // analog channel.
                    for (int index = 0; index < varioData.getInputActive().length; index++)
                    {
                        varioData.setInputActive(index,response.getRegisterBoolean(1,index));
                        varioData.setAnalogActive(index,response.getRegisterBoolean(2,index));
                    }
                    varioData.setActiveCount(response.getRegister(3));
                    varioData.setSwitchTime(response.getRegister(4));
                    varioData.setLimesMin(response.getRegister(5));
                    varioData.setLimesMax(response.getRegister(6));
                    varioData.setTempAlert(response.getRegisterBoolean(7));
                    varioData.setTestFunction(response.getRegisterBoolean(8));
                    varioData.setRestTime(response.getRegister(9));
                    // Register 10 carries three flags, read at indexes 0, 1 and 2 of the same
                    // register.
                    varioData.setSaveFunction(response.getRegisterBoolean(10,0));
                    varioData.setSwitchAlertRelais1(response.getRegisterBoolean(10,1));
                    varioData.setSwitchAlertRelais2(response.getRegisterBoolean(10,2));
                    varioData.setLimesMax2Enabled(response.getRegisterBoolean(11));
                    varioData.setLimesMax2(response.getRegister(12));
                    // These offsets match the single-field readers. Register 9 sits at 0x5dc+9 =
                    // 0x5e5 and register 7 at 0x5dc+7 = 0x5e3, and those readers signal 0x4b9 and
                    // 0x4b7, which are 0x4b0 plus the same offsets.
                    device.dataChanged(this,0x4b0);
                    dataOK = true;
                } else {
                    writeError(this,0,"CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this,0,"init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this,0,"CheckSum failed");
        }
        received = true;
    }
}
