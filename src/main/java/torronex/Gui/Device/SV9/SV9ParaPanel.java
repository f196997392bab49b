/*
 * Builds one text field per entry of device.paraData() and keeps fields and parameters paired by
 * list index. init and save therefore rely on paraData keeping its order and size. Fields are laid
 * out eight to a column through the shared addField grid.
 */
package torronex.Gui.Device.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.ParaData;
import torronex.Device.SV9.Reader.SV9ParaReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9ParaWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.Sequencer.SequencerBasicPanel;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * Parameter des SV9 (Register 351-365): "schreiben" sendet nur die geaenderten Werte.
 */
public class SV9ParaPanel extends SequencerBasicPanel<SV9Device> {
	ArrayList<MyTextField> fields = new ArrayList<MyTextField>();

	public SV9ParaPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Parameter";
	}

	protected void initFields() {
		int i = 0;
		for (ParaData p : device.paraData()) {
			MyTextField f = new MyTextField();
			// The row is i % 8 and the column is i / 8, so the tenth parameter (i = 9) lands in
			// row 1 of column 1.
			addField(p.getName() + ":", f, i % 8, i / 8, 80);
			fields.add(f);
			i++;
		}
	}

	public void init() {
		for (int i = 0; i < fields.size(); i++) {
			ParaData p = device.paraData().get(i);
			// Parameters not marked valid show an empty field.
			fields.get(i).setText(p.isValid() ? "" + p.getValue() : "");
		}
	}

	public void save() {
		for (int i = 0; i < fields.size(); i++) {
			ParaData p = device.paraData().get(i);
			// Invalid parameters keep their value whatever the field holds; text that is not a
			// whole number saves as 0.
			if (p.isValid())
				p.setValue(toInt(fields.get(i).getText()));
		}
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SV9ParaReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SV9ParaWriter(device));
		return list;
	}
}
