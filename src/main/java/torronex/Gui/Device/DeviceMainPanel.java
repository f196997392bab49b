/*
 * Hosts the device editor: a toolbar, a device list on the left, and a tabbed pane on the right
 * holding the selected device's input panel plus its sub panels. Selecting a list entry closes the
 * previous input panel, builds one that matches the device's runtime class and fills the tabs.
 * Each create button picks a free name, adds a new device to the list and selects it, so the
 * selection listener opens its panels. Save and Delete act on the selected device. Tab changes
 * move focus between sub panels and tell the main frame which table is current, while
 * Main.getType() decides which create buttons stay visible.
 */
package torronex.Gui.Device;

import torronex.Device.ABB.ABBDevice;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.SMS2.SMS2Device;
import torronex.Gui.AddressBook.AddressInputPanel;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.ButtonFactory;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Device.ABB.ABBInputPanel;
import torronex.Gui.Device.EABox.EABoxInputPanel;
import torronex.Gui.Device.EDL.EDLInputPanel;
import torronex.Gui.Device.MSL.MSLInputPanel;
import torronex.Gui.Device.MSL2.MSL2InputPanel;
import torronex.Gui.Device.SMS2.SMS2InputPanel;
import torronex.Gui.Device.SV9.SV9InputPanel;
import torronex.Gui.MainFrame;
import torronex.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

public class DeviceMainPanel extends javax.swing.JPanel implements BasicMainPanel{
	private static final long serialVersionUID = -8214607618152558393L;
	
