/*
 * Shows a password dialog with two independent secrets, a write password and a relay password,
 * each with its own check-and-change panel. The constructor builds the layout and then loads both
 * secrets from a key=value file; if loading fails, the built-in defaults stay in effect. OK checks
 * one secret and, on a match, calls the matching Main enable method and closes the dialog. Each
 * change button requires the current secret and two matching copies of the new one, then rewrites
 * the file with both secrets and updates the field and the in-memory value.
 */
package torronex.Gui.AddressBook.ProEnergy;

import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

public class ProEnergyPasswordDialog extends JDialog  {
  JPanel panel1 = new JPanel();
  JLabel jLPassword = new JLabel();
  JPasswordField jPFPassword = new JPasswordField();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  JPasswordField jPFPassword2 = new JPasswordField();
  JLabel jLabel1 = new JLabel();
  JButton jBChange = new JButton();
  /**
   * Settings file read by initPassword and rewritten by save; it is assigned in the constructor,
   * so both methods need the constructor to have run.
   */
  File file=null;
  /**
   * Current write password in plain form: set from defaults or the decrypted file value, and
   * replaced after a successful change.
   */
  String password=null;
  /**
   * Current relay password in plain form, kept in step with the file the same way as password.
   */
  String passwordRelais=null;
  JPasswordField jPFPassword3 = new JPasswordField();
  JLabel jLabel2 = new JLabel();
  JPanel jPanel1 = new JPanel();
  TitledBorder titledBorder1 = new TitledBorder("Schreiben");
  TitledBorder titledBorder2 = new TitledBorder("Relais setzen");
  JPanel jPanel2 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JPasswordField jPFPasswordRelais = new JPasswordField();
  JLabel jLabel4 = new JLabel();
  JPasswordField jPFPasswordRelais2 = new JPasswordField();
  JLabel jLabel5 = new JLabel();
  JPasswordField jPFPasswordRelais3 = new JPasswordField();
  JButton jButton1 = new JButton();

  /**
   * Builds the components before pack() so there is something to size, and assigns file before
   * initPassword reads it; the catch keeps the dialog usable with default passwords when the file
   * cannot be read.
   */
  public ProEnergyPasswordDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      titledBorder1.setTitleJustification(TitledBorder.CENTER);
      titledBorder2.setTitleJustification(TitledBorder.CENTER);
      jbInit();
      pack();
      file=new File("initcomserverebox.bin");
      initPassword();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Uses a new, invisible Frame as owner and makes the dialog non-modal.
   */
  public ProEnergyPasswordDialog() {
    this(new Frame(), "Passwort Eingabe", false);
  }

