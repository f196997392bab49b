/*
 * Reads holding registers 330 and 365 one after the other in a single pass, without retries.
 * registerNr decides both which address getSequence requests and where deviceReceive stores the
 * value: setDeviceState for 330 and setStateStg for any other number. The finally block reports
 * code 37 with "OK" if a reply was handled after the second send, otherwise code 9999.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9DiagReader extends SV9BasicReader{
    boolean checkSumError = false;
    int registerNr = 0;
    /**
     * Holds the same object the base constructor stores in its device field.
     */
    SV9Device device = null;

    public SV9DiagReader(SV9Device device)
    {
        super(device,"SV9DiagReader_"+device.getName());
        this.device  = device;
    }

    public void startReading(){
        try
        {
            byte[] b = null;

            // Used only in the printed messages; the actual waits come from the end finder's
            // timeouts.
            long maxWait = 4000;

            // deviceReceive reads registerNr to pick the setter, so it must still be 330 when the
            // reply to this request is handled.
            registerNr = 330;
            received = false;

            write("Send readsequence Register["+registerNr+"]. Wait...(max "+maxWait/1000+"sec )  \r\n");
            checkSumError = false;
            b  = getSequence();

            device.send(b, getEndFinder());

            // received is cleared again here, so the outcome in finally reflects only the second
            // request.
            registerNr = 365;
            received = false;

            write("Send readsequence Register["+registerNr+"] Wait...(max "+maxWait/1000+"sec )  \r\n");
            checkSumError = false;
            b  = getSequence();

            device.send(b, getEndFinder());


        } catch (Exception e) {
            write("Error:"+e.getMessage()+"\r\n");
        }
        finally
        {
            // deviceReceive sets received on every path, including CRC and Modbus errors, so "OK"
            // here means a reply arrived, not that it was valid.
            if (received)
            {
                device.dataChanged(this, 37);
                write("OK\r\n");
            }
            else
                device.dataChanged(this, 9999);
        }

    }

    public byte[] getSequence()
    {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, registerNr, 1);

        return para.getData();
    }

    public void deviceReceive(byte[] data)
    {
        device.getPort().setTimeOutListener(null);
        if ((data != null) && (data.length > 3)) {
            try {
                ModbusResponseRegister para = new ModbusResponseRegister(device,
                        data);
                // There is no echo check; a Modbus error stops the reader.
                if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                    stopIt();
                } else if (para.checkCRC()) {
                    dataOK = true;

                    // Any registerNr other than 330 is treated as the 365 request.
                    if (registerNr == 330)
                        device.setDeviceState(para.getRegister(0));
                    else
                        device.setStateStg(para.getRegister(0));
                }
                else
                {
                    writeError(this, 0, "CheckSum failed");
                    checkSumError = true;
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                checkSumError = true;
            }
        }
        else {
            writeError(this, 0, "no data received");
            checkSumError = true;
        }
        received = true;
        device.getPort().setTimeOutListener(null);
    }

}
