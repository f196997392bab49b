/*
 * Reads the device's stored program as rows of time and temperature, in blocks of 120 holding
 * registers from register 591 upward, and appends each accepted row to the device's program list.
 * startReading runs the loop: for each block it builds a request, sends it and waits, while
 * deviceReceive parses the reply and reports back through the shared fields dataOK, readAll and
 * lastError. A row is kept only if its time lies inside a window set at the start of the read. The
 * first time outside that window, or a Modbus exception code 2, ends the read.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ProgramRow;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.TimeOutException;

import java.util.Calendar;

public class AD44ProgramDataReader extends AD44BasicReader {

   public AD44ProgramDataReader(AD44Device device) {
      super(device, "AD44ProgramDataReader"+device.getName());
   }

   /**
    * Set by deviceReceive when the end of the program is reached; startReading checks it after
    * each block to stop the loop.
    */
   boolean readAll=false;
   /**
    * Bounds for an accepted row time, in epoch milliseconds, computed again at the start of each
    * read.
    */
   long minDate =0;
   long maxDate= 0;
   
   @Override
   public void startReading() {
      try {
         // The window runs from 18 years before now to 2 years after now: two years are added for
         // the upper bound, then twenty are taken off that for the lower bound.
         Calendar c = Calendar.getInstance();
         c.add(Calendar.YEAR, 2);
         maxDate = c.getTimeInMillis();
         c.add(Calendar.YEAR, -20);
         minDate = c.getTimeInMillis();
         
         int checkCount = 0;
         int count = 0;
         int startAddress = 0;
         // Rows are appended across blocks, so the list is emptied once before the first request.
         device.programRows().clear();
         readAll = false;
         while (true) {
            // ******** Sequennz erzeugen **************************
            dataOK = false;
            received = false;
            ModbusRequest request = getSequence(startAddress);
            seq = request.getData();

            write("Send sequence [" + request.getStartingAddress() + "/"
                  + request.getQuantity() + "]. Wait...(max "
                  + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");

            // *********** Bytes senden ******************************

            try {
               device.send(seq, getEndFinder());

            } catch (TimeOutException t) {
               // wenn Daten nicht erhalten wurde, Timeout-Exception
               // abfangen und Fehleranzeige ausgeben
               t.printStackTrace();

               if (active)
                  writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
            }
            // ********* Wenn erfolgr. empfangen dann naechsten Request senden
            // sonst nochmal den versuchen **********
            if (dataOK)
               write("OK\r\n"); // OK
            // A late reply gets about half a second (10 x 50 ms), then one more second, before the
            // block is judged or retried.
            int x = 0;
            while (x++ < 10 && !dataOK && active)
               sleep(50);
            if (!dataOK && active)
               sleep(1000);

            // The loop leaves a block once it succeeded, on its third failed attempt (count is 0,
            // 1 and 2 at the checks), after any Modbus error, or when reading was stopped;
            // otherwise the same address is sent again.
            if (dataOK || count++ > 1 || lastError != 0 || !active) {
               // After repeated failure checkCount is forced high, so the break below ends the
               // whole read.
               if (!dataOK && count > 1)
                  checkCount = 99999;
               startAddress += 120;
               // Stops at the end of the program or on the 101st advance, since checkCount starts
               // at 0 and is compared before it is incremented.
               if (readAll || checkCount++ >= 100)
                  break;
               // Wiederholungszaehler fuer die naechste Adresse zuruecksetzen
               count = 0;
            }

         }

      } catch (Exception e) {
         write("Error:" + e.getMessage() + "\r\n");
         e.printStackTrace();

      }

      finally {
         // Listeners get 591 when the end was reached or the last block parsed, and 9999 when the
         // last block never came back valid.
         if (readAll) {
            device.dataChanged(this, 591);
            write("OK\r\n");
         } else if (!dataOK)
            device.dataChanged(this, 9999);
         else {
            device.dataChanged(this, 591);
            write("Ok\r\n");
         }
      }
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
            591, 120);
      return para;
   }

   /**
    * The block start is an offset from register 591; startAddress 240, for example, reads
    * registers 831 to 950.
    */
   public ModbusRequest getSequence(int startAddress) {
	      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
	            591+startAddress, 120);
	      return para;
	   }

   
   @Override
   public void deviceReceive(byte[] data) {
      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      if (data != null && data.length > 3) {
         try {
            ModbusResponseRegister para = new ModbusResponseRegister(device,data);
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!\r\n");
            } else if (para.isError()) {
               lastError = para.getErrorCode();
               // Modbus exception code 2 is the illegal data address reply, taken here as the end
               // of the readable program.
               if (lastError == 2){
            	   readAll=true;
               } else  {
            	   writeErrorModbus(this, para.getErrorCode());
            	   
               }
            } else if (para.checkCRC()) {
               long time=0;
               int temperature=0;
               int index = 0;    
               ProgramRow programRow = null;
               // Each row takes six registers: the time at the current index, the temperature two
               // registers later, then four more, so a 120-register block holds at most 20 rows;
               // the loop also stops at the first time outside the window.
               do {
	               time= para.getRegisterTime(index);
	               index+=2;
	               temperature = para.getRegister(index);
	               index+=4;               
	               if (time >minDate && time < maxDate) {
		               // Temperature is stored in hundredths, so a register value of 2150 becomes
		               // 21.5.
		               programRow = new ProgramRow(time,(double)temperature/(double)100);
		               device.programRows().add(programRow);
	               }
               }
               while (index<120 && time>minDate && time<maxDate) ;
               
               // A time outside the window marks the end of the program, so no further block is
               // requested.
               if (time<minDate || time>maxDate )
            	   readAll=true;
               
               // Set even when no row was added, since the reply itself was valid.
               dataOK = true;

            } else
               writeError(this, 0, "CheckSum failed\r\n");
         } catch (Exception ex) {
            writeError(this, 0, "init failed\r\n");
            ex.printStackTrace();
         }
      }
      // keine oder zu kurze Antwort
      else
         writeError(this, 0, "CheckSum failed\r\n");

      // Set on every path, so it marks a handled reply, not a valid one.
      received = true;
   }

   

}
