/*
 * Requests a raw memory dump with a function 0x66 frame and stores whatever bytes come back on the
 * device. startReading builds and sends the request, then polls while deviceReceive handles the
 * reply and sets received. If nothing has arrived by the end, the device is notified with code
 * 9999. Unlike the Modbus readers, it extends BasicReader directly and registers itself as the
 * device's reader in the constructor.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.TimeOutException;

public class MSL3MemDumpReader extends BasicReader {
    int startAddress = 0;
    MSL3Device device = null;

    public MSL3MemDumpReader(MSL3Device device, int startAddress) {
        super(device, "MSL3MemDumpReader_" + device.getName());
        this.startAddress = startAddress;
        this.device = device;
        this.device.setReader(this);
    }


    @Override
    public EndFinder getEndFinder() {
        if (endFinder == null)
            endFinder = new MemDumpEndFinder(this);
        return endFinder;

    }

    @Override
    public void startReading() {
        try {
            received = false;
            // request: address, function 0x66, start address (2 bytes), CRC (2 bytes)
            byte[] seq = new byte[6];
            seq[0] = BitTool.convertToByte(device.getDeviceAddressAsChar());
            seq[1] = BitTool.convertToByte(0x66);
            // The cast to char keeps only the low 16 bits, so a start address of 0x12345 is sent
            // as 0x2345.
            byte[] addressBytes = BitTool.getBytes((char) (this.startAddress));
            System.arraycopy(addressBytes, 0, seq, 2, 2);
            // The CRC covers only the first four bytes, because getCRC stops two bytes short of
            // the array end.
            byte[] crc = getCRC(seq);
            System.arraycopy(crc, 0, seq, seq.length - 2, 2);

            try {
                device.send(seq, this.getEndFinder());
            } catch (TimeOutException t) {
                System.err.println("Reader:" + getName());
                t.printStackTrace();
                if (this.active) {
                    writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
                    if (t.getMessage() == null || t.getMessage().length() == 0)
                        t.printStackTrace();
                }
                // A timeout of type 0x63 deactivates the reader, which also ends the wait loop
                // below at once.
                if (t.getType() == 0x63) {
                    active = false;
                }
            }


            int x = 0;
            // The post-increment allows at most ten passes, so the wait is bounded at about 500
            // ms.
            while ((x++) < 10 && (!received) && active) {
                sleep(50);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!received) { // No response
                device.dataChanged(this, 9999);
            }

            isReady = true;
        }
    }


    /**
     * The caller must pass the full frame with its last two slots reserved for the CRC. Only the
     * low byte of each of the first two calculateCRC results is kept.
     */
    public byte[] getCRC(byte[] data) {
        int[] crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (crc[0]);
        bytes[1] = (byte) (crc[1]);
        return bytes;

    }


    @Override
    public void deviceReceive(byte[] data) {
        if (!active)
            return;
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 0) {
            try {
                device.setMemDump(data);
                device.dataChanged(this, 112233);
                received = true;

            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }

        } else {
            writeError(this, 0, "No data");
        }
        // This is set even when no data came, so an empty or null reply also suppresses the 9999
        // notice in startReading.
        this.received = true;
    }
}
