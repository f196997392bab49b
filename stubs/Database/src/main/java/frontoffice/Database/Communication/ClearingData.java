/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): one
 * clearing value (OBIS code, text, value).
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class ClearingData extends DBObject {

	private static final long serialVersionUID = 1L;

	private long clearingSetID;
	private String obis;
	private int phaseState;
	private String text;
	private long timeStamp;
	private double value;

	private transient ClearingSet clearingSet;

	ClearingData(ClearingSet clearingSet) {
		super(clearingSet.getDBFactory());
		this.clearingSet = clearingSet;
	}

	@Override
	protected void beforeStore() {
		clearingSetID = ref(clearingSet, clearingSetID);
	}

	public void setObis(String obis) { this.obis = obis; }
	public void setPhaseState(int phaseState) { this.phaseState = phaseState; }
	public void setText(String text) { this.text = text; }
	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public void setValue(double value) { this.value = value; }
}
