/*
 * Edits one PEAddress in a Swing form with fixed positions. The constructor lays the form out in
 * jbInit and fills it from the address in init; save trims every field back into the address and
 * then lets each sub-tab save. A click on the find button reaches jBFindTelephone_actionPerformed
 * through the adapter class below, which asks AddressData for a match.
 */
package torronex.Gui.AddressBook.ProEnergy;

import torronex.Gui.AddressBook.AddressInputPanel;
import torronex.Gui.AddressBook.AddressSubPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.AddressData;
import torronex.Gui.Device.AddressDeviceMainPanel;
import torronex.Gui.MainFrame;
import torronex.ProEnergy.PEAddress;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * The address tab of a measuring site: name, contact person, street, postal code, city,
 * telephone, e-mail and the active flag. The telephone can be taken from the ProEnergy address
 * book (AddressData) by postal code and street.
 */
public class PEAddressInputPanel extends AddressInputPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Loaded once for all panels; getString throws for a missing key, which the constructor only
   * prints.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.AddressBook.Res");
  MainFrame frame = null;
  AddressDeviceMainPanel mainPanel = null;
  /**
   * The address being edited; init reads it and save writes it without a null check.
   */
  PEAddress address = null;
  JLabel jLName = new JLabel();
  MyTextField jTFName = new MyTextField();
  JCheckBox jCBActive = new JCheckBox();
  JLabel jLFirstName = new JLabel();
  MyTextField jTFFirstName = new MyTextField();
  JLabel jLLastName = new JLabel();
  MyTextField jTFLastName = new MyTextField();
  JLabel jLStreet = new JLabel();
  MyTextField jTFStreet = new MyTextField();
  JLabel jLPostalCode = new JLabel();
  MyTextField jTFPostalCode = new MyTextField();
  JLabel jLCity = new JLabel();
  MyTextField jTFCity = new MyTextField();
  JLabel jLTelephone = new JLabel();
  MyTextField jTFTelephone = new MyTextField();
  JButton jBFindTelephone = new JButton();
  JLabel jLEMail = new JLabel();
  MyTextField jTFEMail = new MyTextField();

  public PEAddressInputPanel(MainFrame frame, AddressDeviceMainPanel mainPanel, PEAddress address) {
    super();
    this.frame = frame;
    this.mainPanel = mainPanel;
    this.address = address;
    // An exception from either step is only printed, so a missing bundle key leaves the panel
    // partly laid out and unfilled.
    try {
      jbInit();
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // With no layout manager each component shows only where its setBounds rectangle puts it, so a
    // new field needs its own bounds.
    this.setLayout(null);
    jLName.setText(res.getString("bezeichnung"));
    // Rows lie 30 pixels apart from y 10: labels at x 10, inputs at x 130, the checkbox and find
    // button in a third column at x 390.
    jLName.setBounds(new Rectangle(10, 10, 120, 20));
    jTFName.setBounds(new Rectangle(130, 10, 250, 22));
    jCBActive.setText(res.getString("aktiv"));
    jCBActive.setBounds(new Rectangle(390, 10, 120, 22));
    jLFirstName.setText(res.getString("vorname"));
    jLFirstName.setBounds(new Rectangle(10, 40, 120, 20));
    jTFFirstName.setBounds(new Rectangle(130, 40, 250, 22));
    jLLastName.setText(res.getString("nachname"));
    jLLastName.setBounds(new Rectangle(10, 70, 120, 20));
    jTFLastName.setBounds(new Rectangle(130, 70, 250, 22));
    jLStreet.setText(res.getString("strasse"));
    jLStreet.setBounds(new Rectangle(10, 100, 120, 20));
    jTFStreet.setBounds(new Rectangle(130, 100, 250, 22));
    jLPostalCode.setText(res.getString("plz"));
    jLPostalCode.setBounds(new Rectangle(10, 130, 120, 20));
    // Postal code gets an 80-pixel field, the other inputs 250.
    jTFPostalCode.setBounds(new Rectangle(130, 130, 80, 22));
    jLCity.setText(res.getString("ort"));
    jLCity.setBounds(new Rectangle(10, 160, 120, 20));
    jTFCity.setBounds(new Rectangle(130, 160, 250, 22));
    jLTelephone.setText(res.getString("telefon"));
    jLTelephone.setBounds(new Rectangle(10, 190, 120, 20));
    jTFTelephone.setBounds(new Rectangle(130, 190, 250, 22));
    jBFindTelephone.setText(res.getString("telefon_suchen"));
    jBFindTelephone.setBounds(new Rectangle(390, 190, 150, 22));
    jBFindTelephone.addActionListener(new PEAddressInputPanel_jBFindTelephone_actionAdapter(this));
    jLEMail.setText(res.getString("email"));
    jLEMail.setBounds(new Rectangle(10, 220, 120, 20));
    jTFEMail.setBounds(new Rectangle(130, 220, 250, 22));
    this.add(jLName, null);
    this.add(jTFName, null);
    this.add(jCBActive, null);
    this.add(jLFirstName, null);
    this.add(jTFFirstName, null);
    this.add(jLLastName, null);
    this.add(jTFLastName, null);
    this.add(jLStreet, null);
    this.add(jTFStreet, null);
    this.add(jLPostalCode, null);
    this.add(jTFPostalCode, null);
    this.add(jLCity, null);
    this.add(jTFCity, null);
    this.add(jLTelephone, null);
    this.add(jTFTelephone, null);
    this.add(jBFindTelephone, null);
    this.add(jLEMail, null);
    this.add(jTFEMail, null);
  }

  public void init() {
    // nvl turns null values of the address into empty text.
    jTFName.setText(nvl(address.getName()));
    jCBActive.setSelected(address.isActive());
    jTFFirstName.setText(nvl(address.getFirstName()));
    jTFLastName.setText(nvl(address.getLastName()));
    jTFStreet.setText(nvl(address.getStreet()));
    jTFPostalCode.setText(nvl(address.getPostalCode()));
    jTFCity.setText(nvl(address.getCity()));
    jTFTelephone.setText(nvl(address.getTelephone()));
    jTFEMail.setText(nvl(address.getEMail()));
  }

  String nvl(String s) {
    return s == null ? "" : s;
  }

  public void save() {
    // Every text is trimmed before it is stored, so a field of only blanks saves as empty text,
    // never as null.
    address.setName(jTFName.getText().trim());
    address.setIsActive(jCBActive.isSelected());
    address.setFirstName(jTFFirstName.getText().trim());
    address.setLastName(jTFLastName.getText().trim());
    address.setStreet(jTFStreet.getText().trim());
    address.setPostalCode(jTFPostalCode.getText().trim());
    address.setCity(jTFCity.getText().trim());
    address.setTelephone(jTFTelephone.getText().trim());
    address.setEMail(jTFEMail.getText().trim());
    // Sub-tabs save after the main fields, in the order they stand in subPanels.
    for (AddressSubPanel p : subPanels()) {
      p.save();
    }
  }

  public String getAddressName() {
    // Untrimmed, unlike the name save stores, so the two can differ by outer blanks.
    return jTFName.getText();
  }

  /**
   * Takes the telephone number of the entry of the address book with this postal code and street.
   */
  public void jBFindTelephone_actionPerformed(ActionEvent e) {
    // The raw, untrimmed field texts are passed; a null result leaves every field as it was.
    AddressData d = AddressData.find(jTFPostalCode.getText(), jTFStreet.getText());
    if (d != null) {
      // The found number replaces a typed telephone, but the city is filled in only when its field
      // is blank.
      jTFTelephone.setText(d.getRufNummer());
      if (jTFCity.getText().trim().length() == 0) {
        jTFCity.setText(d.getOrt());
      }
    }
  }
}

/**
 * Forwards the find button's event to the panel it was built with.
 */
class PEAddressInputPanel_jBFindTelephone_actionAdapter implements ActionListener {
  private PEAddressInputPanel adaptee;

  PEAddressInputPanel_jBFindTelephone_actionAdapter(PEAddressInputPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBFindTelephone_actionPerformed(e);
  }
}
