/*
 * Reads the stored user name and password from 100 holding registers starting at 0xAF8 and splits
 * the returned bytes into the two strings. Both strings are written to the device's TCPData, and
 * the change is signalled under 0xaf8. getSequence supplies the request, and deviceReceive handles
 * the reply with the same echo, Modbus error and CRC checks as the other sequencer readers. Once
 * the reader is active, received is set on every path.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;
import torronex.Tools.Toolbox;

public class SequencerTCPUserPasswordReader extends SequencerBasicReader {



    public SequencerTCPUserPasswordReader(SequencerDevice device) {
        super(device, "SequencerTCPUserPasswordReader"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadHoldingRegister(device, 0xAF8,100);
        return request;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active)
            return;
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
                    TCPData tcpData = device.getTCPData();
                    byte[] b = response.getRegisterBytes(0,100);
                    // user ends at the first 0 byte after position 0, password ends at the first 0xFF byte
                    int index1 = -1;
                    int index2 = -1;
                    int pos = 0;
                    // Byte 0 is never taken as the user terminator because pos must be above 0.
                    // After index1 is found, later zero bytes fall through to the 0xFF test, and
                    // only the first 0xFF position is kept.
                    for (byte c : b)
                    {
                        if (pos > 0 && index1 == -1 && c == 0)
                            index1 = pos;
                        else
                        if (BitTool.uInt(c) == 255 && index2 == -1)
                            index2 = pos;
                        pos++;
                    }
                    String user = "";
                    String password = "";
                    // For example, the bytes x,'a','b',0,'p','q',0xFF give index1 3 and index2 6.
                    // The user is then the 3-1 = 2 bytes from position 1, "ab", and the password
                    // the 6-3-1 = 2 bytes from position 4, "pq".
                    if(index1 > 0)
                    {
                        byte[] u = new byte[index1-1];
                        System.arraycopy(b,1,u,0,u.length);
                        user = new String(u, Toolbox.getDefaultCharset());
                    }
                    // If 0xFF comes before the first zero, index2-index1-1 is negative and the
                    // allocation throws. The catch then reports init failed, and TCPData is not
                    // updated. If a terminator is missing, the matching string stays empty.
                    if (index1 > 0 && index2 > 0)
                    {
                        byte[] p = new byte[index2-index1-1];
                        System.arraycopy(b,index1+1,p,0,p.length);
                        password = new String(p, Toolbox.getDefaultCharset());
                    }
                    tcpData.setUser(user);
                    tcpData.setPassword(password);
                    device.dataChanged(this,0xaf8);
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
