/*
 * Parameter tab for an MSL or E-Box, an MSL2 or a GSM alarm unit. The table edits the device's own
 * parameter list in place, and the four fields mirror its telephone array. Each button builds the
 * family's reader or writer through createJob, chosen by the device's class. start runs that job
 * with the tabs disabled and enables them again from a watch thread once the job has ended. Device
 * changes reach dataChanged, and init then rebuilds the model and refills the fields from the
 * device.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.Reader.GSMParaReader;
import torronex.Device.GSM.Reader.GSMTelephoneReader;
import torronex.Device.GSM.Writer.GSMParaWriter;
import torronex.Device.GSM.Writer.GSMTelephoneWriter;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Reader.MSLParaReader;
import torronex.Device.MSL.Reader.MSLTelephoneReader;
import torronex.Device.MSL.Writer.MSLParaWriter;
import torronex.Device.MSL.Writer.MSLTelephoneWriter;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.ParaData;
import torronex.Device.MSL2.Reader.MSL2ParaReader;
import torronex.Device.MSL2.Reader.MSL2TelephoneReader;
import torronex.Device.MSL2.Writer.MSL2ParaWriter;
import torronex.Device.MSL2.Writer.MSL2TelephoneWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.AbstractTableModel;

/**
 * "Parameter" tab of an MSL or E-Box, an MSL2 or a GSM alarm unit: the 32 parameter entries
 * (text, telephone, two parameters) and the four telephone numbers, read from and written to the
 * device.
 */
public class MSLParaPanel extends DeviceSubPanel implements IHasTable, DataChangeListener, ErrorListener, WriteListener
{
	private static final long serialVersionUID = 1L;

	JInfoPanel infoPanel = null;
	SaveableJTable table = new SaveableJTable(true);
	/**
	 * Rebuilt by every init. It wraps the device's list itself, so table edits change the device's
	 * entries directly.
	 */
	MSLParaTableModel model = null;
	/**
	 * One field per telephone number; telephone() must return at least four entries for init and
	 * the telephone write.
	 */
	MyTextField[] jTFTelephone = new MyTextField[4];
	JButton jBReadPara = new JButton("Parameter lesen");
	JButton jBWritePara = new JButton("Parameter schreiben");
	JButton jBReadTelephone = new JButton("Telefon lesen");
	JButton jBWriteTelephone = new JButton("Telefon schreiben");

