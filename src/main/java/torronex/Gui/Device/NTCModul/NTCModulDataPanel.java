/*
 * Edits and shows the eight channels of an NTC module: presence, current value, min/max limits,
 * and the SMS phone number and text. "lesen" starts an NTCDeviceReader and "schreiben" copies the
 * fields into the device, saves it and starts an NTCDeviceWriter. The panel goes inactive during
 * each transfer. dataChanged from the device refreshes the fields and re-enables the panel, and
 * reader/writer output lands in the text area.
 */
package torronex.Gui.Device.NTCModul;

import torronex.Device.Common.BasicReader;
import torronex.Device.NTCModul.NTCDeviceReader;
import torronex.Device.NTCModul.NTCDeviceWriter;
import torronex.Device.NTCModul.NTCModulDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Values of the eight channels (present, current value) with their min/max limits and the SMS
 * settings of the alarm; "lesen" reads the module, "schreiben" sends the settings telegram.
 */
public class NTCModulDataPanel extends DeviceSubPanel implements WriteListener, ErrorListener, DataChangeListener
{
	private static final long serialVersionUID = 1L;

	NTCModulDevice device = null;
	/**
	 * These four arrays hold one widget per channel, indexed 0..7, and are filled in jbInit. init
	 * and save assume the device arrays also have at least eight entries.
	 */
	JCheckBox[] jCBPresent = new JCheckBox[8];
	JTextField[] jTFValue = new JTextField[8];
	JTextField[] jTFMin = new JTextField[8];
	JTextField[] jTFMax = new JTextField[8];
	JLabel jLValue = new JLabel();
	JLabel jLMin = new JLabel();
	JLabel jLMax = new JLabel();
	JLabel jLTelephone = new JLabel();
	JTextField jTFTelephone = new JTextField();
	JLabel jLText = new JLabel();
	JTextField jTFText = new JTextField();
	JButton jBRead = new JButton();
	JButton jBWrite = new JButton();
	JTextArea jTAInfo = new JTextArea();
	JScrollPane jScrollPane1 = new JScrollPane();

