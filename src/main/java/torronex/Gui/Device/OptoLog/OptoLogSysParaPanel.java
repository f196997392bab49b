/*
 * Edits an OptoLog device's system parameters and reads them from or writes them to the device.
 * The device's in-memory system parameters are loaded into the text fields, check boxes and radio
 * groups by init and copied back by save. Save also derives the stored maximum impulse values and
 * their scale factor. The read and write buttons start a background reader or writer. Its
 * dataChanged callback reloads the fields and clears readMode, and the isReceived and updateMode
 * flags gate the buttons and the write follow-up. getAllData exports the same values as delimited
 * text or as an Excel sheet, reading from the device first when no pulse ratio is known yet.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogSysParaReader;
import torronex.Device.OptoLog.Writer.OptoLogSysParaWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.FOFormat;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Serves as its own data-change, error, write and receive listener for the reader and writer it
 * starts, so every device callback arrives at the methods below.
 */
public class OptoLogSysParaPanel extends SaveValuesPanel implements  DataChangeListener, ErrorListener, WriteListener, ReceiveListener, ActionListener
{

	private JInfoPanel infoPanel;
	/**
	 * Holds every visible label and export caption, looked up by key.
	 */
	static ResourceBundle	res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");
	OptoLogDevice device = null;
	int toogle = 0;
	TitledBorder titledBorder1 = new TitledBorder("");
	JButton jBRead = new JButton();
	/**
	 * Set by dataChanged and cleared just before a write; jBWrite_actionPerformed polls it to know
	 * the device answered.
	 */
	public boolean isReceived = false;
	JButton jBWrite = new JButton();
	JPanel jPanel1 = new JPanel();
	JLabel jLImpulse = new JLabel();
	MyTextField jTFPulseRation = new MyTextField();
	JLabel jLabel1 = new JLabel();
	MyTextField jTFUnit = new MyTextField();
	JPanel jPanel2 = new JPanel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	MyTextField jTFMaxUnitValue1 = new MyTextField();
	MyTextField jTFMaxUnitValue2 = new MyTextField();
	MyTextField jTFMaxImpulsValue1 = new MyTextField();	
	MyTextField jTFMaxImpulsValue2 = new MyTextField();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JCheckBox jCBAssume = new JCheckBox();
	JCheckBox jCBEVUZu = new JCheckBox();
	JCheckBox jCBSollIst = new JCheckBox();
	JCheckBox jCBInvert = new JCheckBox();
	JCheckBox jCBFlanke = new JCheckBox();
	RadioSelectPanel rSTrendIntervall = new RadioSelectPanel();
	RadioSelectPanel rSBasicIdlePeriod = new RadioSelectPanel();
	RadioSelectPanel rSEndIdlePeriod = new RadioSelectPanel();
	OptoLogSysParaReader optoLogSysParaReader = null;
	OptoLogSysParaWriter optoLogSysParaWriter = null;
	int pause = 1;
	/**
	 * True from the read button until a dataChanged of type 28 or 9999; the getAllData worker
	 * thread waits on it.
	 */
	boolean readMode = false;
	/**
	 * Becomes true after the first read and stays true, so setActive enables the write button only
	 * once values have been read.
	 */
	boolean writeActive = false;

	/**
	 * True while an LPUpdater runs after a pulse-ratio change; dataChanged and setActive ignore
	 * events until updateReady clears it.
	 */
	boolean updateMode = false;

	public OptoLogSysParaPanel(MainFrame frame,BasicMainPanel panel, OptoLogDevice device)
	{
		super( frame, panel, device);
		this.device = device;
	}
	
