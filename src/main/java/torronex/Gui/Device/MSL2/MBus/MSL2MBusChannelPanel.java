/*
 * Shows one tab per M-Bus definition held by the device, each holding an MSL2MBusChannelSubPanel,
 * plus a button that appends a new definition chosen in a type dialog and a button that drops the
 * last one. Construction only stores references, and initComponents then builds the buttons, lays
 * everything out with fixed pixel bounds and builds the tabs. Adding and removing both change
 * device.mBusDefinitions() directly and then call initMBus, which rebuilds every tab from that
 * list. dataChanged ignores ids 26 and 28; any other id sets isReceived and reactivates the parent
 * panel.
 */
package torronex.Gui.Device.MSL2.MBus;

import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.CMBusType;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.ButtonFactory;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class MSL2MBusChannelPanel extends DeviceSubPanel {
	private JButton entfernenButton;
	MSL2Device device = null;
	MainFrame frame = null;
	ArrayList<MyTextField> list = new ArrayList<MyTextField>();
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL2.Res");
	ArrayList<MSL2MBusChannelSubPanel> mBusSubPanels = new ArrayList<MSL2MBusChannelSubPanel>(); 
	
	/**
	 * Lays out components at once, using the plain JButton from the field initializer as
	 * jBNewMBus, and builds no M-Bus tabs.
	 */
	public MSL2MBusChannelPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Builds no components itself; the layout and tabs come from initComponents.
	 */
	public MSL2MBusChannelPanel(MainFrame frame, BasicMainPanel panel, MSL2Device device) {
		super(frame, panel, device);
		this.frame=frame;
		this.device=device;
	}
	
	@Override
	public void initComponents() {
		try {
			// The factory button replaces the field-initialized JButton before jbInit runs, so the
			// text, listener and bounds set there go to the button that is shown.
			jBNewMBus = ButtonFactory.getDefault().getButton(4);
			jbInit();
			initMBus();
			init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getPanelName() {
		return "MBus-Kanal";
	}
	/**
	 * With a null layout, every child is placed only by its pixel bounds, so moving one means
	 * editing its Rectangle or setBounds call.
	 */
	private void jbInit() throws Exception {
		this.setLayout( null );
		jPanel2.setLayout( null );
		jPanel2.setBorder(null);
		jPanel2.setBounds(new Rectangle(35, 422, 427, 40));
		jTabMBus.setBounds(new Rectangle(10, 51, 503, 365));
		this.add( jPanel2 );
		this.add( jTabMBus );
		jBNewMBus.setText( "Neu" );
		jBNewMBus.addActionListener( new JBNewMBusActionListener() );
		jBNewMBus.setBounds( 35, 10, 121, 24 );
		this.add( jBNewMBus );
		this.add(getEntfernenButton());
		}
		
	/**
	 * Removes every tab and adds one per definition in list order, so tab position equals list
	 * position; createNew relies on this when it selects the new tab.
	 */
	public void initMBus(){
		MSL2MBusChannelSubPanel p = null;
		jTabMBus.removeAll();
		for(CMBusDefinition mBusDefinition:device.mBusDefinitions()) {
			p = new MSL2MBusChannelSubPanel(frame, this.panel, device, mBusDefinition );
			p.initComponents();
			jTabMBus.add(p,"MBus-Gerät " + mBusDefinition.getIndex());
			mBusSubPanels.add(p);
		}
	}
	
	public void init(){
		
	}
	
	public void save(){
	}
	
	public void removeListener() {
		
	}
	
	public synchronized void dataChanged(Object o,int id) {
		// Ids 26 and 28 return before isReceived is set and before the parent panel is
		// reactivated.
		if (id==26 ||
			id==28) return;
			
		isReceived=true;
		this.init();
		panel.setActive();
	}	

	public void writeError(Object o,int exceptionType,String message) {
		panel.setActive();	
	}
	
	int toogle=0;


	TitledBorder titledBorder1 = new TitledBorder("");
	JButton jBNewMBus = new JButton();
	JPanel jPanel2 = new JPanel();
	public boolean isReceived=false;
	JTabbedPane jTabMBus = new JTabbedPane();
	JPanel jPTank = new JPanel();
	
	public void write(Object o,String message){
	}
	
	public void receive(byte[] messageBytes) {
		try {
			if (messageBytes==null) {
				writeError(this,0,"no data");
				return ;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setInActive() {
		
	}
	
	public void setActive(){
		
	}
	
	/**
	 * Only the last definition is removed, whichever tab is showing; with an empty list nothing
	 * happens.
	 */
	public void removeMBusTab() {
		if (device.mBusDefinitions().size()>0) {
			device.mBusDefinitions().remove(device.mBusDefinitions().size()-1);
			initMBus();
		}
	}
	
	public void createNew() {
		
		CMBusType t = null;
		// The dialog is modal (true), so setVisible blocks until it closes and getMBusType then
		// reads the choice; null means nothing was chosen and the list is left unchanged.
		SelectMBusTypeDialog dialog = new SelectMBusTypeDialog(frame, "Auswahl", true);
		dialog.pack();
		int x = frame.getX()+100;
		int y = frame.getY()+10;
		dialog.setBounds(x, y, 400, 410);
		dialog.setVisible(true);
		t = dialog.getMBusType();
		
		if (t!=null) {
			// The size taken before adding becomes the new definition's index, so index matches
			// list position: with 2 existing definitions the new one gets index 2 and tab 2 is
			// selected.
			int index=device.mBusDefinitions().size();
			CMBusDefinition m = new CMBusDefinition(index,t.getType(),null);
			device.mBusDefinitions().add(m);
			initMBus();
			jTabMBus.setSelectedIndex(index);
		}
		
	}

	private class JBNewMBusActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			createNew();
		}
	}
	
	private class EntfernenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			removeMBusTab();
		}
	}

	/**
	 * Creates the button only on the first call, so the listener is attached once however often
	 * this is called.
	 */
	protected JButton getEntfernenButton() {
		if (entfernenButton == null) {
			entfernenButton = ButtonFactory.getDefault().getButton(10);
			entfernenButton.addActionListener(new EntfernenButtonActionListener());
			entfernenButton.setText("Entfernen");
			entfernenButton.setBounds(182, 11, 130, 23);
		}
		return entfernenButton;
	}

}