	public MSLParaPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device)
	{
		super(frame, panel, device);
	}

	public String getPanelName()
	{
		return "Parameter";
	}

	public void initComponents()
	{
		try
		{
			jbInit();
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Registered after the try, so changes are followed even if the layout failed;
		// removeListener undoes this.
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception
	{
		this.setLayout(new BorderLayout());
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(jBReadPara);
		north.add(jBWritePara);
		north.add(jBReadTelephone);
		north.add(jBWriteTelephone);
		for(int i = 0; i < 4; i++)
		{
			jTFTelephone[i] = new MyTextField();
			jTFTelephone[i].setColumns(12);
			north.add(new JLabel("Tel. " + (i + 1)));
			north.add(jTFTelephone[i]);
		}
		jBReadPara.addActionListener(new MSLParaPanel_jBReadPara_actionAdapter(this));
		jBWritePara.addActionListener(new MSLParaPanel_jBWritePara_actionAdapter(this));
		jBReadTelephone.addActionListener(new MSLParaPanel_jBReadTelephone_actionAdapter(this));
		jBWriteTelephone.addActionListener(new MSLParaPanel_jBWriteTelephone_actionAdapter(this));
		JScrollPane sp = new JScrollPane(table);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(north, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	public void init()
	{
		// An empty list gets 32 blank entries with IDs 0 to 31, added to the device's own list.
		// The table then shows every row before the first read, and the parameter writer is handed
		// these entries.
		if(paraData().size() == 0)
		{
			for(int i = 0; i < 32; i++) paraData().add(new ParaData(i, "", "", "", ""));
		}
		model = new MSLParaTableModel(paraData());
		table.setModel(model);
		for(int i = 0; i < 4; i++)
		{
			// A null number shows as an empty field.
			String t = telephone()[i];
			jTFTelephone[i].setText(t == null ? "" : t);
		}
	}

	public SaveableJTable getSaveableJTable()
	{
		return table;
	}

	public void dataChanged(Object source, int type)
	{
		// While entries are added one by one, the table is not rebuilt until there are 32. The
		// addition of the 32nd triggers init, and so does any other type except 9999.
		if(type == MSLDevice.CHANGE_ADD_PARA && paraData().size() < 32) return;
		// Type 9999 never rebuilds the table.
		if(type != 9999) init();
	}

	public void write(Object source, String text)
	{
		if(!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text)
	{
		write(source, text);
	}

	public void removeListener()
	{
		if(device != null) device.removeChangeListener(this);
	}

	public void setActive()
	{
		jBReadPara.setEnabled(true);
		jBReadTelephone.setEnabled(true);
		// The write buttons are enabled only with write permission; the read buttons always are.
		jBWritePara.setEnabled(Main.canWrite());
		jBWriteTelephone.setEnabled(Main.canWrite());
	}

	public void setInActive()
	{
		jBReadPara.setEnabled(false);
		jBWritePara.setEnabled(false);
		jBReadTelephone.setEnabled(false);
		jBWriteTelephone.setEnabled(false);
	}

	/** Starts the reader or writer; the tabs are enabled again when it has ended. */
	void start(final BasicReader reader)
	{
		getInfoPanel().reset();
		panel.setInActive();
		BasicReader.startReader(this, this, reader);
		// The join runs on its own thread, so the click returns at once, and the tabs are enabled
		// even if the join is interrupted. No result is written here; the table is refreshed only
		// through dataChanged.
		new Thread("watch_" + reader.getName())
		{
			public void run()
			{
				try
				{
					reader.join();
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				panel.setActive();
			}
		}.start();
	}

	public void jBReadPara_actionPerformed(ActionEvent e)
	{
		start(createJob(true, false));
	}

	public void jBWritePara_actionPerformed(ActionEvent e)
	{
		// Ends an open cell edit first, so the value still being typed is stored in its entry
		// before the writer is built; otherwise that value would be left out.
		if(table.isEditing()) table.getCellEditor().stopCellEditing();
		start(createJob(true, true));
	}

	public void jBReadTelephone_actionPerformed(ActionEvent e)
	{
		start(createJob(false, false));
	}

	public void jBWriteTelephone_actionPerformed(ActionEvent e)
	{
		for(int i = 0; i < 4; i++)
		{
			// The telephone writers are built from the device alone, so the trimmed numbers are
			// copied into the device's array first.
			telephone()[i] = jTFTelephone[i].getText().trim();
		}
		start(createJob(false, true));
	}

	/** The family's reader or writer of the parameter entries (para) or of the telephone numbers. */
	BasicReader createJob(boolean para, boolean write)
	{
		// MSL2 is tested before GSM. A device of neither class is cast to MSLDevice, and any other
		// class throws ClassCastException.
		if(device instanceof MSL2Device)
		{
			MSL2Device d = (MSL2Device)device;
			// The parameter writers are handed the device's list, the same list the table edits.
			if(para) return write ? new MSL2ParaWriter(d, d.paraData()) : new MSL2ParaReader(d);
			return write ? new MSL2TelephoneWriter(d) : new MSL2TelephoneReader(d);
		}
		if(device instanceof GSMDevice)
		{
			GSMDevice d = (GSMDevice)device;
			if(para) return write ? new GSMParaWriter(d, d.paraData()) : new GSMParaReader(d);
			return write ? new GSMTelephoneWriter(d) : new GSMTelephoneReader(d);
		}
		MSLDevice d = (MSLDevice)device;
		if(para) return write ? new MSLParaWriter(d, d.paraData()) : new MSLParaReader(d);
		return write ? new MSLTelephoneWriter(d) : new MSLTelephoneReader(d);
	}

	/**
	 * Uses the same class tests as createJob, so the table and the jobs always work on the same
	 * list.
	 */
	ArrayList<ParaData> paraData()
	{
		if(device instanceof MSL2Device) return ((MSL2Device)device).paraData();
		if(device instanceof GSMDevice) return ((GSMDevice)device).paraData();
		return ((MSLDevice)device).paraData();
	}

	String[] telephone()
	{
		if(device instanceof MSL2Device) return ((MSL2Device)device).telephone();
		if(device instanceof GSMDevice) return ((GSMDevice)device).telephone();
		return ((MSLDevice)device).telephone();
	}

	protected JInfoPanel getInfoPanel()
	{
		if(infoPanel == null) infoPanel = JInfoPanel.create();
		return infoPanel;
	}
}

/**
 * The parameter entries of an MSL, E-Box, MSL2 or GSM alarm unit, editable except for their number.
 */
class MSLParaTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The device's list itself; the rows follow its size and order.
	 */
	ArrayList<ParaData> list = null;
	String[] columnNames = {"Nr.", "Text", "Telefon", "Parameter 1", "Parameter 2"};

	MSLParaTableModel(ArrayList<ParaData> list)
	{
		this.list = list;
	}

	public int getRowCount()
	{
		return list.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int c)
	{
		return columnNames[c];
	}

	public boolean isCellEditable(int r, int c)
	{
		// Column 0 holds the entry's number and is read-only; all other columns are edited as
		// text.
		return c > 0;
	}

	public Object getValueAt(int r, int c)
	{
		ParaData p = list.get(r);
		switch(c)
		{
			// IDs start at 0, so ID 0 shows as 1 and ID 31 as 32.
			case 0: return p.getID() + 1;
			case 1: return p.getText();
			case 2: return p.getTelephone();
			case 3: return p.getFirstPara();
			// Column 4, and any higher index, falls to the second parameter.
			default: return p.getSecPara();
		}
	}

	public void setValueAt(Object v, int r, int c)
	{
		ParaData p = list.get(r);
		// A null value is stored as an empty string; a write to column 0 changes nothing.
		String s = v == null ? "" : v.toString();
		switch(c)
		{
			case 1: p.setText(s); break;
			case 2: p.setTelephone(s); break;
			case 3: p.setFirstPara(s); break;
			case 4: p.setSecPara(s); break;
		}
	}
}

/**
 * Each of these adapters forwards one button's click to its handler method.
 */
class MSLParaPanel_jBReadPara_actionAdapter implements ActionListener
{
	private MSLParaPanel adaptee;

	MSLParaPanel_jBReadPara_actionAdapter(MSLParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadPara_actionPerformed(e);
	}
}

class MSLParaPanel_jBWritePara_actionAdapter implements ActionListener
{
	private MSLParaPanel adaptee;

	MSLParaPanel_jBWritePara_actionAdapter(MSLParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWritePara_actionPerformed(e);
	}
}

class MSLParaPanel_jBReadTelephone_actionAdapter implements ActionListener
{
	private MSLParaPanel adaptee;

	MSLParaPanel_jBReadTelephone_actionAdapter(MSLParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadTelephone_actionPerformed(e);
	}
}

class MSLParaPanel_jBWriteTelephone_actionAdapter implements ActionListener
{
	private MSLParaPanel adaptee;

	MSLParaPanel_jBWriteTelephone_actionAdapter(MSLParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWriteTelephone_actionPerformed(e);
	}
}
