/*
 * Load profile tab for an MSL, E-Box or MSL2. Each button starts the device's own load-profile
 * read, either in full or between the From and Till times, and disables the tabs. The device
 * reports back through dataChanged: type 10 rebuilds the table and the M-Bus tab from what the
 * device now holds, and both 10 and 9999 enable the tabs again. init picks the MSL2 or MSL table
 * model and M-Bus tab by the device's class, so a device of neither class fails the cast.
 */
package torronex.Gui.Device.MSL;

import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.ILon.LPTable;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL2.MSL2Device;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * "Lastgang" tab of an MSL, E-Box or MSL2: reads the whole load profile (memory dump) or the periods
 * of a range and shows them with the M-Bus meters that came with the dump.
 */
public class MSLLPPanel extends DeviceSubPanel implements IHasTable, DataChangeListener, ErrorListener, WriteListener
{
	private static final long serialVersionUID = 1L;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");
	/**
	 * Fills and parses both time fields. It also prefixes a parse error, so the user sees the
	 * expected form.
	 */
	static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";

	BasicDevice device = null;
	JInfoPanel infoPanel = null;
	LPTable lpTable = new LPTable(true);
	JScrollPane jSPTable = new JScrollPane();
	JTabbedPane jTabbedPane = new JTabbedPane();
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();
	JButton jBReadRange = new JButton();
	MyTextField jTFFrom = new MyTextField();
	MyTextField jTFTill = new MyTextField();
	/**
	 * The M-Bus tab now shown, kept so init can remove it before it adds a new one.
	 */
	JComponent mBusTabPanel = null;

	public MSLLPPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName()
	{
		return res.getString("lastgang");
	}

	public void initComponents()
	{
		try
		{
			jbInit();
			long now = System.currentTimeMillis();
			// 86400000 ms are 24 hours, so From starts one day before Till, which is now.
			jTFFrom.setText(new SimpleDateFormat(DATE_PATTERN).format(now - 86400000L));
			jTFTill.setText(new SimpleDateFormat(DATE_PATTERN).format(now));
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Registered after the try, so the panel follows device changes even if building the
		// layout failed; removeListener undoes this.
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception
	{
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new MSLLPPanel_jBRead_actionAdapter(this));
		jBReadRange.setText(res.getString("lesen") + " " + res.getString("von") + "/" + res.getString("bis"));
		jBReadRange.addActionListener(new MSLLPPanel_jBReadRange_actionAdapter(this));
		jTFFrom.setColumns(12);
		jTFTill.setColumns(12);
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(jBRead);
		jPanelButtons.add(new JLabel(res.getString("von")));
		jPanelButtons.add(jTFFrom);
		jPanelButtons.add(new JLabel(res.getString("bis")));
		jPanelButtons.add(jTFTill);
		jPanelButtons.add(jBReadRange);
		jSPTable.getViewport().add(lpTable);
		jTabbedPane.add(jSPTable, res.getString("lastgang"));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jTabbedPane, getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/** Shows the rows and M-Bus meters the device holds. */
	public void init()
	{
		MSL2Device msl2 = device instanceof MSL2Device ? (MSL2Device)device : null;
		// The meter list comes from the same family as the table model, with MSL2 tested first.
		ArrayList<MBusData> mBus = msl2 != null ? msl2.mBusData() : ((MSLDevice)device).mBusData();
		if(msl2 != null) lpTable.setModel(new torronex.Gui.Device.MSL2.LPTableModel(msl2, msl2.msl2Data()));
		else lpTable.setModel(new LPTableModel((MSLDevice)device, ((MSLDevice)device).mslData()));
		lpTable.initColumnSizes();
		// Without this removal each init would add one more M-Bus tab. With no meters the tab
		// disappears.
		if(mBusTabPanel != null) jTabbedPane.remove(mBusTabPanel);
		mBusTabPanel = null;
		if(mBus.size() > 0)
		{
			mBusTabPanel = msl2 != null ? new torronex.Gui.Device.MSL2.MBusTabPanel(msl2) : new MBusTabPanel((MSLDevice)device);
			jTabbedPane.add(mBusTabPanel, "M-Bus");
		}
		// Lays the panel out again after tabs were removed or added.
		validate();
	}

	public SaveableJTable getSaveableJTable()
	{
		return lpTable;
	}

	public void dataChanged(Object source, int type)
	{
		// Only types 10 and 9999 enable the tabs again; other types are ignored here.
		if(type == 10)
		{
			init();
			panel.setActive();
		}
		else if(type == 9999)
		{
			panel.setActive();
		}
	}

	public void write(Object source, String text)
	{
		// Text from an IPortReader source is kept out of the info panel.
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
		jBRead.setEnabled(true);
		jBReadRange.setEnabled(true);
	}

	public void setInActive()
	{
		jBRead.setEnabled(false);
		jBReadRange.setEnabled(false);
	}

	public void jBRead_actionPerformed(ActionEvent e)
	{
		getInfoPanel().reset();
		if(device instanceof MSL2Device) ((MSL2Device)device).readLP(this, this);
		else ((MSLDevice)device).readLP(this, this);
		// The tabs are disabled once the read has been started, and dataChanged enables them
		// again.
		panel.setInActive();
	}

	public void jBReadRange_actionPerformed(ActionEvent e)
	{
		try
		{
			SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN);
			// SimpleDateFormat is lenient by default, so an out-of-range field such as hour 25
			// rolls into the next day instead of failing.
			long from = f.parse(jTFFrom.getText().trim()).getTime();
			long till = f.parse(jTFTill.getText().trim()).getTime();
			getInfoPanel().reset();
			if(device instanceof MSL2Device) ((MSL2Device)device).readLP(this, this, from, till);
			else ((MSLDevice)device).readLP(this, this, from, till);
			panel.setInActive();
		}
		catch(Exception ex)
		{
			// A bad time leaves the tabs enabled, because setInActive is reached only after both
			// times parse and the read has started.
			write(this, DATE_PATTERN + ": " + ex.getMessage() + "\r\n");
		}
	}

	protected JInfoPanel getInfoPanel()
	{
		if(infoPanel == null)
		{
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

class MSLLPPanel_jBRead_actionAdapter implements ActionListener
{
	private MSLLPPanel adaptee;

	MSLLPPanel_jBRead_actionAdapter(MSLLPPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBRead_actionPerformed(e);
	}
}

class MSLLPPanel_jBReadRange_actionAdapter implements ActionListener
{
	private MSLLPPanel adaptee;

	MSLLPPanel_jBReadRange_actionAdapter(MSLLPPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadRange_actionPerformed(e);
	}
}