	/**
	 * Order matters: the radio panels must exist before jbInit positions and adds them, and init
	 * fills the fields only after the components exist. The change listener is registered last, so
	 * callbacks never reach a half-built panel.
	 */
	public void initComponents()
	{
		try
		{
			titledBorder1.setTitle( "Werte");
			titledBorder1.setTitleJustification(2);
			initSubPanel();
			jbInit();
			init();	
			initPopup();
			addPanelToList(this);
			device.addChangeListener(this);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public void initSubPanel() 
	{
	    // Labels and values are parallel arrays, so a label's index gives the value stored, e.g.
	    // "45 Sec." maps to 45.
	    String[] labels = {"15 Sec.", "30 Sec.", "45 Sec.", "60 Sec."};
	    int[] values = {15, 30, 45, 60};
		rSTrendIntervall = new RadioSelectPanel( res.getString("trendintervall"), labels, values );
		rSTrendIntervall.setValue( device.getSysPara().getTrendInterval());
		labels = new String[]{"1 min.", "2 min.", "3 min.", "4 min.", "5 min.", "10 min.", "15 min.", "20 min.", "30 min."};
		values = new int[]{1,2,3,4,5,10,15,20,30};
		rSBasicIdlePeriod = new RadioSelectPanel( res.getString("grundsperrzeit"), labels, values, 2 );
		rSBasicIdlePeriod.setValue( device.getSysPara().getBasicIdlePeriod());
		labels = new String[]{"0 Sec.", "15 Sec.", "30 Sec.", "45 Sec.", "60 Sec."};
		// Index 0 is left at Java's default 0, matching the "0 Sec." label.
		values = new int[5];
		values[1] = 15;
		values[2] = 30;
		values[3] = 45;
		values[4] = 60;
		rSEndIdlePeriod = new RadioSelectPanel( res.getString("endsperrzeit"), labels, values );
		rSEndIdlePeriod.setValue( device.getSysPara().getEndIdlePeriod());
		

	}

	public String getPanelName()
	{
		return res.getString("system");
	}
	/**
	 * Uses absolute positioning throughout, so each component's bounds alone decide where it
	 * appears.
	 */
	private void jbInit() throws Exception 
	{
		this.setLayout(null);
		jBRead.setBounds(new Rectangle(335, 433, 96, 24));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new OptoLogSysParaPanel_jBRead_actionAdapter(this));
		jBWrite.setBounds(new Rectangle(437, 433, 108, 24));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new OptoLogSysParaPanel_jBWrite_actionAdapter(this));
		jPanel1.setLayout(null);
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setBounds(new Rectangle(12, 11, 540, 37));
		jLImpulse.setText(res.getString("impulswertigkeit"));
		jLImpulse.setBounds(new Rectangle(10, 10, 117, 18));
		jLabel1.setText(res.getString("einheit"));
		jLabel1.setBounds(new Rectangle(300, 10, 55, 18));
		jPanel2.setLayout(null);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setBounds(new Rectangle(12, 53, 540, 72));
		jLabel2.setText(res.getString("maximumwert")+" 1:");
		jLabel2.setBounds(new Rectangle(10, 10, 95, 20));
		jLabel3.setText(res.getString("maximumwert")+" 2:");
		jLabel3.setBounds(new Rectangle(10, 39, 95, 20));
		// The impulse fields are display-only; calcImpuls and init fill them from the unit values
		// and pulse ratio.
		jTFMaxImpulsValue1.setEditable(false);
		jTFMaxImpulsValue1.setBounds(new Rectangle(301, 10, 86, 20));
		jLabel4.setText(res.getString("impulse"));
		jLabel4.setBounds(new Rectangle(395, 10, 71, 20));
		jLabel5.setText(res.getString("impulse"));
		jLabel5.setBounds(new Rectangle(395, 39, 71, 20));
		jTFMaxImpulsValue2.setEditable(false); 
		jTFMaxImpulsValue2.setBounds(new Rectangle(301, 39, 86, 20));
		jPanel3.setBorder(BorderFactory.createEtchedBorder());
		jPanel3.setBounds(new Rectangle(12, 128, 540, 159));
		jPanel3.setLayout(null);
		jPanel4.setLayout(null);
		jPanel4.setBorder(BorderFactory.createEtchedBorder());
		jPanel4.setBounds(new Rectangle(12, 340, 540, 38));
		jPanel5.setLayout(null);
		jPanel5.setBorder(BorderFactory.createEtchedBorder());
		jPanel5.setBounds(new Rectangle(12, 297, 540, 38));
		jPanel6.setLayout(null);
		jPanel6.setBorder(BorderFactory.createEtchedBorder());
		jPanel6.setBounds(new Rectangle(12, 383, 540, 38));
		jCBAssume.setText(res.getString("werte_uebernehmen"));
		jCBAssume.setBounds(new Rectangle(10, 9, 245, 20));
		jCBInvert.setText(res.getString("invert"));
		jCBInvert.setBounds(new Rectangle(257, 9, 245, 20));
		jCBEVUZu.setText(res.getString("evuzuschalten"));
		jCBEVUZu.setBounds(new Rectangle(10, 9, 245, 20));
		jCBFlanke.setText(res.getString("flanke"));
		jCBFlanke.setBounds(new Rectangle(257, 9, 245, 20));
		jCBSollIst.setText(res.getString("soll_ist"));
		jCBSollIst.setBounds(new Rectangle(10, 9, 447, 20));
		jTFPulseRation.addFocusListener(new OptoLogSysParaPanel_jTFPulseRation_focusAdapter(this));
		jTFMaxUnitValue1.addFocusListener(new OptoLogSysParaPanel_jTFMaxUnitValue1_focusAdapter(this));
		jTFMaxUnitValue2.addFocusListener(new OptoLogSysParaPanel_jTFMaxUnitValue2_focusAdapter(this));
		jTFUnit.setBounds(new Rectangle(360, 10, 116, 18));
		jTFPulseRation.setBounds(new Rectangle(147, 10, 132, 18));
		jTFMaxUnitValue2.setBounds(new Rectangle(107, 39, 114, 20));
		jTFMaxUnitValue1.setBounds(new Rectangle(107, 10, 114, 20));
		rSEndIdlePeriod.setBounds(new Rectangle(336, 4, 146, 150));
		rSBasicIdlePeriod.setBounds(new Rectangle(163, 3, 160, 149));
		rSTrendIntervall.setBounds(new Rectangle(9, 4, 138, 147));

		this.add(jPanel1, null);
		this.add(jPanel2, null);
		this.add(jBRead);
		this.add(jBWrite);
		this.add(jPanel4);
		this.add(jPanel3, null);
		this.add(jPanel5);
		
		// The Soll/Ist check box is shown only under this condition, but save still writes its
		// state, as init left it, in every case.
		if( OptoLogInputPanel.SOLL_IST && Main.getType() == 1) {
			this.add(jPanel6, null);
		}
		jPanel1.add(jLImpulse, null);
		jPanel1.add(jTFPulseRation, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jTFUnit, null);
		jPanel2.add(jLabel2, null);
		jPanel2.add(jLabel3, null);
		jPanel2.add(jTFMaxUnitValue1, null);
		jPanel2.add(jTFMaxImpulsValue1, null);
		jPanel2.add(jLabel4, null);
		jPanel2.add(jTFMaxUnitValue2, null);
		jPanel2.add(jTFMaxImpulsValue2, null);
		jPanel2.add(jLabel5, null);
		jPanel4.add(jCBAssume, null);
		jPanel4.add(jCBFlanke, null);
		jPanel5.add(jCBEVUZu, null);
		jPanel5.add(jCBInvert, null);
		jPanel6.add(jCBSollIst, null);

		jPanel3.add(rSTrendIntervall, null);
		jPanel3.add(rSBasicIdlePeriod, null);
		jPanel3.add(rSEndIdlePeriod, null);
		
	    infoPanel = JInfoPanel.create();
	    infoPanel.setBounds(10, 458, 540, 65);
	    this.add(infoPanel);

	}

