/*
 * Runs the first SV9 check phase. The start button first checks the length of the entered serial
 * number. startWork then queues writers and readers that set the device address to 1, push a clock
 * 2 seconds ahead, write the serial number and a measure period of 15, and read back time, serial,
 * version and period. dataChanged receives each result, fills the matching field, lights its LED
 * and sets an OK flag. When the list finishes, isReady re-enables the button and reports pass or
 * fail to the owning check panel from checkOK, and initStart clears everything on each
 * deviceIsOpen.
 */
package torronex.Gui.Device.SV9.Check;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9DateReader;
import torronex.Device.SV9.Reader.SV9MeasurePeriodReader;
import torronex.Device.SV9.Reader.SV9SerialReader;
import torronex.Device.SV9.Reader.SV9VersionNrReader;
import torronex.Device.SV9.Writer.SV9AddressWriter;
import torronex.Device.SV9.Writer.SV9DateWriter;
import torronex.Device.SV9.Writer.SV9MeasurePeriodWriter;
import torronex.Device.SV9.Writer.SV9SerialWriter;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.SV9.SV9CheckPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.ReadyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.DateFormatter;

public class SV9Phase1 extends SV9BasicPhase implements ReadyListener {

	private MyLED ledDeviceAddress;
	private MyTextField jTFDeviceAddress;
	private JLabel label_1;
	private JButton startButton;
	private MyLED ledPeriod;
	private MyLED ledTime;
	private MyLED ledSerial;
	private MyLED ledVersion;
	private MyTextField jTFMeasurePeriod;
	private JLabel messperiodeLabel;
	private MyTextField jTFSerial;
	private JLabel seriennummerLabel;
	private MyTextField jTFVersion;
	private JLabel versionLabel;
	private JLabel label;
	private JFormattedTextField jFTTime;
	
	// Attribute für Test-Status
	boolean addressOK = false;
	boolean timeOK = false;
	boolean serialOK = false;
	boolean measurePeriodOK = false;
	boolean versionOK = false;
			
	// Elemente, die wir benötigen
	MainFrame mainFrame = null;
	
	public SV9Phase1(SV9CheckPanel mainPanel) {
		super(mainPanel);
		jbInit();
	}
	
	// Neue Daten von Device gekommen
	// Signal: 3 = OK, 2 = Warnung, 4 = neutral
	public void dataChanged( Object source, int type) {
		// Wrapping the updates in invalidate and validate lets the panel lay itself out again
		// after the texts and LEDs change.
		invalidate();
		if (type==23) {
			// Geräteadresse
			jTFDeviceAddress.setText(""+device.getDeviceAddress());
			ledDeviceAddress.setSignal(3);
			ledDeviceAddress.setText("OK");
			// After the reported address is shown, the device object is set to 1, the same value
			// the address writer sent in startWork.
			device.setDeviceAddress(1);
			addressOK = true;
		} else if (type==11) {
			// Gerätezeit
			jTFDeviceAddress.setText(""+device.getDeviceAddress());
			jFTTime.setValue(new Date(device.getTime()));
			// Zeit überprüfen
			long t = System.currentTimeMillis();
			// The device time must lie strictly within 5 seconds of the local clock at receipt.
			// The clock was written 2 s ahead, so a read that returns local time plus 2000 ms
			// passes, while one that is 5000 ms or more off fails.
			if (device.getTime()>(t-5000) && device.getTime()<(t+5000)) {
				// OK
				ledTime.setSignal(3);
				ledTime.setText("OK");
				timeOK = true;
			} else {
				// Signal 2 is the warning state, and timeOK stays false, so checkOK fails for this
				// run.
				ledTime.setSignal(2);
				ledTime.setText("Zeit nicht OK");
			}
		} else if (type==15) {
			// Versionsnummer
			jTFVersion.setText(""+device.getVersionNr());
			ledVersion.setSignal(3);
			ledVersion.setText("OK");
			versionOK = true;
		} else if (type==27) {
			// Seriennummer
			jTFSerial.setText(device.getSerialNr());
			ledSerial.setSignal(3);
			serialOK = true;
			ledSerial.setText("OK");
		} else if (type==29) {
			// Messperiode
			jTFMeasurePeriod.setText(""+device.getMeasurePeriod());
			ledPeriod.setSignal(3);
			ledPeriod.setText("OK");
			measurePeriodOK = true;
		}
		validate();
	}
	
