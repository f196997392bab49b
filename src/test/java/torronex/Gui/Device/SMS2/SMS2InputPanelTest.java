package torronex.Gui.Device.SMS2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sms2.GSMModemStandIn;
import standin.sms2.SMS2StandIn;
import torronex.Device.SMS2.SMS2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Modem;
import torronex.Port;

/**
 * The tab of an SMS2 against the stand-ins: data modules read and written by SMS through the GSM
 * modem stand-in (which hands each SMS to the SMS2 stand-in), MQTT settings read and written over
 * the device link.
 */
class SMS2InputPanelTest {

	static final String NUMBER = "+491701234567";
	/**
	 * Shared by all tests: built once in start and closed in stop.
	 */
	static SMS2StandIn unit;
	static GSMModemStandIn gsm;
	static SMS2Device device;
	static SMS2InputPanel panel;

	@BeforeAll
	static void start() throws Exception {
		// Fresh temp home, so the modem folder and device files created below start empty.
		System.setProperty("user.home", Files.createTempDirectory("sms2test").toString());
		unit = new SMS2StandIn(0);
		gsm = new GSMModemStandIn(0);
		gsm.addDevice(NUMBER, unit);
		try (FileWriter w = new FileWriter(new File(Modem.getModemFolder(), "GSM.txt"))) {
			w.write("Name=GSM\r\nBaud=9600\r\nPort=127.0.0.1:" + gsm.getPort() + "\r\nPorttype=3\r\n");
		}
		// Done after GSM.txt is written, so the list is rebuilt and can contain the new entry.
		Modem.resetList();
		device = SMS2Device.createDevice(null, null, "SMS2Test");
		device.setTelephone(NUMBER);
		device.setModemName("GSM");
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + unit.getPort());
		BasicMainPanel main = new BasicMainPanel() {
			public void setActive() {
			}

			public void setInActive() {
			}

			public void init() {
			}
		};
		// The panel is created on the event thread, as Swing components should be.
		SwingUtilities.invokeAndWait(() -> panel = new SMS2InputPanel(null, main, device));
		// the SMS job has opened and initialised the modem and waits for the first request
		waitFor(() -> gsm.commands().contains("AT+CMGL=\"ALL\""), 20000);
		// Extra second after the first listing command, so the SMS job has settled before a test
		// sends a request.
		Thread.sleep(1000);
	}

	@AfterAll
	static void stop() throws Exception {
		device.getSMSJob().stopIt();
		device.close(panel);
		gsm.close();
		unit.close();
	}

	/**
	 * Polls every 100 ms until the condition holds or max milliseconds pass; it never throws on
	 * timeout, so the caller's asserts report the failure.
	 */
	static void waitFor(BooleanSupplier condition, long max) throws InterruptedException {
		long end = System.currentTimeMillis() + max;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	@Test
	void readsDataModule1BySMS() throws Exception {
		unit.uniqueName = "Pumpwerk";
		unit.answerCall[0] = "0421555";
		unit.quitSignal = "OK";
		unit.relais = 1;
		unit.relaisOnText = "AN";
		SwingUtilities.invokeAndWait(() -> panel.jBRead1.doClick());
		waitFor(() -> "Pumpwerk".equals(panel.jTFUniqueName.getText()), 60000);

		assertEquals("PARA*1;", unit.smsReceived().get(unit.smsReceived().size() - 1));
		assertEquals("Pumpwerk", panel.jTFUniqueName.getText());
		assertEquals("0421555", device.getAnswerCall_1());
		assertEquals("OK", device.getQuitSignal());
		assertEquals(1, device.getSetRelais());
		assertEquals("AN", device.getSetRelaisOnText());
	}

	@Test
	void writesDataModule1WithTheRelayBySMS() throws Exception {
		// The fields are filled and the button clicked in one event-thread task, so the write sees
		// all three changes.
		SwingUtilities.invokeAndWait(() -> {
			panel.jTFUniqueName.setText("Hebewerk");
			panel.jCBRelais.setSelected(true);
			panel.jTFRelaisOffText.setText("AUS");
			panel.jBWrite1.doClick();
		});
		waitFor(() -> "Hebewerk".equals(unit.uniqueName), 60000);
		waitFor(() -> panel.jBWrite1.isEnabled(), 30000);

		assertEquals("Hebewerk", unit.uniqueName);
		assertEquals(1, unit.relais);
		assertEquals("AUS", unit.relaisOffText);
		assertEquals(1, device.getSetRelais());
	}

	@Test
	void writesDataModule2WithACommaInTheAlertText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.jTFChannelOneAlertText.setText("Pumpe, Stoerung");
			panel.jTFChannelTwoAlertDelay.setValue(120);
			panel.jCBChannelTwoSwitchRelay.setSelected(true);
			panel.jBWrite2.doClick();
		});
		waitFor(() -> "Pumpe, Stoerung".equals(unit.alertText[0]), 60000);
		// the device's reply is read back into the device
		device.setChannelOneAlertText("");
		waitFor(() -> "Pumpe, Stoerung".equals(device.getChannelOneAlertText()), 30000);

		assertEquals(120, unit.alertDelay[1]);
		assertEquals(1, unit.switchRelay[1]);
		assertEquals("Pumpe, Stoerung", device.getChannelOneAlertText());
		assertTrue(device.getChannelTwoSwitchRelay());
	}

	@Test
	void readsAndWritesTheMQTTSettings() throws Exception {
		unit.apn = "internet.test";
		unit.broker = "broker.test";
		unit.mqttPort = "1883";
		unit.modemInfo = "LTE OK";
		SwingUtilities.invokeAndWait(() -> panel.jBReadMQTT.doClick());
		waitFor(() -> "broker.test".equals(panel.jTFBroker.getText()), 30000);
		// the event thread fills the fields one after the other
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals("internet.test", device.getMqttObject().getApn());
		assertEquals(1883, device.getMqttObject().getPort());
		assertEquals("LTE OK", panel.jLModemInfo.getText());

		// The write is only clicked after the read has let go of the button.
		waitFor(() -> panel.jBWriteMQTT.isEnabled(), 5000);
		SwingUtilities.invokeAndWait(() -> {
			panel.jTFBroker.setText("mqtt.example");
			panel.jTFPort.setValue(8883);
			panel.jTFPublishTopic.setText("sms2/out");
			panel.jBWriteMQTT.doClick();
		});
		waitFor(() -> "mqtt.example".equals(unit.broker), 30000);
		waitFor(() -> panel.jBWriteMQTT.isEnabled(), 30000);

		assertEquals("8883", unit.mqttPort);
		assertEquals("sms2/out", unit.publishTopic);
		// The APN was not edited in the panel, so it must stay the value read earlier and not be
		// overwritten.
		assertEquals("internet.test", unit.apn);
	}
}