	/**
	 * Pulse ratio as a decimal at the last init; jBWrite_actionPerformed compares it with the
	 * saved value to decide whether the updater must run.
	 */
	double oldPulse = 0;
	public void init()
	{
		this.invalidate();
		// The device keeps the pulse ratio in thousandths, so a stored 2500 shows as 2.5.
		oldPulse = (double)device.getSysPara().getPulseRation() / 1000.0;
		jTFPulseRation.setText( "" + oldPulse);
		jTFUnit.setText( device.getSysPara().getUnit());
		jTFMaxUnitValue1.setText( "" + device.getSysPara().getMaxUnitValue1());
		jTFMaxUnitValue2.setText( "" + device.getSysPara().getMaxUnitValue2());
		// Stored maximum values are scaled by the factor chosen in setMaxValue, e.g. a stored 100
		// with factor 10 shows as 10.00 impulses.
		jTFMaxImpulsValue1.setText( FOFormat.formatNumber((double)device.getSysPara().getMaxValue1() / (double) device.getSysPara().getFactor(), 2));
		jTFMaxImpulsValue2.setText( FOFormat.formatNumber((double)device.getSysPara().getMaxValue2() / (double) device.getSysPara().getFactor(), 2));
		jCBEVUZu.setSelected( device.getSysPara().isEvuZuschalten());
		jCBSollIst.setSelected( device.getSysPara().getSollIst());
		jCBInvert.setSelected( device.getSysPara().isInvert());
		jCBFlanke.setSelected( device.getSysPara().isFlanke());
		rSTrendIntervall.setValue(  device.getSysPara().getTrendInterval());
		rSBasicIdlePeriod.setValue(  device.getSysPara().getBasicIdlePeriod());
		rSEndIdlePeriod.setValue(  device.getSysPara().getEndIdlePeriod());
		// calcImpuls runs last so the impulse fields reflect the text fields just filled,
		// replacing the values derived from the stored maxima.
		this.validate();
		calcImpuls();
	}