  /**
   * Uses absolute positioning throughout: both titled panels share the same inner coordinates, so
   * the write and relay columns line up field for field.
   */
  private void jbInit() throws Exception {
    panel1.setLayout(null);
    jLPassword.setText("Passwort:");
    jLPassword.setBounds(new Rectangle(21, 27, 135, 20));
    jPFPassword.setText("");
    jPFPassword.setBounds(new Rectangle(21, 50, 135, 20));
    jBOK.setBounds(new Rectangle(33, 251, 145, 28));
    jBOK.setText("OK");
    jBOK.addActionListener(new PasswordDialog_jBOK_actionAdapter(this));
    jBCancel.setBounds(new Rectangle(228, 252, 143, 27));
    jBCancel.setText("Abbrechen");
    jBCancel.addActionListener(new PasswordDialog_jBCancel_actionAdapter(this));
    jLabel1.setText("Neues Passwort:");
    jLabel1.setBounds(new Rectangle(21, 73, 135, 20));
    jBChange.setBounds(new Rectangle(38, 178, 98, 26));
    jBChange.setText("ändern");
    jBChange.addActionListener(new PasswordDialog_jBChange_actionAdapter(this));
    jLabel2.setText("wiederholen:");
    jLabel2.setBounds(new Rectangle(21, 118, 135, 20));
    jPanel1.setBorder(titledBorder1);
    jPanel1.setBounds(new Rectangle(20, 25, 172, 216));
    jPanel1.setLayout(null);
    jPanel2.setBorder(titledBorder2);
    jPanel2.setBounds(new Rectangle(208, 25, 172, 216));
    jPanel2.setLayout(null);
    jLabel3.setText("Password:");
    jLabel3.setBounds(new Rectangle(21, 27, 135, 20));
    jLabel4.setText("Neues Passwort:");
    jLabel4.setBounds(new Rectangle(21, 73, 135, 20));
    jLabel5.setText("wiederholen");
    jLabel5.setBounds(new Rectangle(21, 118, 135, 20));
    jButton1.setBounds(new Rectangle(38, 178, 99, 26));
    jButton1.setText("ändern");
    jButton1.addActionListener(new PasswordDialog_jButton1_actionAdapter(this));
    getContentPane().setLayout(null);
    panel1.setBounds(new Rectangle(0, 0, 400, 279));
    jPFPassword3.setBounds(new Rectangle(21, 142, 135, 20));
    jPFPassword2.setBounds(new Rectangle(21, 95, 135, 20));
    jPFPasswordRelais3.setBounds(new Rectangle(21, 142, 135, 20));
    jPFPasswordRelais2.setBounds(new Rectangle(21, 95, 135, 20));
    jPFPasswordRelais.setBounds(new Rectangle(21, 50, 135, 20));
    panel1.add(jBOK, null);
    panel1.add(jBCancel, null);
    panel1.add(jPanel1, null);
    panel1.add(jPanel2, null);
    jPanel1.add(jLPassword, null);
    jPanel1.add(jPFPassword, null);
    jPanel1.add(jLabel1, null);
    jPanel1.add(jPFPassword2, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jPFPassword3, null);
    jPanel1.add(jBChange, null);
    jPanel2.add(jLabel3, null);
    jPanel2.add(jLabel4, null);
    jPanel2.add(jLabel5, null);
    jPanel2.add(jPFPasswordRelais, null);
    jPanel2.add(jPFPasswordRelais2, null);
    jPanel2.add(jPFPasswordRelais3, null);
    jPanel2.add(jButton1, null);
    getContentPane().add(panel1, null);
  }
  public void jBOK_actionPerformed(ActionEvent e) {
     // The relay branch is taken whenever the relay field holds any character, even if the write
     // field is also filled.
     if (jPFPasswordRelais.getPassword().length>0) {
         String pR=new String(jPFPasswordRelais.getPassword());
         if (passwordRelais.equals(pR)) {
            jBOK.setForeground(Color.GREEN);
            Main.enableWriteRelais();
            this.dispose();
         }else
            jBOK.setForeground(Color.RED);
     }else{
        // An empty write field matches only if the stored write password is itself empty.
        String p=new String(jPFPassword.getPassword());
        if (password.equals(p)) {
           jBOK.setForeground(Color.GREEN);
           Main.enableWrite();
           this.dispose();
        }else
           jBOK.setForeground(Color.RED);
     }
  }
  /**
   * Changes the write password only if the current-password field matches the stored value.
   */
  public void jBChange_actionPerformed(ActionEvent e) {
     String p=new String(jPFPassword.getPassword());
     if (password.equals(p)) {
        try{
           String p2=new String(jPFPassword2.getPassword());
           String p3=new String(jPFPassword3.getPassword());
           // A mismatch between the two new entries does nothing and gives no feedback on screen.
           if (p2.equals(p3)) {
              // The file is written before the field and in-memory value change, so if save
              // throws, the old password stays in effect everywhere.
              save(p2, passwordRelais);
              jPFPassword.setText(p2);
              password=p2;
           }
        }catch(Exception ex) {
           ex.printStackTrace();
        }
     }
  }

