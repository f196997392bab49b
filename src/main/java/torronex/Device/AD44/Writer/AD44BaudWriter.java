/*
 * Writes a new baud rate to the single register 324 as a code and confirms the reply. getSequence
 * turns the rate from device.getNewBaud() into a code from 0 to 6. deviceReceive reports success
 * with change code 1324 instead of the 99999 used by the other writers here. Sending and retrying
 * come from the inherited startWriting loop, which waits for dataOK or lastError.
 */
package torronex.Device.AD44.Writer;

import torronex.Debug;
import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44BaudWriter extends AD44BasicWriter {
    public AD44BaudWriter(AD44Device device) {
        super(device, "AD44SystemOffsetWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 324, 1);
        int b = 0;
        // Codes rise with the rate: 9600 is 0, 19200 is 2 and 115200 is 6. Any rate not listed
        // leaves b at 0, the same code as 9600.
        switch (device.getNewBaud()) {
            case 9600:
                b = 0;
                break;
            case 14400:
                b = 1;
                break;
            case 19200:
                b = 2;
                break;
            case 28800:
                b = 3;
                break;
            case 38400:
                b = 4;
                break;
            case 57600:
                b = 5;
                break;
            case 115200:
                b = 6;
                break;
        }
        Debug.println("device.getNewBaud():" + device.getNewBaud() + "  =" + b);
        para.setValue(0, b);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if (para.isError()) {
                    // An exception reply stores its code in lastError, which ends startWriting
                    // without a resend.
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else {
                    if (para.checkCRC()) {
                        dataOK = true;
                        device.dataChanged(this, 1324);

                        write("OK");
                    } else {
                        writeError(this, 0, "CheckSum failed\r\n");
                    }
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        device.getPort().setTimeOutListener(null);
    }
}