	public void save()
	{
		calcImpuls();
		// Accepts a decimal comma, so "2,5" becomes "2.5"; ceil then rounds up to whole
		// thousandths, e.g. 2.5 gives 2500 and 0.0015 gives 2. An unparsable entry leaves the
		// stored ratio unchanged.
		String pulsRatio = jTFPulseRation.getText().replace(',','.');
		int ratio = 0;
		double orgRatio = 0;
		try
		{
			orgRatio = Double.parseDouble(pulsRatio);
			ratio = (int)Math.ceil(orgRatio*1000);
			device.getSysPara().setPulseRation(ratio);
		}
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
		device.getSysPara().setUnit( jTFUnit.getText());
		// The assume check box is never loaded by init, so its current on-screen state is written
		// as is.
		device.getSysPara().setAssume( jCBAssume.isSelected());
		device.getSysPara().setInvert( jCBInvert.isSelected());
		device.getSysPara().setEvuZuschalten( jCBEVUZu.isSelected());
		device.getSysPara().setFlanke( jCBFlanke.isSelected());
		device.getSysPara().setSollIst( jCBSollIst.isSelected());
		device.getSysPara().setBasicIdlePeriod( rSBasicIdlePeriod.getValue());
		device.getSysPara().setEndIdlePeriod( rSEndIdlePeriod.getValue());
		device.getSysPara().setTrendInterval( rSTrendIntervall.getValue());
		int max1 = 0;
		int max2 = 0;
		try
		{
			// If the first maximum fails to parse, the second is not read either; both stored
			// maxima then stay as they were.
			max1 = Integer.parseInt( jTFMaxUnitValue1.getText());
			device.getSysPara().setMaxUnitValue1( max1);
			max2 = Integer.parseInt( jTFMaxUnitValue2.getText());
			device.getSysPara().setMaxUnitValue2( max2);
		}
		catch(NumberFormatException ex1)
		{
			ex1.printStackTrace();
		}
		// Must run after the pulse ratio and unit maxima are stored, because it reads them back
		// from the device.
		setMaxValue( device);
	}

	/**
	 * Converts unit maxima into impulse counts: divide by 4 (or by 1 when the device interval is
	 * 60) and then by the pulse ratio, truncating to int. Example: maximum 100, ratio 2500 (2.5),
	 * interval not 60 gives 100/4/2.5 = 10. That is below 1000, so 100 is stored with factor 10; a
	 * maximum of 10000 gives 1000, stored unscaled with factor 1.
	 */
	public static void setMaxValue( OptoLogDevice device)
	{
		try
		{
			double leistungsFaktor = 4;
			if( device.getInterval() == 60 ) {
				leistungsFaktor = 1;
			}
			double orgRatio = 0;
			orgRatio = (double)device.getSysPara().getPulseRation() / 1000.0;
			int m1 = (int)((double)device.getSysPara().getMaxUnitValue1() / leistungsFaktor // statt 4 muss bei 60 Secunden-Intervall 1 sein
					 / orgRatio);
			int m2 = (int)((double)device.getSysPara().getMaxUnitValue2() / leistungsFaktor
					 / orgRatio);
			// Only m1 decides the factor, and the same factor is applied to m2, so both stored
			// values share one scale.
			if (m1 < 1000) {
				device.getSysPara().setMaxValue1(m1 * 10);
				device.getSysPara().setMaxValue2(m2 * 10);
				device.getSysPara().setFactor(10);
			} else {
				device.getSysPara().setMaxValue1(m1);
				device.getSysPara().setMaxValue2(m2);
				device.getSysPara().setFactor(1);
			}
		}
		catch(NumberFormatException ex1)
		{
			ex1.printStackTrace();
		}
	}

