/*
 * Reads input registers 200 and 201 one at a time, without retries. currentAddress picks the
 * address that getSequence requests and routes each reply to deviceReceive200 or deviceReceive201.
 * Each handler stores the first flag of its reply in flag[0] or flag[1] and sets its own OK field.
 * Only when both addresses succeeded are the flags passed to setInputFlags and change code 18
 * reported.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadInput;
import torronex.Device.Common.Modbus.ModbusResponseInput;
import torronex.Device.SV9.SV9Device;

public class SV9InputReader extends SV9BasicReader{

    /**
     * Must still hold the address of the pending request when its reply is handled, because
     * deviceReceive branches on it.
     */
    int currentAddress = 200;
    boolean address200OK = false;
    boolean address201OK = false;
    /**
     * One slot per address: index 0 for 200, index 1 for 201.
     */
    boolean flag[] = new boolean[2];

    public SV9InputReader(SV9Device device)
    {
        super(device, "SV9InputReader_" + device.getName());
    }

    public void startReading(){
  		try {
            // The OK fields are reset on each run; flag is not, but it is passed on only when both
            // fields are true again.
            currentAddress = 200;
            address200OK = false;
            address201OK = false;

            write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000 +"sec)\r\n");
            device.send(getSequence(), getEndFinder());

            // received is cleared only after the first send, so the finally block judges the run
            // by the reply to 201.
            received = false;
            // Moves to 201, which switches both the next request and the reply routing.
            currentAddress++;

            write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000 +"sec)\r\n");
            device.send(getSequence(), getEndFinder());


            if (address200OK && address201OK)
            {
                device.setInputFlags(flag);

                device.dataChanged(this, 18);
            }

        } catch (Exception e) {
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}
        finally
        {
            // Any handled reply to the second request counts, even a failed one, because
            // deviceReceive always sets received.
            if (!received)
                device.dataChanged(this,9999);
            else
                write("OK\r\n");
        }
	}

	 public byte[] getSequence(){

        ModbusReadInput para = new ModbusReadInput(device,currentAddress,1);

        return para.getData();
    }

    public void deviceReceive(byte[] data)
    {
        device.getPort().setTimeOutListener(null);

        // Any address other than 200 is handled as 201.
        if (currentAddress == 200)
            deviceReceive200(data);
        else
            deviceReceive201(data);

        received = true;
    }

    public void deviceReceive200(byte[] data)
    {
        device.getPort().setTimeOutListener(null);

        if ((data != null) && (data.length > 3)) {
            try {
                ModbusResponseInput para = new ModbusResponseInput(device,data);
                if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                }
                else
                if (para.checkCRC()) {
                    address200OK = true;

                    // Only the first flag of the reply is kept.
                    flag[0] = para.flags()[0];

                    dataOK = true;
                    // The handlers print "OK" on success, separate from the "OK" in startReading.
                    write("OK\r\n");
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

    }

    public void deviceReceive201(byte[] data)
    {
        device.getPort().setTimeOutListener(null);

        if ((data != null) && (data.length > 3)) {
            try {
                ModbusResponseInput para = new ModbusResponseInput(device,data);
                if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                }
                else
                if (para.checkCRC()) {
                    address201OK = true;

                    flag[1] = para.flags()[0];

                    dataOK = true;
                    write("OK\r\n");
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
    }

}
