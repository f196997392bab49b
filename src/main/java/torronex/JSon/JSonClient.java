package torronex.JSon;

import torronex.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class JSonClient{
	String server = null;
	int port = 0;
	
	public JSonClient(String server, int port){
		this.server = server;
		this.port = port;
	}
		
	/**
	 * Opens a new socket for each call, sends the request and returns the parsed reply. Returns
	 * null when no text arrived. I/O errors after connecting are printed, not thrown, but a failed
	 * connect throws.
	 */
	public JSonParser sendRequest(String request) throws Exception{
		JSonParser ret = null;
		String answer = null;
		
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		byte[] buffer = new byte[4000];
		int length = 0;
		String line = null;
		int count = 0;
				
		socket = new Socket(server, port);
		// Any single read blocks at most five minutes (1000 × 60 × 5 = 300000 ms) before it times
		// out.
		socket.setSoTimeout(1000 * 60 * 5);
		if (socket != null){
			try{
				// Text without a carriage return is taken as a bare path and wrapped into a
				// minimal GET line, e.g. "status" becomes "GET /status" followed by a blank line.
				if (request.indexOf("\r") < 0){
					request = "GET /" + request + "\r\n\r\n";
				}

				out = socket.getOutputStream();
				out.write(request.getBytes());
				out.flush();
				
				in = socket.getInputStream();
				
				//wait until data in buffer
				for(count = 0; !socket.isClosed() && in.available() <= 0 && count < 1000; count++){
					// Polls up to 1000 times at 100 ms, about 100 s, for the first bytes before
					// reading starts.
					Thread.sleep(100);
				}
				
				line = "";
				
				// Appends chunks until the brackets balance. After that, a 500 ms pause decides
				// whether more data is still coming. A read of -1 also falls through to that
				// check.
				while (true){
					if ((length = in.read(buffer)) > 0){
						line += new String(buffer, 0, length);
					
						//reset counter because data is available
						count = 0;
						
						//read on while the answer is not complete
						if(!isReady(line)){
							continue;
						}
					}
					
					Thread.sleep(500);
					
					//stop if no more data is available
					if(in.available() <= 0){
						break;
					}
				}
				
				answer = line;
			} catch(IOException iox){
				iox.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				try{
					socket.close();
				} catch(Exception o){
					o.printStackTrace();
				}
			}
		}
		if (answer != null && answer.length() > 0){
			ret = new JSonParser(answer);
		}
		
		return ret;
	}//sendRequest
	
	/**
	 * check if the request is ready or not.
	 * @param s string to check
	 * @return if string ready or not
	 */
	public boolean isReady(String s){
		boolean ret = false;
		
		char c = 0;
		int openCount = 0;
		int closeCount = 0;
		
		// Counts every bracket character, including any inside string values. Ready only when a
		// closing bracket exists and the counts are equal, e.g. {"a":[1]} gives 2 and 2.
		if (s != null && (s.indexOf("}") >= 0 || s.indexOf("]") >= 0)){
			for(int i = 0; i < s.length(); i++){
				c = s.charAt(i);
				if (c == '{' || c == '['){
					openCount++;
				}
				if (c == '}' || c == ']'){
					closeCount++;
				}
			}
			
			if (openCount > 0 && (openCount == closeCount)){
				ret = true;
			}
		}
		return ret;
	}//isReady
	
	
	public static void main(String[] args) {
		try{
			Debug.init();
			
			{
				String request = "GET /testcall HTTP/1.1\r\n";
				request += "Host: localhost\r\n";
				request += "Accept: */*\r\n";
				request += "User-Agent: Java\r\n";
				request += "\r\n";
				
				int port = 8887;
				
				Socket socket = new Socket("localhost", port);
				
				OutputStream out = null;
				InputStream in = null;
				byte[] buffer = new byte[4000];
				int length = 0;
				String line = null;
				
				out = socket.getOutputStream();
				out.write(request.getBytes());
				out.flush();
				
				in = socket.getInputStream();
				
				line = "";		
				
				int pos1 = 0;
				int pos2 = 0;
				int read = 0;
				int toRead = -1;
				
				while (true){
				 	if ((length = in.read(buffer)) > 0){
				 		read += length;
						line += new String(buffer, 0, length);
						
						//get content-length if not yet read
						if(pos1 == 0){
							pos1 = line.indexOf("Content-Length:");

							//there was a Content-Length now check how much to read (without header)
							if(pos1 >= 0){
								// Takes the number between the colon and the next carriage return,
								// e.g. "Content-Length: 42\r" gives 42.
								toRead = Integer.parseInt(line.substring(line.indexOf(":", pos1) + 1, line.indexOf("\r", pos1)).trim());
							}
						} 
						//read on until all bytes we need are read (we will not be so precise)
						if(toRead <= 0 || read - pos2 < toRead){
							continue;
						}
						System.out.println("ToRead:" + toRead);
					}
					
					//stop if no more data is available
					if(in.available() <= 0){
						break;
					}
				}
				
				Debug.println("Line:" + line);
				
				in.close();
				out.close();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}//main
}//JSonClient
