/*
 * Reads 8 holding registers from address 2500 and unpacks them into the device's TCPData network
 * settings: IP address, host bits, gateway address, TCP port and DNS address. Each four-part
 * address is built from two registers, taking the high byte and then the low byte of each.
 * deviceReceive ignores replies while the reader is inactive. Otherwise it clears the port timeout
 * listener and rejects echoes, Modbus errors and CRC failures. On success it fills TCPData, calls
 * dataChanged with tag 2500 and sets dataOK. received is set on every path past the active check.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;

public class SequencerTCPReader extends SequencerBasicReader
{

public SequencerTCPReader(SequencerDevice para) {
    super(para,"SequencerTCPReader_"+para.getName());
}

public ModbusRequest getSequence() {
    // Layout read below: registers 0 and 1 hold the IP address, 2 the host bits, 3 and 4 the
    // gateway, 5 the port, and 6 and 7 the DNS address, eight in all.
    ModbusRequest result=new ModbusReadHoldingRegister(device,2500,8);
    return result;
}

public void deviceReceive(byte[] para) {
    // An inactive reader returns before clearing the timeout listener or setting received.
    if (!active) {
        return;
    }
    device.getPort().setTimeOutListener(null);

    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseRegister result=new ModbusResponseRegister(device,para);
            if (isEcho(para)) {
                writeError(this,0,"Error echo!");
            } else {
                if (result.isError()) {
                    lastError=result.getErrorCode();
                    writeErrorModbus(this,result.getErrorCode());
                } else {
                    if (result.checkCRC()) {
                       TCPData data=device.getTCPData();
                       // Each register gives two address parts, high byte first. For example,
                       // register 0 = 0x0A01 and register 1 = 0x0203 give the parts 10, 1, 2, 3 in
                       // that order.
                       data.setIPAddress(result.getRegisterOnlyHighByte(0),
                                         result.getRegisterOnlyLowByte(0),
                                         result.getRegisterOnlyHighByte(1),
                                         result.getRegisterOnlyLowByte(1));
                       // Host bits and the port are taken as whole register values, not split into
                       // bytes.
                       data.setHostBits(result.getRegister(2));
                       data.setGatewayIPAddress(result.getRegisterOnlyHighByte(3),
                                                result.getRegisterOnlyLowByte(3),
                                                result.getRegisterOnlyHighByte(4),
                                                result.getRegisterOnlyLowByte(4));
                       data.setTCPPort(result.getRegister(5));
                       data.setDNSIPAddress(result.getRegisterOnlyHighByte(6),
                                            result.getRegisterOnlyLowByte(6),
                                            result.getRegisterOnlyHighByte(7),
                                            result.getRegisterOnlyLowByte(7));
                       device.dataChanged(this,2500);
                       dataOK=true;
                    } else {
                        writeError(this,0,"CheckSum failed");
                    }
                }
            }
        } catch (Exception ex) {
            // If an exception is thrown partway through unpacking, the setters already called have
            // written into the shared TCPData; dataOK is not set.
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
    } else {
        writeError(this,0,"CheckSum failed");
    }

    received=true;
}

}
