/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the last
 * polled values of an SV9 device (one record per device).
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class SV9PollData extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private long timeStamp;
	private String name;
	private String description;
	private int current;
	private int phase1, phase2, phase3;
	private int temperature;
	private int deviceState;
	private int errorInput;
	private int r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11;
	private int inputSpecial1, inputSpecial2;
	private boolean inputState1, inputState2, inputState3;

	private transient Device device;

	public SV9PollData(Device device) {
		super(device.getDBFactory());
		this.device = device;
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
	}

	@Override
	protected String uniqueKey() {
		return "" + deviceID;
	}

	/** The record of this device, or null. */
	public static SV9PollData get(Device device) {
		return device.getDBFactory().getStore().first(SV9PollData.class, device.getDBFactory(),
				s -> device.getid() > 0 && s.deviceID == device.getid(), null);
	}

	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public void setCurrent(int current) { this.current = current; }
	public void setPhase1(int phase1) { this.phase1 = phase1; }
	public void setPhase2(int phase2) { this.phase2 = phase2; }
	public void setPhase3(int phase3) { this.phase3 = phase3; }
	public void setTemperature(int temperature) { this.temperature = temperature; }
	public void setDeviceState(int deviceState) { this.deviceState = deviceState; }
	public void setErrorInput(int errorInput) { this.errorInput = errorInput; }
	public void setR1(int r1) { this.r1 = r1; }
	public void setR2(int r2) { this.r2 = r2; }
	public void setR3(int r3) { this.r3 = r3; }
	public void setR4(int r4) { this.r4 = r4; }
	public void setR5(int r5) { this.r5 = r5; }
	public void setR6(int r6) { this.r6 = r6; }
	public void setR7(int r7) { this.r7 = r7; }
	public void setR8(int r8) { this.r8 = r8; }
	public void setR9(int r9) { this.r9 = r9; }
	public void setR10(int r10) { this.r10 = r10; }
	public void setR11(int r11) { this.r11 = r11; }
	public void setInputSpecial1(int inputSpecial1) { this.inputSpecial1 = inputSpecial1; }
	public void setInputSpecial2(int inputSpecial2) { this.inputSpecial2 = inputSpecial2; }
	public void setInputState1(boolean inputState1) { this.inputState1 = inputState1; }
	public void setInputState2(boolean inputState2) { this.inputState2 = inputState2; }
	public void setInputState3(boolean inputState3) { this.inputState3 = inputState3; }
}