	public NTCModulDataPanel(MainFrame frame, BasicMainPanel panel, NTCModulDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName()
	{
		return "Werte";
	}

	/**
	 * The order matters: widgets must exist before the listener can call init, and init then fills
	 * them from the device.
	 */
	public void initComponents()
	{
		try
		{
			jbInit();
			device.addChangeListener(this);
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// Absolute layout: row i sits at y = 30 + i*25, so channel 8 (i = 7) lands at y = 205,
		// just above the SMS rows at 235.
		this.setLayout(null);
		jLValue.setText("Wert");
		jLValue.setBounds(new Rectangle(110, 5, 80, 20));
		jLMin.setText("Min");
		jLMin.setBounds(new Rectangle(200, 5, 80, 20));
		jLMax.setText("Max");
		jLMax.setBounds(new Rectangle(290, 5, 80, 20));
		this.add(jLValue, null);
		this.add(jLMin, null);
		this.add(jLMax, null);
		for (int i = 0; i < 8; i++)
		{
			int y = 30 + i * 25;
			jCBPresent[i] = new JCheckBox("Kanal " + (i + 1));
			// Presence is display-only and comes from the device; it is never written back.
			jCBPresent[i].setEnabled(false);
			jCBPresent[i].setBounds(new Rectangle(10, y, 95, 20));
			jTFValue[i] = new JTextField();
			jTFValue[i].setEditable(false);
			jTFValue[i].setBounds(new Rectangle(110, y, 80, 20));
			jTFMin[i] = new JTextField();
			jTFMin[i].setBounds(new Rectangle(200, y, 80, 20));
			jTFMax[i] = new JTextField();
			jTFMax[i].setBounds(new Rectangle(290, y, 80, 20));
			this.add(jCBPresent[i], null);
			this.add(jTFValue[i], null);
			this.add(jTFMin[i], null);
			this.add(jTFMax[i], null);
		}
		jLTelephone.setText("SMS Telefon");
		jLTelephone.setBounds(new Rectangle(10, 235, 95, 20));
		jTFTelephone.setBounds(new Rectangle(110, 235, 260, 20));
		jLText.setText("SMS Text");
		jLText.setBounds(new Rectangle(10, 260, 95, 20));
		jTFText.setBounds(new Rectangle(110, 260, 260, 20));
		jBRead.setText("lesen");
		jBRead.setBounds(new Rectangle(390, 30, 100, 22));
		jBRead.addActionListener(new NTCModulDataPanel_jBRead_actionAdapter(this));
		jBWrite.setText("schreiben");
		jBWrite.setBounds(new Rectangle(390, 60, 100, 22));
		jBWrite.addActionListener(new NTCModulDataPanel_jBWrite_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(10, 290, 480, 100));
		jScrollPane1.getViewport().add(jTAInfo);
		this.add(jLTelephone, null);
		this.add(jTFTelephone, null);
		this.add(jLText, null);
		this.add(jTFText, null);
		this.add(jBRead, null);
		this.add(jBWrite, null);
		this.add(jScrollPane1, null);
	}

	public void init()
	{
		double[] value = device.getRealTemperatur();
		double[] min = device.getRealMinTemperatur();
		double[] max = device.getRealMaxTemperatur();
		for (int i = 0; i < 8; i++)
		{
			jCBPresent[i].setSelected(device.getPresent()[i]);
			// A channel that is not present shows no value, but its limits are always shown.
			jTFValue[i].setText(device.getPresent()[i] ? "" + value[i] : "");
			jTFMin[i].setText("" + min[i]);
			jTFMax[i].setText("" + max[i]);
		}
		jTFTelephone.setText(device.getSmsTelephone() == null ? "" : device.getSmsTelephone());
		jTFText.setText(device.getSmsText() == null ? "" : device.getSmsText());
	}

	/**
	 * Converts the text limits to device units through getDeviceValue. An empty or unreadable
	 * field becomes 0 before conversion.
	 */
	public void save()
	{
		int[] min = new int[8];
		int[] max = new int[8];
		for (int i = 0; i < 8; i++)
		{
			min[i] = device.getDeviceValue(getValue(jTFMin[i]));
			max[i] = device.getDeviceValue(getValue(jTFMax[i]));
		}
		device.setMinTemperatur(min);
		device.setMaxTemperatur(max);
		device.setSmsTelephone(jTFTelephone.getText().trim());
		device.setSmsText(jTFText.getText().trim());
	}

	double getValue(JTextField field)
	{
		try
		{
			// A decimal comma is accepted: " 12,5 " is trimmed and turned into 12.5.
			return Double.parseDouble(field.getText().trim().replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void removeListener()
	{
		device.removeChangeListener(this);
	}

	public void setActive()
	{
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
	}

	public void setInActive()
	{
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
	}

	public void jBRead_actionPerformed(ActionEvent e)
	{
		// The panel stays inactive until dataChanged calls panel.setActive after the reader
		// reports.
		panel.setInActive();
		BasicReader.startReader(this, this, new NTCDeviceReader(device));
	}

	public void jBWrite_actionPerformed(ActionEvent e)
	{
		save();
		try
		{
			// If saving the device fails, the message goes to the info area, but the writer is
			// still started with the values copied by save().
			device.save();
		}
		catch (Exception ex)
		{
			writeError(this, 0, ex.getMessage());
		}
		panel.setInActive();
		BasicReader.startReader(this, this, new NTCDeviceWriter(device));
	}

	public void dataChanged(Object source, int type)
	{
		// Only a temperature change rewrites the fields. Any change re-enables the panel, which
		// ends the inactive state set by a read or write.
		if (type == NTCModulDevice.CHANGE_TEMPERATURE)
		{
			init();
		}
		panel.setActive();
	}

	/**
	 * Text is appended as it comes, with no newline added.
	 */
	public void write(Object source, String s)
	{
		jTAInfo.append(s);
	}

	public void writeError(Object source, int type, String text)
	{
		jTAInfo.append(text);
	}
}

/**
 * Forwards clicks on the "lesen" button to the panel.
 */
class NTCModulDataPanel_jBRead_actionAdapter implements java.awt.event.ActionListener
{
	private NTCModulDataPanel adaptee;

	NTCModulDataPanel_jBRead_actionAdapter(NTCModulDataPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards clicks on the "schreiben" button to the panel.
 */
class NTCModulDataPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener
{
	private NTCModulDataPanel adaptee;

	NTCModulDataPanel_jBWrite_actionAdapter(NTCModulDataPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWrite_actionPerformed(e);
	}
}