  public void jBCancel_actionPerformed(ActionEvent e) {
     this.dispose();
  }
  /**
   * Rewrites the file with both keys: the one changed and the other as it is.
   */
  public void save(String p, String pR) throws Exception{
     OutputStreamWriter writer=Toolbox.getFileWriter(file);
     // nvl turns a null password into an empty string before encrypting, so each line always has a
     // value; CRLF endings are still split correctly by readLine in initPassword.
     writer.write("Password="+Toolbox.crypt(nvl(p))+"\r\n");
     writer.write("PasswordRelais="+Toolbox.crypt(nvl(pR))+"\r\n");
     writer.close();
  }
  /**
   * The defaults stay in effect for any key absent from the file, or without a file. If a key
   * appears more than once, the last line wins, and keys match case-insensitively.
   */
  public void initPassword() throws Exception {
     // The defaults are assigned before the reader is opened, so a missing file raises
     // FileNotFoundException with both values already set.
     password="technik";
     passwordRelais="admin";
     String line=null;
     BufferedReader reader=new BufferedReader(new FileReader(file));
     String name  = null;
     String value = null;
     int index=0;
     while((line=reader.readLine())!=null) {
        line=line.trim();
        index=line.indexOf("=");
        // This skips blank or one-character lines, comment lines and lines with no '=' or a
        // leading '='. For example, "Password = abc" gives index 9, name "Password" and value
        // "abc", which is then decrypted; "=abc" has index 0 and is ignored.
        if (line.length()>1 && line.startsWith("#")==false && index>0) {
           name=line.substring(0,index).trim();
           value=line.substring(index+1).trim();
           if (name.equalsIgnoreCase("Password")) password=Toolbox.decrypt(value);
           if (name.equalsIgnoreCase("PasswordRelais")) passwordRelais=Toolbox.decrypt(value);
        }
     }
  }

  /**
   * Returns an empty string for null and any other string unchanged.
   */
  public static String nvl(String s){
     if (s==null) return "";
     return s;
  }
  /**
   * Mirrors jBChange_actionPerformed for the relay password: it requires the current relay
   * password in the first relay field and two matching new entries.
   */
  public void jButton1_actionPerformed(ActionEvent e) {
     String p=new String(jPFPasswordRelais.getPassword());
     if (passwordRelais.equals(p)) {
        try{
           String p2=new String(jPFPasswordRelais2.getPassword());
           String p3=new String(jPFPasswordRelais3.getPassword());
           if (p2.equals(p3)) {
              // Passes the current write password unchanged, so the rewritten file keeps it.
              save(password, p2);
              jPFPasswordRelais.setText(p2);
              passwordRelais=p2;
           }
        }catch(Exception ex) {
           ex.printStackTrace();
        }
     }

  }
}

/**
 * Forwards OK clicks to jBOK_actionPerformed on the dialog; the three adapters below do the same
 * for cancel, write-change and relay-change.
 */
class PasswordDialog_jBOK_actionAdapter implements java.awt.event.ActionListener {
  private ProEnergyPasswordDialog adaptee;

  PasswordDialog_jBOK_actionAdapter(ProEnergyPasswordDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}

class PasswordDialog_jBCancel_actionAdapter implements java.awt.event.ActionListener {
  private ProEnergyPasswordDialog adaptee;

  PasswordDialog_jBCancel_actionAdapter(ProEnergyPasswordDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}

class PasswordDialog_jBChange_actionAdapter implements java.awt.event.ActionListener {
  private ProEnergyPasswordDialog adaptee;

  PasswordDialog_jBChange_actionAdapter(ProEnergyPasswordDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBChange_actionPerformed(e);
  }
}

class PasswordDialog_jButton1_actionAdapter implements java.awt.event.ActionListener {
  private ProEnergyPasswordDialog adaptee;

  PasswordDialog_jButton1_actionAdapter(ProEnergyPasswordDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
