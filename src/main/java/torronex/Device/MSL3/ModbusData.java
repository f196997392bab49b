package torronex.Device.MSL3;

/**
 * Data kept per Modbus slave behind an MSL 3 (MSL3ModbusDevice.getModbusData/setModbusData).
 * Nothing reads members of it yet.
 */
public class ModbusData {
}