	private void jbInit() {
		// A null layout means every widget is placed by its setBounds values, so moving or
		// resizing a control means editing those numbers.
		this.setLayout(null);
		
		// The time field only displays values in the pattern day.month.year hour:minute:second and
		// is read-only.
		DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		DateFormatter df = new DateFormatter(format);
		jFTTime = new JFormattedTextField(df);
		jFTTime.setEditable(false);
		jFTTime.setBounds(23, 72, 134, 20);
		this.add(jFTTime);
		
		label = new JLabel();
		label.setText("Gerätezeit:");
		label.setBounds(23, 50, 143, 16);
		this.add(label);
		
		versionLabel = new JLabel();
		versionLabel.setText("Version:");
		versionLabel.setBounds(23, 146, 66, 16);
		this.add(versionLabel);
		
		jTFVersion = new MyTextField();
		jTFVersion.setEditable(false);
		jTFVersion.setBounds(23, 168, 87, 20);
		this.add(jTFVersion);
		
		seriennummerLabel = new JLabel();
		seriennummerLabel.setText("Seriennummer:");
		seriennummerLabel.setBounds(23, 98, 126, 16);
		this.add(seriennummerLabel);
		
		// Unlike the other value fields, this one gets no setEditable(false) call. The start
		// button and startWork read the serial number from it.
		jTFSerial = new MyTextField();
		jTFSerial.setBounds(23, 120, 87, 20);
		this.add(jTFSerial);
		
		messperiodeLabel = new JLabel();
		messperiodeLabel.setText("Messperiode:");
		messperiodeLabel.setBounds(23, 194, 126, 16);
		this.add(messperiodeLabel);
		
		jTFMeasurePeriod = new MyTextField();
		jTFMeasurePeriod.setEditable(false);
		jTFMeasurePeriod.setBounds(23, 216, 66, 20);
		this.add(jTFMeasurePeriod);
		
		ledVersion = new MyLED();
		ledVersion.setText("Nicht gelesen");
		ledVersion.setBounds(179, 162, 209, 32);
		this.add(ledVersion);
		
		ledSerial = new MyLED();
		ledSerial.setText("Nicht geschrieben");
		ledSerial.setBounds(179, 114, 209, 32);
		this.add(ledSerial);
		
		ledTime = new MyLED();
		ledTime.setText("Nicht geschrieben");
		ledTime.setBounds(179, 66, 209, 32);
		this.add(ledTime);
		
		ledPeriod = new MyLED();
		ledPeriod.setText("Nicht geschrieben");
		ledPeriod.setBounds(179, 210, 209, 32);
		this.add(ledPeriod);
		
		startButton = new JButton();
		startButton.addActionListener(new StartButtonActionListener());
		startButton.setText("Start");
		startButton.setBounds(23, 265, 106, 26);
		this.add(startButton);
		
		label_1 = new JLabel();
		label_1.setText("Geräteadresse:");
		label_1.setBounds(23, 0, 106, 16);
		this.add(label_1);
		
		jTFDeviceAddress = new MyTextField();
		jTFDeviceAddress.setEditable(false);
		jTFDeviceAddress.setBounds(23, 24, 87, 20);
		this.add(jTFDeviceAddress);
		
		ledDeviceAddress = new MyLED();
		ledDeviceAddress.setText("Nicht geschrieben");
		ledDeviceAddress.setBounds(179, 18, 192, 32);
		this.add(ledDeviceAddress);
	}