	/**
	 * localized texts of the device panels
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Res");
	
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPMain = new JPanel();
	JToolBar jToolBar1 = new JToolBar();
	JButton jBSave = new JButton();
	JSplitPane jSplitPane1 = new JSplitPane();
	BorderLayout borderLayout2 = new BorderLayout();
	DeviceList deviceList = new DeviceList();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel jPDevice = new JPanel();
	/**
	 * Device currently selected in the list, or null when nothing is selected; save, delete and
	 * the panel switch all read it.
	 */
	BasicDevice device = null;
	MainFrame frame = null;
	/**
	 * Input panel of the shown device; it stays set when the selection clears and is closed before
	 * a replacement is built.
	 */
	DeviceInputPanel deviceInputPanel = null;
	JButton jBNew = new JButton();
	Component horizontalStrut = Box.createHorizontalStrut(8);
	JButton jBDelete = new JButton();
	JButton jBNewABB = new JButton();
	JButton jBNewMSL = new JButton();
	JButton jBNewMSL2 = new JButton();
	AddressInputPanel addressInputPanel = null;
	JButton jBNew8EABox = new JButton();
	JButton jBNewEBox = new JButton();
	/**
	 * Construct the panel
	 */
	public DeviceMainPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buttons are fetched from ButtonFactory before jbInit because jbInit wires listeners to, and
	 * adds to the toolbar, exactly these objects; a button replaced afterwards would be neither
	 * wired nor shown. Visibility is adjusted only after jbInit, once the toolbar holds every
	 * button.
	 */
	public DeviceMainPanel(MainFrame frame) {
		super();
		this.frame = frame;
		res = ResourceBundle.getBundle("res.Gui.Device.Res");
		try {
			jBDelete = ButtonFactory.getDefault().getButton(3);
			jBNew = ButtonFactory.getDefault().getButton(19);
			jBNewABB = ButtonFactory.getDefault().getButton(18);
			jBNew8EABox = ButtonFactory.getDefault().getButton(22);
			jBNewMSL = ButtonFactory.getDefault().getButton(20);
			jBNewMSL2 = ButtonFactory.getDefault().getButton(31);
			jBNewEBox = ButtonFactory.getDefault().getButton(23);
			jBSave = ButtonFactory.getDefault().getButton(1);
			// Type codes 2, 3, 26 and 27 give the generic create button the localized new-device
			// label.
			if(Main.getType() == 2 || Main.getType() == 3 ||
					Main.getType() == 26 || Main.getType() == 27){
				jBNew.setText(res.getString("neues_geraet"));
			}
			jbInit();
			// Type codes 2, 3, 6, 19, 23, 28 and 31 keep only the generic create button, 4 hides
			// every create button, 5 hides the generic and ABB ones, and 26 and 27 keep all
			// buttons but paint the toolbar white; any other code leaves every button visible.
			if(Main.getType() == 2 || Main.getType() == 3){
				jBNewABB.setVisible(false);
				jBNewMSL.setVisible(false);
				jBNewMSL2.setVisible(false);
				jBNew8EABox.setVisible(false);
				jBNewEBox.setVisible(false);
			}
			else if(Main.getType() == 6 || Main.getType() == 19 || 
					Main.getType() == 31 || Main.getType() == 23 || Main.getType() == 28){
				jBNewABB.setVisible(false);
				jBNewMSL.setVisible(false);
				jBNewMSL2.setVisible(false);
				jBNew8EABox.setVisible(false);
				jBNewEBox.setVisible(false);
			}
			else if(Main.getType() == 4){
				jBNewABB.setVisible(false);
				jBNewMSL.setVisible(false);
				jBNewMSL2.setVisible(false);
				jBNew8EABox.setVisible(false);
				jBNewEBox.setVisible(false);
				jBNew.setVisible(false);
			}
			else if(Main.getType() == 5){
				jBNew.setVisible(false);
				jBNewABB.setVisible(false);
			}
			else if(Main.getType() == 26 || Main.getType() == 27){
				jToolBar1.setBackground(Color.white);
				jToolBar1.setOpaque(true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Component initialization
	 *
	 */
	private void jbInit() throws Exception  {
		this.setLayout(borderLayout1);
		jBSave.addActionListener(new DeviceMainPanel_jBSave_actionAdapter(this));
		jPMain.setMinimumSize(new Dimension(10, 25));
		jPMain.setLayout(borderLayout2);
		deviceList.addListSelectionListener(new DeviceMainPanel_deviceList_listSelectionAdapter(this));
		jBNew.addActionListener(new DeviceMainPanel_jBNew_actionAdapter(this));
		jBDelete.addActionListener(new DeviceMainPanel_jBDelete_actionAdapter(this));
		jBNewABB.addActionListener(new DeviceMainPanel_jBNewABB_actionAdapter(this));
		jBNewMSL.addActionListener(new DeviceMainPanel_jBNewMSL_actionAdapter(this));
		jBNewMSL2.addActionListener(new DeviceMainPanel_jBNewMSL2_actionAdapter(this));
		jBNew8EABox.addActionListener(new DeviceMainPanel_jBNew8EABox_actionAdapter(this));
		jBNewEBox.addActionListener(new DeviceMainPanel_jBNewEBox_actionAdapter(this));
		this.add(jPMain, BorderLayout.CENTER);
		jToolBar1.add(jBSave);
		jToolBar1.add(jBDelete);
		jToolBar1.add(horizontalStrut);
		jToolBar1.add(jBNew);
		jToolBar1.add(jBNewABB);
		jToolBar1.add(jBNewMSL);
		jToolBar1.add(jBNewMSL2);
		jToolBar1.add(jBNew8EABox);
		jToolBar1.add(jBNewEBox);
		this.add(jToolBar1, BorderLayout.NORTH);
		jSplitPane1.setDividerLocation(200);
		jPMain.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.add(deviceList, JSplitPane.LEFT);
		jSplitPane1.add(jTabbedPane1, JSplitPane.RIGHT);
		jTabbedPane1.addChangeListener(new DeviceMainPanel.DeviceMainPanel_jTabbedPaneX_changeAdapter(this));
	}

	/**
	 * Copies the input panel's edits into the device first, then persists it. DBHandler's changed
	 * flag is set only when device.save() returns normally; on an exception the user gets an error
	 * dialog with the device name and message. Does nothing when no device is selected.
	 */
	public void jBSave_actionPerformed(ActionEvent e) {
		if(device != null){
			if (deviceInputPanel != null)
				deviceInputPanel.save();
			try {
				device.save();
				DBHandler.getDefault().setDevicesChanged(true);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "Gerät: " + device.getName() + " konnte nicht gespeichert werden.\n" + ex.getMessage(), "Speichern", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Acts only once the selection stops adjusting, so intermediate events while the user drags
	 * through the list build no panels.
	 */
	public void deviceList_valueChanged(ListSelectionEvent e) {
		if(e.getValueIsAdjusting() == false){
			device = deviceList.getSelected();
			// The old input panel must be fully closed before the tabs are cleared; the loop polls
			// isClosed() once a second, blocking the calling thread until it is true, and ignores
			// interrupts.
			if(deviceInputPanel != null){
				if(!deviceInputPanel.isClosed())
					deviceInputPanel.close();
				while (!deviceInputPanel.isClosed()) {
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException e1) {}
				}
			}
			
			// An empty selection leaves the current tabs in place; only a selected device replaces
			// them.
			if(device != null){
				jTabbedPane1.removeAll();
				// The first branch whose instanceof test matches decides which input panel class
				// is built.
				if(device instanceof SMS2Device){
					deviceInputPanel = new SMS2InputPanel(frame, this, (SMS2Device)device);
				}
				else if(device instanceof ABBDevice){
					deviceInputPanel = new ABBInputPanel(frame, this, (ABBDevice)device);
				}
				else if(device instanceof MSLDevice){
					deviceInputPanel = new MSLInputPanel(frame, this, (MSLDevice)device);
				}
				else if(device instanceof EDLDevice){
					deviceInputPanel = new EDLInputPanel(frame, this, (EDLDevice)device);
				}
				else if(device instanceof MSL2Device){
					deviceInputPanel = new MSL2InputPanel(frame, this, (MSL2Device)device);
				}
				else if(device instanceof EABoxDevice){
					deviceInputPanel = new EABoxInputPanel(frame, this, (EABoxDevice)device);
				}
				// The input panel becomes the first tab, and its sub panels follow in the order
				// subPanels() returns them. initComponents runs in a second pass, after every sub
				// panel is already in the tab pane, and the new panels then start out inactive.
				jTabbedPane1.add(deviceInputPanel, res.getString("geraet"));
				for(DeviceSubPanel p: deviceInputPanel.subPanels())
					jTabbedPane1.add(p, p.getPanelName());
				for(DeviceSubPanel s: deviceInputPanel.subPanels()){
					s.initComponents();
				}
				setInActive();
			}
		}
	}
	
	/**
	 * Forwards selection changes of jTabbedPane1 to jTabbedPaneX_stateChanged.
	 */
	class DeviceMainPanel_jTabbedPaneX_changeAdapter implements ChangeListener {
		private DeviceMainPanel adaptee;
		DeviceMainPanel_jTabbedPaneX_changeAdapter(DeviceMainPanel adaptee) {
			this.adaptee = adaptee;
		}
		public void stateChanged(ChangeEvent e) {
			adaptee.jTabbedPaneX_stateChanged(e);
		}
	}

	/**
	 * Any tab change first stops an SV9 input panel. The selected tab is either a sub panel or a
	 * scroll pane whose viewport holds one as component 0. In both cases every other sub panel
	 * gets panelLostFocus, the selected one gets panelGetFocus, and the frame's table becomes that
	 * panel if it implements IHasTable, else null. Selecting a tab of any other kind changes
	 * neither focus nor table.
	 */
	public void jTabbedPaneX_stateChanged(ChangeEvent e) {
		if(deviceInputPanel != null && deviceInputPanel instanceof SV9InputPanel)
			((SV9InputPanel)deviceInputPanel).stopIt();
		Object sel = jTabbedPane1.getSelectedComponent();
		if(sel instanceof JScrollPane){
			Object tab = ((JScrollPane)sel).getViewport().getComponent(0);
			if(deviceInputPanel != null)
				for(DeviceSubPanel p: deviceInputPanel.subPanels()){
					if(tab != null && !tab.equals(p))
						p.panelLostFocus();
				}
			if(tab instanceof DeviceSubPanel){
				// A failing panelGetFocus is only printed, so the frame's table is still updated
				// below.
				try {
					((DeviceSubPanel)tab).panelGetFocus();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if(tab != null){
				if(tab instanceof IHasTable){
					frame.setTable((IHasTable)tab);
				}
				else
					frame.setTable(null);
			}
			else
				frame.setTable(null);
		}
		else if(sel instanceof DeviceSubPanel){
			Object tab = sel;
			if(deviceInputPanel != null)
				for(DeviceSubPanel p: deviceInputPanel.subPanels()){
					if(tab != null && !tab.equals(p))
						p.panelLostFocus();
				}
			if(tab instanceof DeviceSubPanel){
				try {
					((DeviceSubPanel)tab).panelGetFocus();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if(tab != null){
				if(tab instanceof IHasTable){
					frame.setTable((IHasTable)tab);
				}
				else
					frame.setTable(null);
			}
			else
				frame.setTable(null);
		}
	}
	
	/**
	 * Lets a sub panel bring itself to the front; p must be a direct tab component or JTabbedPane
	 * throws IllegalArgumentException, and the switch fires jTabbedPaneX_stateChanged.
	 */
	public void selectTab(DeviceSubPanel p){
		jTabbedPane1.setSelectedComponent(p);
	}

	/**
	 * Both this and setInActive delegate to the current input panel and do nothing before any
	 * device has been shown.
	 */
	public void setActive() {
		if(deviceInputPanel != null) 
			deviceInputPanel.setSubActive();
	}

	public void setInActive() {
		if(deviceInputPanel != null)
			deviceInputPanel.setSubInActive();
	}

	/**
	 * Runs the input panel's init on the event dispatch thread and waits for it to finish. It must
	 * not be called on that thread, where invokeAndWait throws an Error. Exceptions from init
	 * arrive wrapped in InvocationTargetException and are only printed.
	 */
	public void init(){
		if(deviceInputPanel != null){
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run() {
						deviceInputPanel.init();
					}
				});
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates an SMS2 device under an unused name and selects it, which fires
	 * deviceList_valueChanged to open its panels.
	 */
	public void jBNew_actionPerformed(ActionEvent e) {
		String n = res.getString("neues_geraet");
		boolean ok = true;
		int c = 1;
		// Each case-insensitive clash appends the current counter to the already extended name and
		// rescans every device. If both the base name and the base plus "1" exist, the result is
		// the base plus "12".
		do{
			ok = true;
			for(BasicDevice d: BasicDevice.list()){
				if(d.getName().equalsIgnoreCase(n)){
					ok = false;
					n += c;
					break;
				}
			}
			c++;
		}while(ok == false);
		SMS2Device device = SMS2Device.createDevice(null, null, n);
		// Type codes 2 and 25 preset the alert, acknowledge and relay texts.
		if(Main.getType() == 2 || Main.getType() == 25){
			device.setChannelOneAlertText("FEHLER EINGANG 1");
			device.setChannelTwoAlertText("FEHLER EINGANG 2");
			device.setQuitSignal("OK");
			device.setRelaisOnText("EINSCHALTEN");
			device.setRelaisOffText("AUSSCHALTEN");
		}
		deviceList.add(device);
		// The new device is taken to be the last list entry, so selecting the last index selects
		// it.
		int i = deviceList.getModel().getSize() - 1;
		deviceList.setSelectedIndex(i);
		deviceList.ensureIndexIsVisible(i);
	}

	/**
	 * After the user confirms, the device is deleted, dropped from the list, and index 0 is
	 * selected, which rebuilds the tabs for the first remaining device.
	 */
	public void jBDelete_actionPerformed(ActionEvent e) {
		device = deviceList.getSelected();
		if(device != null){
			int response = JOptionPane.showConfirmDialog(this, new String[]{"Gerät: " + device.getName() + " wirklich löschen?"}, "Löschen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if(response == JOptionPane.YES_OPTION){
				device.delete();
				deviceList.remove(device);
				deviceList.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Uses the same naming loop as jBNew_actionPerformed; ABB devices start at 4800 baud with the
	 * pool modem enabled.
	 */
	public void jBNewABB_actionPerformed(ActionEvent e) {
		String n = res.getString("neues_abb_geraet");
		boolean ok = true;
		int c = 1;
		do{
			ok = true;
			for(BasicDevice d: BasicDevice.list()){
				if(d.getName().equalsIgnoreCase(n)){
					ok = false;
					n += c;
					break;
				}
			}
			c++;
		}while(ok == false);
		ABBDevice device = ABBDevice.createDevice(null, null, n);
		device.setBaud(4800);
		device.setUsePoolModem(true);
		deviceList.add(device);
		int i = deviceList.getModel().getSize() - 1;
		deviceList.setSelectedIndex(i);
		deviceList.ensureIndexIsVisible(i);
	}

	/**
	 * MSL devices start at 4800 baud with the pool modem enabled.
	 */
	public void jBNewMSL_actionPerformed(ActionEvent e) {
		String n = res.getString("neues_msl_geraet");
		boolean ok = true;
		int c = 1;
		do{
			ok = true;
			for(BasicDevice d: BasicDevice.list()){
				if(d.getName().equalsIgnoreCase(n)){
					ok = false;
					n += c;
					break;
				}
			}
			c++;
		}while(ok == false);
		MSLDevice device = MSLDevice.createDevice(null, null, n);
		device.setUsePoolModem(true);
		device.setBaud(4800);
		deviceList.add(device);
		int i = deviceList.getModel().getSize() - 1;
		deviceList.setSelectedIndex(i);
		deviceList.ensureIndexIsVisible(i);
	}

	/**
	 * MSL2 devices start at 4800 baud with the pool modem enabled.
	 */
	public void jBNewMSL2_actionPerformed(ActionEvent e) {
		String n = res.getString("neues_msl2_geraet");
		boolean ok = true;
		int c = 1;
		do{
			ok = true;
			for(BasicDevice d: BasicDevice.list()){
				if(d.getName().equalsIgnoreCase(n)){
					ok = false;
					n += c;
					break;
				}
			}
			c++;
		}while(ok == false);
		MSL2Device device = MSL2Device.createDevice(null, null, n);
		device.setUsePoolModem(true);
		device.setBaud(4800);
		deviceList.add(device);
		int i = deviceList.getModel().getSize() - 1;
		deviceList.setSelectedIndex(i);
		deviceList.ensureIndexIsVisible(i);
	}

	/**
	 * EABox devices start at 9600 baud with the pool modem enabled.
	 */
	public void jBNew8EABox_actionPerformed(ActionEvent e) {
		String n = res.getString("neue_8eabox");
		boolean ok = true;
		int c = 1;
		do{
			ok = true;
			for(BasicDevice d: BasicDevice.list()){
				if(d.getName().equalsIgnoreCase(n)){
					ok = false;
					n += c;
					break;
				}
			}
			c++;
		}while(ok == false);
		EABoxDevice device = EABoxDevice.createDevice(null, null, n);
		device.setBaud(9600);
		device.setUsePoolModem(true);
		deviceList.add(device);
		int i = deviceList.getModel().getSize() - 1;
		deviceList.setSelectedIndex(i);
		deviceList.ensureIndexIsVisible(i);
	}

	/**
	 * EBox devices start at 9600 baud with the pool modem enabled.
	 */
	public void jBNewEBox_actionPerformed(ActionEvent e) {
		String n = res.getString("neues_ebox_geraet");
		boolean ok = true;
		int c = 1;
		do{
			ok = true;
			for(BasicDevice d: BasicDevice.list()){
				if(d.getName().equalsIgnoreCase(n)){
					ok = false;
					n += c;
					break;
				}
			}
			c++;
		}while(ok == false);
		EBoxDevice device = EBoxDevice.createDevice(null, null, n);
		device.setBaud(9600);
		device.setUsePoolModem(true);
		deviceList.add(device);
		int i = deviceList.getModel().getSize() - 1;
		deviceList.setSelectedIndex(i);
		deviceList.ensureIndexIsVisible(i);
	}
}

/**
 * Forwards list selection events to deviceList_valueChanged; the button adapters below forward
 * clicks to their handler in the same way.
 */
class DeviceMainPanel_deviceList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_deviceList_listSelectionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.deviceList_valueChanged(e);
	}
}

class DeviceMainPanel_jBDelete_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBDelete_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDelete_actionPerformed(e);
	}
}

class DeviceMainPanel_jBNew8EABox_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBNew8EABox_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNew8EABox_actionPerformed(e);
	}
}

class DeviceMainPanel_jBNewABB_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBNewABB_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNewABB_actionPerformed(e);
	}
}

class DeviceMainPanel_jBNewEBox_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBNewEBox_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNewEBox_actionPerformed(e);
	}
}

class DeviceMainPanel_jBNewMSL2_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBNewMSL2_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNewMSL2_actionPerformed(e);
	}
}

class DeviceMainPanel_jBNewMSL_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBNewMSL_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNewMSL_actionPerformed(e);
	}
}

class DeviceMainPanel_jBNew_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBNew_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNew_actionPerformed(e);
	}
}

/**
 * Forwards Save clicks to jBSave_actionPerformed.
 */
class DeviceMainPanel_jBSave_actionAdapter implements java.awt.event.ActionListener {
	private DeviceMainPanel adaptee;

	DeviceMainPanel_jBSave_actionAdapter(DeviceMainPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSave_actionPerformed(e);
	}
}
