/*
 * Runs in a background thread that connects to a database, writes one line for each installation
 * record to a local text file, and then tells the address data to reload. Progress and failure
 * messages go to the dialog passed in. A failed connection is sorted by its exception text into a
 * wrong-password or no-connection message, and in that case no file is written.
 */
package torronex.Gui.AddressBook.ProEnergy;

import torronex.Gui.Device.AddressData;

import ebox.EBDatabase.Communication.Anlagen;
import ebox.EBDatabase.DBException;
import ebox.EBDatabase.DBFactory;
import ebox.EBDatabase.Factory;

import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public class TelephoneCreator extends Thread {
  String server   = null;
  String database = null;
  String user     = null;
  String password = null;
  DBFactory factory = null;
  PETelephoneDialog dialog         = null;
  File file        = null;
  public TelephoneCreator(PETelephoneDialog dialog,
                          String server,
                          String database,
                          String user,
                          String password) {
    super("TelephoneCreator");
    this.dialog=dialog;
    this.server=server;
    this.database=database;
    this.user=user;
    this.password=password;
  }
  /**
   * Leaves factory null after any failure, and run treats that as the signal to stop.
   */
  public void initFactory() {
     try {
       factory=Factory.getFactory(server,"ProEnergy",database,user,password);
     }catch(DBException ex) {
        // indexOf(...) > 0 matches only when the text occurs after the first character; a message
        // that starts with "Wrong p" falls through to the next test.
        if(ex.getMessage()!=null && ex.getMessage().indexOf("Wrong p")>0)
          dialog.setText("WRONG PASSWORD");
        else
        if(ex.getMessage()!=null && ex.getMessage().indexOf("Anmeldung")>0)
          dialog.setText("WRONG PASSWORD? ");
        else
          dialog.setText("NO CONNECTION");

        factory=null;
     }catch(Exception ex) {
        dialog.setText("NO CONNECTION");
        factory=null;
        ex.printStackTrace();
     }
  }
  /**
   * Writes the file and then reloads, so AddressData.reload runs only after the writer has been
   * closed.
   */
  public void run() {
    try {
      initFactory();
      if (factory!=null) {
        file=new File("adressbuch.txt");
        dialog.setText("START");
        writeFile();
        dialog.setText("READY. File: "+file.getAbsolutePath());
        AddressData.reload();
      }
    }catch(Exception ex) {
      ex.printStackTrace();
      dialog.setText("ERROR: "+ex.getMessage());
    }
  }
  /**
   * Reads every record from factory.anlagen(), so initFactory must have succeeded first.
   */
  public void writeFile() throws Exception {
    OutputStreamWriter writer=Toolbox.getFileWriter(file,false);
    Iterator<Anlagen> i=factory.anlagen().iterator();
    Anlagen a=null;
    while(i.hasNext()) {
      a=i.next();
      // Each record becomes postal code;town;street;house number;phone number followed by CRLF. A
      // null field is written as the text "null" by string concatenation.
      writer.write(a.getPLZ()+";"+a.getOrt()+";"+a.getStrasse()+";"+a.getHausNr()+";"+a.getRufNummer()+"\r\n");
    }
    writer.close();
  }
  /**
   * Passes a null dialog, so any call to dialog.setText inside run would fail here.
   */
  public static void main(String[] x) {
    TelephoneCreator c=new TelephoneCreator(null,"localhost","EBOX","sa","admin");
    c.start();
  }
}
