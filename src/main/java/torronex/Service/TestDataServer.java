package torronex.Service;

import torronex.Debug;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;
import torronex.job.DBDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Handles one client connection on its own thread and echoes back whatever bytes arrive. The
 * listener callbacks do nothing.
 */
public class TestDataServer extends Thread  implements WriteListener,ErrorListener, ReceiveListener {
	private Socket socket = null;
	
	OutputStream out = null;
	
	DBDevice dbDevice = null;
	
	boolean jobReady = false;
	
	int jobWaitCount = 0;
	
	boolean active = true;
	
	
	public TestDataServer(TestDataSocket dataSocket,Socket socket ) {
        super("TestDataServer");
        this.socket = socket;
    }
	
	@Override
	public void run() {
		Debug.println("CONNECTED");
		
		InputStream in  = null;
		
		try {
			in         = socket.getInputStream();
			byte data[]=null;
			out                                = socket.getOutputStream();
			
			int count = 0;
			int x = 0;
			// poll for data, echo it back and keep waiting while the socket is open
			while(true){
				x = 0;
				Thread.sleep(1000);
				Debug.println(">"+in.available());
		    	// count is never reset. After 500 empty polls of one second each, the loop blocks
		    	// reading until at least one byte arrives or the peer closes the connection.
		    	if(!socket.isClosed() && in.available() <= 0  && count++ < 500){
		    		continue;
				}
				// The array is sized from available(), so one pass takes only what is buffered at
				// that moment; with nothing buffered it takes up to 1024 bytes, trimmed to what was read.
				data = new byte[in.available() > 0 ? in.available() : 1024];
				int n = in.read(data);
				if(n < 0){
					break;
				}
				data = Arrays.copyOf(data, n);
				Debug.println(">"+new String(data));
				Thread.sleep(200);
				handleRequest(out, data);
				Thread.sleep(500);
		    	if(socket.isClosed() || x++ >= 500){
		    		break;
				}
			}
		} catch (SocketException se) {
			System.err.println("TestDataServer : "+se.getMessage());
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();			
			String t = "";
			for(StackTraceElement st :e.getStackTrace()){
				t+="\n"+st.toString();
			}
		} finally {
			try {
				out.close();
				in.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Sends the bytes back unchanged and flushes them straight away. An exception ends the
	 * connection through the catch in run.
	 */
	public void handleRequest(OutputStream out,byte[] data) throws Exception {
		    out.write(data);
		    out.flush();
	}

	@Override
	public void write(Object source, String text) {

	}
	
	@Override
	public void writeError(Object source, int type, String text) {
	}

	@Override
	public void receive(byte[] data) {
		
	}
	
	
}
