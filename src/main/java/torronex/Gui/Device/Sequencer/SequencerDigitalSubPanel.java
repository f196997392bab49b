/*
 * Edits one digital channel of the Sequencer, chosen by the channel index given at construction.
 * init() pulls per-channel entries from the device's digital impulse, digital alert and vario
 * data, and save() writes them back at the same index. The rest-state checkbox maps to one bit of
 * a shared input-state mask, so saving changes only this channel's bit. Leaving the name field
 * pushes the text to the owning SequencerDigitalPanel as the sub-panel title. jbInit builds the
 * layout once in the constructor, before init() is called.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Sequencer.SequencerDevice;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.MainFrame;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Ein digitaler Kanal des Sequencers: Impulsname, Faktor und Einheit, Alarmtext, Hysterese,
 * Modus und Eingangszustand sowie die Vario-Freigabe des Eingangs.
 */
public class SequencerDigitalSubPanel extends JPanel {
	MainFrame frame = null;
	SequencerDigitalPanel digitalPanel = null;
	SequencerDevice device = null;
	/**
	 * Index into every per-channel array and the bit position in the input-state mask. It must be
	 * a valid index for those arrays.
	 */
	int channel = 0;

	JLabel jLName = new JLabel();
	MyTextField jTFName = new MyTextField();
	JLabel jLFactor = new JLabel();
	/**
	 * Factor and both hysteresis fields accept whole numbers from 0 to 65535.
	 */
	RTIntField jTFFactor = new RTIntField(0, 65535);
	JLabel jLUnit = new JLabel();
	MyTextField jTFUnit = new MyTextField();
	JLabel jLAlertText = new JLabel();
	MyTextField jTFAlertText = new MyTextField();
	JLabel jLHystOn = new JLabel();
	RTIntField jTFHystOn = new RTIntField(0, 65535);
	JLabel jLHystOff = new JLabel();
	RTIntField jTFHystOff = new RTIntField(0, 65535);
	JCheckBox jCBMode = new JCheckBox();
	JCheckBox jCBInputState = new JCheckBox();
	JCheckBox jCBVario = new JCheckBox();

	public SequencerDigitalSubPanel(MainFrame frame, SequencerDigitalPanel digitalPanel, SequencerDevice device, int channel) {
		this.frame = frame;
		this.digitalPanel = digitalPanel;
		this.device = device;
		this.channel = channel;
		// A failure while building the layout is only printed. The panel then stays up, possibly
		// with some components missing.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Null layout: each row is placed absolutely, 25 pixels below the previous one, with
		// labels at x 10 and fields at x 140.
		this.setLayout(null);
		jLName.setText("Name:");
		jLName.setBounds(10, 10, 120, 20);
		jTFName.setBounds(140, 10, 200, 20);
		jTFName.addFocusListener(new SequencerDigitalSubPanel_jTFName_focusAdapter(this));
		jLFactor.setText("Faktor:");
		jLFactor.setBounds(10, 35, 120, 20);
		jTFFactor.setBounds(140, 35, 80, 20);
		jLUnit.setText("Einheit:");
		jLUnit.setBounds(10, 60, 120, 20);
		jTFUnit.setBounds(140, 60, 80, 20);
		jLAlertText.setText("Alarmtext:");
		jLAlertText.setBounds(10, 85, 120, 20);
		jTFAlertText.setBounds(140, 85, 200, 20);
		jLHystOn.setText("Hysterese ein (s):");
		jLHystOn.setBounds(10, 110, 120, 20);
		jTFHystOn.setBounds(140, 110, 80, 20);
		jLHystOff.setText("Hysterese aus (s):");
		jLHystOff.setBounds(10, 135, 120, 20);
		jTFHystOff.setBounds(140, 135, 80, 20);
		jCBMode.setText("Alarm aktiv");
		jCBMode.setBounds(10, 160, 200, 20);
		jCBInputState.setText("Ruhezustand geschlossen");
		jCBInputState.setBounds(10, 185, 200, 20);
		jCBVario.setText("Vario-Eingang");
		jCBVario.setBounds(10, 210, 200, 20);
		add(jLName);
		add(jTFName);
		add(jLFactor);
		add(jTFFactor);
		add(jLUnit);
		add(jTFUnit);
		add(jLAlertText);
		add(jTFAlertText);
		add(jLHystOn);
		add(jTFHystOn);
		add(jLHystOff);
		add(jTFHystOff);
		add(jCBMode);
		add(jCBInputState);
		add(jCBVario);
	}

	/**
	 * Werte aus dem Device anzeigen
	 */
	public void init() {
		// Every value is taken at index channel from the device's per-channel arrays, and texts go
		// through device.nvl before display.
		jTFName.setText(device.nvl(device.getDigitalImpuls().getChannelName()[channel]));
		jTFFactor.setValue(device.getDigitalImpuls().getFactor()[channel]);
		jTFUnit.setText(device.nvl(device.getDigitalImpuls().getUnit()[channel]));
		jTFAlertText.setText(device.nvl(device.getDigitalAlert().getAlertText()[channel]));
		jTFHystOn.setValue(device.getDigitalAlert().getHystOn()[channel]);
		jTFHystOff.setValue(device.getDigitalAlert().getHystOff()[channel]);
		jCBMode.setSelected(device.getDigitalAlert().getMode(channel));
		jCBInputState.setSelected(device.getDigitalAlert().getInputState(channel));
		jCBVario.setSelected(device.getVarioData().getInputActive()[channel]);
		// The checkbox keeps the loaded per-input flag but can only be changed while vario is
		// active for the whole device.
		setVario(device.getVarioData().isVarioActive());
	}

	/**
	 * Eingaben in das Device uebernehmen
	 */
	public void save() {
		device.getDigitalImpuls().setChannelName(channel, jTFName.getText());
		device.getDigitalImpuls().setFactor(channel, jTFFactor.getInt());
		device.getDigitalImpuls().setUnit(channel, jTFUnit.getText());
		device.getDigitalAlert().setAlertText(channel, jTFAlertText.getText());
		device.getDigitalAlert().setHystOn(channel, jTFHystOn.getInt());
		device.getDigitalAlert().setHystOff(channel, jTFHystOff.getInt());
		device.getDigitalAlert().setMode(channel, jCBMode.isSelected());
		// Reads the whole mask and changes only this channel's bit. For channel 2 the bit is 1 <<
		// 2 = 4: a mask of 1 becomes 5 when checked, and 5 goes back to 1 when unchecked. Other
		// channels' bits are untouched.
		int inputState = device.getDigitalAlert().getInputState();
		if (jCBInputState.isSelected())
			inputState |= 1 << channel;
		else
			inputState &= ~(1 << channel);
		// Writes the full mask back, so sub-panels saving one after another each keep the others'
		// bits.
		device.getDigitalAlert().setInputState(inputState);
		device.getVarioData().setInputActive(channel, jCBVario.isSelected());
	}

	/**
	 * Enables or disables only the vario checkbox. Its selected state stays as it was.
	 */
	public void setVario(boolean b) {
		jCBVario.setEnabled(b);
	}

	/**
	 * Updates the title the digital panel shows for this channel as soon as the name field loses
	 * focus, before any save.
	 */
	void jTFName_focusLost(FocusEvent e) {
		digitalPanel.setSubPanelTitle(channel, jTFName.getText());
	}
}

class SequencerDigitalSubPanel_jTFName_focusAdapter extends FocusAdapter {
	SequencerDigitalSubPanel adaptee;

	SequencerDigitalSubPanel_jTFName_focusAdapter(SequencerDigitalSubPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) {
		adaptee.jTFName_focusLost(e);
	}
}