	/**
	 * The inherited type field selects the output: 1 builds the text export into text, 2 fills the
	 * workbook; the return is text in both cases.
	 */
	public String getAllData() 
	{
		// A zero pulse ratio is taken to mean nothing has been read yet, so a read runs first on a
		// worker thread. That thread polls readMode every 300 ms until dataChanged clears it, then
		// builds the export. The calling thread blocks, checking every 100 ms, until the worker
		// ends.
		if( device.getSysPara().getPulseRation() == 0 ) {
			Thread t = new Thread("EABoxReaderSys") {
				public void run() {
					jBRead_actionPerformed( null);
					while( readMode ) {
						try {
							sleep( 300);
						} catch (InterruptedException e) { }
					}
					if( type == 1)
						text = getSysString();
					else if( type == 2 ) {
						getDataExcel();
					}
				} 
			};
			t.start();
			while( t.isAlive() ) {
				try {
					Thread.sleep( 100);
				} catch (InterruptedException e) { }
				
			}
		}
		else {
			if( type == 1)
				text = getSysString();
			else if( type == 2 ) {
				getDataExcel();
			}
		}
		return text;
	}

	/**
	 * Builds label, delimiter1, value, delimiter2 pairs in the same order as the rows in
	 * getDataExcel. Pulse ratio, unit and maxima come from the text fields, possibly unsaved
	 * edits, while the period and timeslot values come from the device.
	 */
	public String getSysString()
	{
		String text = "";
		text += res.getString("impulswertigkeit") + delemiter1;
		text += jTFPulseRation.getText() + delemiter2;
		text += res.getString("einheit") + delemiter1;
		text += jTFUnit.getText() +delemiter2;
		text += res.getString("maximumwert")+" 1:" + delemiter1;
		text += jTFMaxUnitValue1.getText() +delemiter2;
		text += res.getString("maximumwert")+" 2:" + delemiter1;
		text += jTFMaxUnitValue2.getText() +delemiter2;
		text += res.getString("trendintervall") +delemiter1;
		text += device.getSysPara().getTrendInterval() +delemiter2;
		text += res.getString("grundsperrzeit") +delemiter1;
		text += device.getSysPara().getBasicIdlePeriod() +delemiter2;
		text += res.getString("endsperrzeit") +delemiter1;
		text += device.getSysPara().getEndIdlePeriod() +delemiter2;
		text += res.getString("evuzuschalten") + delemiter1;
		if( jCBEVUZu.isSelected()) {
			text += res.getString("ja") + delemiter2;
		}
		else {
			text += res.getString("nein") + delemiter2;
		}
		text += res.getString("vorregende") + delemiter1;
		text += device.getSysPara().getTimeslotBefore() +delemiter2;
		text += res.getString("nachregende") + delemiter1;
		text += device.getSysPara().getTimeslotAfter() +delemiter2;
		return text;
	}

