/*
 * restart writes a four-line batch file into the working directory, overwriting any earlier one,
 * and launches it through cmd start. Any error is only printed.
 */
package torronex.Service;

import torronex.Tools.Toolbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Startet den Windows-Dienst comserver neu (wie JobMainWatchDog.restart): schreibt restart.bat
 * und startet sie als eigenen Prozess, der nach dem Ende dieses Programms weiterläuft.
 */
public class RestartService {

  public void restart() {
    try {
      File file = new File("restart.bat");
      BufferedWriter f = new BufferedWriter(new FileWriter(file, false));
      // The five pings to localhost act as a pause of roughly four seconds before the service is
      // stopped.
      f.write("ping -n 5 localhost>nul\r\n");
      f.write("net stop comserver\r\n");
      f.write("net start comserver\r\n");
      f.write("exit\r\n");
      f.close();
      System.out.println("Restart service comserver");
      Toolbox.exec("cmd /c start restart.bat");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
