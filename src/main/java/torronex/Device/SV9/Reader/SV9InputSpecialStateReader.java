/*
 * Reads holding register 329, splits two 4-bit fields from it (bits 8–11 and bits 0–3), maps each
 * to a colour code with getValue, and passes the pair to setInputSpecialState. No change code is
 * reported here. A reply is used only when it has no Modbus error and passes the CRC check.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9InputSpecialStateReader extends SV9BasicReader{

    public SV9InputSpecialStateReader(SV9Device device)
    {
        super(device,"SV9InputSpecialStateReader_"+device.getName());
    }

    public byte[] getSequence()
    {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 329, 1);

        return para.getData();
    }

    public void deviceReceive(byte[] data)
    {
        device.getPort().setTimeOutListener(null);
        if ((data != null) && (data.length > 3)) {
            try {
                ModbusResponseRegister para = new ModbusResponseRegister(device, data);
                if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                }
                else
                if (para.checkCRC()) {

                    int status = 0;
                    int input[] = new int[2];

                    status = para.getRegister(0);

                    // Example: status 0x0201 gives input[0] = 2 and input[1] = 1, which getValue
                    // maps to RED (1) and GREEN (3); bits 4–7 and 12–15 are ignored.
                    input[0]=  (status & 0x0f00)>>8;
                    input[1]=  (status & 0x000f)>>0;

                    input[0] = getValue(input[0]);
                    input[1] = getValue(input[1]);

                    device.setInputSpecialState(input);
                    // dataOK ends the retry loop in SV9BasicReader.startReading.
                    dataOK = true;
                }
                else {
                    writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
        }
        // Set on every path, valid or not.
        received = true;
    }

    /**
     * Returns GREEN only for exactly 1. Otherwise the first set bit among 0x02, 0x04 and 0x08,
     * checked in that order, decides: 3 gives RED, 0x0C gives YELLOW. 0, or a value with none of
     * those bits, gives 0.
     */
    public int getValue(int value)
    {
        final int RED       = 1;
        final int YELLOW    = 2;
        final int GREEN     = 3;
        final int GREY      = 4;

        int ret = 0;
        if (value == 1)
            ret = GREEN;
        else
        if ((value & 0x02) > 0)
            ret = RED;
        else
        if ((value & 0x04) > 0)
            ret = YELLOW;
        else
        if ((value & 0x08) > 0)
            ret = GREY;

        return ret;
    }

}