	/**
	 * Writes a two-column sheet at index 0: row 0 holds the headers, column 0 the labels in rows 1
	 * to 10, column 1 the matching values. The two lists must keep the same order so each value
	 * lines up with its label.
	 */
	public void getDataExcel()
	{
		WritableSheet sheet = null;
		try
		{
			sheet = workbook.createSheet( res.getString("systemparameter"), 0);
			WritableFont wf = new WritableFont( WritableFont.ARIAL,10,WritableFont.NO_BOLD);
			WritableCellFormat cf = new WritableCellFormat(wf);
			cf.setWrap(false);
			Label l = null;
			int row = 0;
			int col = 0;
			double d = 0;
			l = new Label( col++ , row, res.getString("parameter"), cf);
			sheet.addCell( l);
			l = new Label( col, row, res.getString("wert"), cf);
			sheet.addCell( l);
			col = 0; row = 1;
			l = new Label( col, row++, res.getString("impulswertigkeit"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("einheit"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("maximumwert")+" 1:", cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("maximumwert")+" 2:", cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("trendintervall"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("grundsperrzeit"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("endsperrzeit"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("evuzuschalten"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("vorregende"), cf);
			sheet.addCell( l);
			l = new Label( col, row++, res.getString("nachregende"), cf);
			sheet.addCell( l);
			col = 1; row = 1;
			l = new Label( col, row++, jTFPulseRation.getText(), cf);
			sheet.addCell( l);
			l = new Label( col, row++, jTFUnit.getText(), cf);
			sheet.addCell( l);
			l = new Label( col, row++, jTFMaxUnitValue1.getText(), cf);
			sheet.addCell( l);
			l = new Label( col, row++, jTFMaxUnitValue2.getText(), cf);
			sheet.addCell( l);
			l = new Label( col, row++, device.getSysPara().getTrendInterval() +"", cf);
			sheet.addCell( l);
			l = new Label( col, row++, device.getSysPara().getBasicIdlePeriod() +"", cf);
			sheet.addCell( l);
			l = new Label( col, row++, device.getSysPara().getEndIdlePeriod() +"", cf);
			sheet.addCell( l);
			if( jCBEVUZu.isSelected()) {
				l = new Label( col, row++, res.getString("ja"), cf);
			}
			else {
				l = new Label( col, row++, res.getString("nein"), cf);
			}
			sheet.addCell( l);
			l = new Label( col, row++, device.getSysPara().getTimeslotBefore() +"", cf);
			sheet.addCell( l);
			l = new Label( col, row++, device.getSysPara().getTimeslotAfter() +"", cf);
			sheet.addCell( l);
		}
		catch(RowsExceededException e)
		{
			e.printStackTrace();
		}
		catch(WriteException e)
		{
			e.printStackTrace();
		}
	}
		
	public void removeListener()
	{
		if( device != null ) {
			device.removeChangeListener( this);
		}
	}

	/**
	 * Every event outside update mode marks the write as answered and re-enables the buttons. Only
	 * types 28 and 9999 reload the fields and end read mode, which releases getAllData's waiting
	 * thread.
	 */
	public void dataChanged( Object source, int type)
	{	
		if( !updateMode ) {
			isReceived = true;
			if( type == 28 || type == 9999) {
				this.init();
				readMode = false;
			}
			panel.setActive();
		}
	}

	/**
	 * Shows the error text and re-enables the buttons, so a failed transfer does not leave the
	 * panel locked.
	 */
	public void writeError( Object source, int type, String text) 
	{
		write(source, text);
		panel.setActive();
	}

	public void write( Object source, String text )
	{	
		// Messages from an IPortReader source are dropped; all others go to the info panel.
		if( !( source instanceof IPortReader)) {
		    infoPanel.write( text);
		}
	}
		
	/**
	 * Only a null payload is acted on, reported as a "no data" error; received bytes are otherwise
	 * ignored here.
	 */
	public void receive(byte[] data)
	{  
		try {
			if( data == null)  {
				writeError(this, 0, "no data");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setInActive() 
	{
		jBRead.setEnabled( false);
		jBWrite.setEnabled( false);
	}

	public void setActive() 
	{
		// During an update the buttons stay disabled until updateReady runs.
		if( !updateMode ) {
			jBRead.setEnabled( true);
			jBWrite.setEnabled( writeActive);
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		
	}

	/**
	 * Passes this panel as both listeners, so completion arrives through dataChanged and errors
	 * through writeError.
	 */
	public void jBRead_actionPerformed(ActionEvent e) 
	{
		infoPanel.reset();
		optoLogSysParaReader = new OptoLogSysParaReader( device);
		BasicReader.startReader( this, this, optoLogSysParaReader);
		readMode = true;
		writeActive = true;
		panel.setInActive();
	}
	
	/**
	 * Saves the fields into the device first, so the writer sends the edited values. It then waits
	 * at most three one-second sleeps for isReceived before checking the pulse ratio.
	 */
	public void jBWrite_actionPerformed(ActionEvent e) 
	{
		save();
		double old = oldPulse;
		infoPanel.reset();
		isReceived = false;
		optoLogSysParaWriter = new OptoLogSysParaWriter( device);
		BasicReader.startReader( this, this, optoLogSysParaWriter);
		panel.setInActive();
		int x = 0;
		while( !isReceived && x++ < 3 ) {
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e1) { }
		}
		// pulse ratio changed: run the updater
		if( (int)(old*100000) != device.getSysPara().getPulseRation()*100) {
			// Set before the updater starts so its device events don't trigger dataChanged's
			// reload or re-enable the buttons midway.
			updateMode = true;
			panel.setInActive();
			LPUpdater l = new LPUpdater( this, device);
			l.start();
		}
		try {
			// Persists the device settings whether or not the write was confirmed in time.
			device.save();
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
	}

	public void jTFPulseRation_focusLost(FocusEvent e)
	{
		calcImpuls();
	}
	
	public void jTFMaxUnitValue1_focusLost(FocusEvent e)
	{
		calcImpuls();
	}

	public void jTFMaxUnitValue2_focusLost(FocusEvent e)
	{
		calcImpuls();
	}

	/**
	 * Same conversion as setMaxValue but unrounded and unscaled, for display only. Example: pulse
	 * 2.5, maximum 100, interval not 60 shows 10.00. A field is updated only when the pulse and
	 * its maximum are both positive; otherwise its previous text stays.
	 */
	public void calcImpuls()
	{
		double p = getDouble( jTFPulseRation);
		double m1 = getDouble( jTFMaxUnitValue1);
		double m2 = getDouble( jTFMaxUnitValue2);
		double leistungsFaktor = 4;
		if( device.getInterval() == 60 ) {
			leistungsFaktor = 1;
		}
		if( p > 0 && m1 > 0 ) {
			double i1 = m1 / leistungsFaktor / p;
			jTFMaxImpulsValue1.setText( "" + FOFormat.formatNumber( i1, 2));
		}
		if( p > 0 && m2 > 0 ) {
			double i2 = m2 / leistungsFaktor / p;
			jTFMaxImpulsValue2.setText( "" + FOFormat.formatNumber( i2, 2));
		}
		
	}

	/**
	 * Ends update mode so dataChanged and setActive respond again, then re-initialises and
	 * re-enables the parent panel.
	 */
	public void updateReady() {
		updateMode = false;
		panel.init();
		panel.setActive();
	}
}

/**
 * Forwards clicks on the read button to the panel's handler.
 */
class OptoLogSysParaPanel_jBRead_actionAdapter implements java.awt.event.ActionListener 
{
	OptoLogSysParaPanel adaptee;

	OptoLogSysParaPanel_jBRead_actionAdapter(OptoLogSysParaPanel adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) 
	{
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards clicks on the write button to the panel's handler.
 */
class OptoLogSysParaPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener 
{
	OptoLogSysParaPanel adaptee;

	OptoLogSysParaPanel_jBWrite_actionAdapter(OptoLogSysParaPanel adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) 
	{
		adaptee.jBWrite_actionPerformed(e);
	}
}

/**
 * Recalculates the displayed impulse values whenever the pulse-ratio field loses focus.
 */
class OptoLogSysParaPanel_jTFPulseRation_focusAdapter extends java.awt.event.FocusAdapter 
{
	OptoLogSysParaPanel adaptee;

	OptoLogSysParaPanel_jTFPulseRation_focusAdapter(OptoLogSysParaPanel adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) 
	{
		adaptee.jTFPulseRation_focusLost(e);
	}
}

/**
 * Recalculates the displayed impulse values whenever the first maximum field loses focus.
 */
class OptoLogSysParaPanel_jTFMaxUnitValue1_focusAdapter extends java.awt.event.FocusAdapter 
{
	OptoLogSysParaPanel adaptee;

	OptoLogSysParaPanel_jTFMaxUnitValue1_focusAdapter(OptoLogSysParaPanel adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) 
	{
		adaptee.jTFMaxUnitValue1_focusLost(e);
	}
}

/**
 * Recalculates the displayed impulse values whenever the second maximum field loses focus.
 */
class OptoLogSysParaPanel_jTFMaxUnitValue2_focusAdapter extends java.awt.event.FocusAdapter
{
	OptoLogSysParaPanel adaptee;

	OptoLogSysParaPanel_jTFMaxUnitValue2_focusAdapter(OptoLogSysParaPanel adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) 
	{
		adaptee.jTFMaxUnitValue2_focusLost(e);
	}
}
