package torronex.Gui.Device.MSL2;

import torronex.Device.Common.BasicReader;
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
 * "Parameter" tab of an MSL2: the 32 parameter entries (text, telephone, two
 * parameters) and the four telephone numbers, read from and written to the device.
 */
public class MSL2ParaPanel extends DeviceSubPanel implements IHasTable, DataChangeListener, ErrorListener, WriteListener
{
	private static final long serialVersionUID = 1L;

	MSL2Device device = null;
	JInfoPanel infoPanel = null;
	SaveableJTable table = new SaveableJTable(true);
	MSL2ParaTableModel model = null;
	MyTextField[] jTFTelephone = new MyTextField[4];
	JButton jBReadPara = new JButton("Parameter lesen");
	JButton jBWritePara = new JButton("Parameter schreiben");
	JButton jBReadTelephone = new JButton("Telefon lesen");
	JButton jBWriteTelephone = new JButton("Telefon schreiben");
	BasicReader job = null;

	public MSL2ParaPanel(MainFrame frame, BasicMainPanel panel, MSL2Device device)
	{
		super(frame, panel, device);
		this.device = device;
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
		jBReadPara.addActionListener(new MSL2ParaPanel_jBReadPara_actionAdapter(this));
		jBWritePara.addActionListener(new MSL2ParaPanel_jBWritePara_actionAdapter(this));
		jBReadTelephone.addActionListener(new MSL2ParaPanel_jBReadTelephone_actionAdapter(this));
		jBWriteTelephone.addActionListener(new MSL2ParaPanel_jBWriteTelephone_actionAdapter(this));
		JScrollPane sp = new JScrollPane(table);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(north, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	public void init()
	{
		if(device.paraData().size() == 0)
		{
			for(int i = 0; i < 32; i++) device.paraData().add(new ParaData(i, "", "", "", ""));
		}
		model = new MSL2ParaTableModel(device.paraData());
		table.setModel(model);
		for(int i = 0; i < 4; i++)
		{
			String t = device.telephone()[i];
			jTFTelephone[i].setText(t == null ? "" : t);
		}
	}

	public SaveableJTable getSaveableJTable()
	{
		return table;
	}

	public void dataChanged(Object source, int type)
	{
		if(type == MSL2Device.CHANGE_ADD_PARA && device.paraData().size() < 32) return;
		if(type != 9999) init();
		if(source == job) panel.setActive();
	}

	public void write(Object source, String text)
	{
		if(!(source instanceof IPortReader)) getInfoPanel().write(text);
		if(source == job && text.startsWith("OK")) panel.setActive();
	}

	public void writeError(Object source, int type, String text)
	{
		write(source, text);
		panel.setActive();
	}

	public void removeListener()
	{
		if(device != null) device.removeChangeListener(this);
	}

	public void setActive()
	{
		jBReadPara.setEnabled(true);
		jBReadTelephone.setEnabled(true);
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

	void start(BasicReader reader)
	{
		getInfoPanel().reset();
		job = reader;
		BasicReader.startReader(this, this, job);
		panel.setInActive();
	}

	public void jBReadPara_actionPerformed(ActionEvent e)
	{
		start(new MSL2ParaReader(device));
	}

	public void jBWritePara_actionPerformed(ActionEvent e)
	{
		if(table.isEditing()) table.getCellEditor().stopCellEditing();
		start(new MSL2ParaWriter(device, device.paraData()));
	}

	public void jBReadTelephone_actionPerformed(ActionEvent e)
	{
		start(new MSL2TelephoneReader(device));
	}

	public void jBWriteTelephone_actionPerformed(ActionEvent e)
	{
		for(int i = 0; i < 4; i++)
		{
			device.telephone()[i] = jTFTelephone[i].getText().trim();
		}
		start(new MSL2TelephoneWriter(device));
	}

	protected JInfoPanel getInfoPanel()
	{
		if(infoPanel == null) infoPanel = JInfoPanel.create();
		return infoPanel;
	}
}

/**
 * The parameter entries of an MSL2, editable except for their number.
 */
class MSL2ParaTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	ArrayList<ParaData> list = null;
	String[] columnNames = {"Nr.", "Text", "Telefon", "Parameter 1", "Parameter 2"};

	MSL2ParaTableModel(ArrayList<ParaData> list)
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
		return c > 0;
	}

	public Object getValueAt(int r, int c)
	{
		ParaData p = list.get(r);
		switch(c)
		{
			case 0: return p.getID() + 1;
			case 1: return p.getText();
			case 2: return p.getTelephone();
			case 3: return p.getFirstPara();
			default: return p.getSecPara();
		}
	}

	public void setValueAt(Object v, int r, int c)
	{
		ParaData p = list.get(r);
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

class MSL2ParaPanel_jBReadPara_actionAdapter implements ActionListener
{
	private MSL2ParaPanel adaptee;

	MSL2ParaPanel_jBReadPara_actionAdapter(MSL2ParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadPara_actionPerformed(e);
	}
}

class MSL2ParaPanel_jBWritePara_actionAdapter implements ActionListener
{
	private MSL2ParaPanel adaptee;

	MSL2ParaPanel_jBWritePara_actionAdapter(MSL2ParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWritePara_actionPerformed(e);
	}
}

class MSL2ParaPanel_jBReadTelephone_actionAdapter implements ActionListener
{
	private MSL2ParaPanel adaptee;

	MSL2ParaPanel_jBReadTelephone_actionAdapter(MSL2ParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadTelephone_actionPerformed(e);
	}
}

class MSL2ParaPanel_jBWriteTelephone_actionAdapter implements ActionListener
{
	private MSL2ParaPanel adaptee;

	MSL2ParaPanel_jBWriteTelephone_actionAdapter(MSL2ParaPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWriteTelephone_actionPerformed(e);
	}
}
