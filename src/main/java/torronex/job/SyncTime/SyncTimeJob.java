/*
 * Keeps the local Windows clock in step with a time server. run takes port, server and the active
 * flag from Config, then loops: readTime sends a request over TCP and keeps the reply in fields,
 * setTime applies timeToSet from those fields through the date and time commands, and the thread
 * then waits out pause before the next cycle. stopIt clears active, which the loop checks only
 * after a whole cycle, pause included, has finished.
 */
package torronex.job.SyncTime;

import torronex.Config;
import torronex.Debug;
import torronex.Tools.Toolbox;

import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

public class SyncTimeJob extends Thread {
	boolean active=true;
	String server = "192.168.0.122";
	int port = 6301;
	long pause=3600000;
	
	long aktTime = 0;
	long diffLong = 0;

	long devicetime=0;
	long timeToSet=0;

	public SyncTimeJob() {
	}

	public void run() {
		int p = 0;
		port = Config.getDefault().getTimeSyncPort();
		active = Config.getDefault().isTimeSyncActive();
		server = Config.getDefault().getTimeSyncServer();

		while (active) {
			try {
				if (readTime()) {
					setTime();
				}
				
				for (p = 0; p < pause; p += 1000) {
					this.sleep(1000);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopIt() {
		active=false;
	}

	public boolean readTime() {
		boolean ok=false;
		
		aktTime = 0;
		devicetime = 0;
		diffLong = 0;
		
		try {
			Socket socket = new Socket();
			// The connect gives up after 1000 ms; the reply is then awaited in up to 100 polls of
			// 100 ms, about ten seconds, and parsing starts either way.
			socket.connect(new InetSocketAddress(server, port), 1000);
			socket.getOutputStream().write("{GetAktTime}".getBytes());
			socket.getOutputStream().flush();

			int i = 0;
			while (socket.getInputStream().available() == 0 && i++ < 100) {
				this.sleep(100);
			}

			JSONTokener t = new JSONTokener(socket.getInputStream());
			JSONObject result = new JSONObject(t);
			aktTime = result.getLong("akttime");

			devicetime = result.getLong("devicetime");
			diffLong = result.getLong("diff") * 1000;
			
			timeToSet=devicetime;

			// Only a positive devicetime counts as a usable answer; it is the value setTime
			// applies.
			if (timeToSet > 0)
				ok = true;
			
			socket.close();
		}
		catch (Exception e) {
			ok=false;
			e.printStackTrace();
		}
		return ok;
	}
	
	public void setTime() {
		long currentTime=System.currentTimeMillis();
		long dif=Math.abs(timeToSet-currentTime);
		
		// The clock is changed only if it is off by more than 2000 ms but less than 3000000 ms (50
		// minutes): local 12:00:00 with server 12:00:05 is set, while server 13:00:00 is skipped.
		if (dif > 2000 && timeToSet>(currentTime-3000000) && timeToSet<(currentTime+3000000)) {
			try {
				// The default locale picks the date format: day first for German, month first
				// otherwise.
				if (Locale.getDefault().equals(Locale.GERMAN) || Locale.getDefault().equals(Locale.GERMANY)) {
					String timestr = Toolbox.getTimeString("HH:mm:ss", timeToSet);
					String datestr = Toolbox.getTimeString("dd.MM.yyyy", timeToSet);
					Toolbox.exec("cmd /C date " + datestr);
					Toolbox.exec("cmd /C time " + timestr);
					System.out.println("Set PCP-Time: " + datestr + " " + timestr);
				}
				else {
					String timestr = Toolbox.getTimeString("HH:mm:ss", timeToSet);
					String datestr = Toolbox.getTimeString("MM/dd/yyyy", timeToSet);
					Toolbox.exec("cmd /C date " + datestr);
					Toolbox.exec("cmd /C time " + timestr);
					System.out.println("Set PCP-Time: " + datestr + " " + timestr);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public static void main(String [] args) {
	     try {
	    	Debug.init();
	    	
	 		SyncTimeJob j = new SyncTimeJob();
	 		j.start();
	 		j.join(5000);
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    
	    System.exit(0);
	 }
}