	private class StartButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			
			// The length is not trimmed before the check. "1234567" (7 characters) shows the error
			// dialog, while any text of 8 or more characters, spaces included, starts the run.
			if (jTFSerial.getText().length()<8) {
				JOptionPane.showMessageDialog(mainFrame, "Bitte die Seriennummer eingeben.", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			} else {
				startWork();
			}
		}
	}

	// Zurück vom Reader mit allen Daten, die abgearbeitet wurden
	public void isReady(Object object) {
		// This undoes the disable in startWork, so a new run is only possible after the whole list
		// has finished.
		startButton.setEnabled(true);
		if (checkOK()) {
			mainPanel.setPhaseStatusOK(this);
		} else {
			mainPanel.setPhaseStatusNotOK(this);
		}
	}
	
	// Test, ob alle Werte OK
	public boolean checkOK( ) {
		// Only the serial, time, measure-period and version flags decide the result, and a single
		// missing or failed reading makes it false.
		boolean ret = this.serialOK && this.timeOK && this.measurePeriodOK && this.versionOK;
		return ret;
	}

	public void initStart() {
		startButton.setEnabled(true);
		ledDeviceAddress.setSignal(4);
		ledVersion.setText("Nicht geschrieben");
		ledVersion.setSignal(4);
		ledVersion.setText("Nicht gelesen");
		ledSerial.setSignal(4);
		ledSerial.setText("Nicht geschrieben");
		ledTime.setSignal(4);
		ledTime.setText("Nicht geschrieben");
		ledPeriod.setSignal(4);
		ledPeriod.setText("Nicht geschrieben");
		
		jTFDeviceAddress.setText("");
		// Until a time reading arrives, the field shows the local clock at reset.
		jFTTime.setValue(new Date());
		jTFVersion.setText("");
		jTFSerial.setText("");
		jTFMeasurePeriod.setText("");
		
		addressOK = false;
		timeOK = false;
		serialOK = false;
		measurePeriodOK = false;
		versionOK = false;		
	}

	public void deviceIsOpen() {
		initStart();
	}

	public void connectionWasClosed() {
		// Hier nix
	}

	public void startWork() {
		// Disabling the button blocks a second, overlapping run until isReady is called.
		startButton.setEnabled(false);
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		
		// Geräteadresse auf 1 setzen
		SV9AddressWriter addressWriter = new SV9AddressWriter(device, (char) 1);
		// The list runs in the order it is built: address, time write and read, serial write and
		// read, version read, period write and read.
		list.add(addressWriter);
		
		// Zeit um 2 sekunden verbiegen, um zu testen
		device.setTime(System.currentTimeMillis() + 2*1000);

		// Gerätezeit einstellen
		SV9DateWriter dateWriter = new SV9DateWriter(device);
		list.add(dateWriter);
		
		// Zeit zurücklesen, um zu kucken
		SV9DateReader dateReader = new SV9DateReader(device);
		list.add(dateReader);
		
		// Seriennummer setzen
		device.setSerialNr(jTFSerial.getText());
		// The serial number is copied from the text field to the device object first, because the
		// writer is built from that object.
		SV9SerialWriter serialWriter = new SV9SerialWriter( device);
		list.add(serialWriter);
		
		// Seriennummer zurücklesen
		SV9SerialReader serialReader = new SV9SerialReader(device);
		list.add(serialReader);
		
		// Versionsnummer lesen
		SV9VersionNrReader versionNrReader = new SV9VersionNrReader(device);
		list.add(versionNrReader);
				
		// Messperiode setzen
		device.setMeasurePeriod(15);
		// The period value 15 is placed on the device before its writer is created. The reader
		// that follows lets dataChanged show the stored value.
		SV9MeasurePeriodWriter measurePeriodWriter = new SV9MeasurePeriodWriter(device);
		list.add(measurePeriodWriter);
		
		// Messperiode zurücklesen
		SV9MeasurePeriodReader measurePeriodReader = new SV9MeasurePeriodReader(device);
		list.add(measurePeriodReader);
		
		// und jetzt starten
		BasicReader.startReader(this, this, this, list);
	}
	

}
