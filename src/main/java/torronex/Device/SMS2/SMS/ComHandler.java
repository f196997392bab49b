/*
 * Keeps one shared handler per port name and runs lists of IProtocol requests over that port,
 * reporting progress to an IProtocolListener and to OpenListeners. getComHandler finds or builds
 * the handler, open() opens the port and sends the start list, and close() sends the stop list and
 * then shuts the port. send() hands a list to a MySend thread and blocks the caller until it ends
 * or maxWait+200 ms pass. sendReal() is the per-protocol retry loop. The breakReading flag is
 * shared between send, sendReal and close, and lets any of them cut a running sequence short.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.Device.SMS2.SMS.Serial.BlockFinder;
import torronex.Device.SMS2.SMS.Serial.BlockProtocol;
import torronex.Device.SMS2.SMS.Serial.IProtocol;
import torronex.Device.SMS2.SMS.Serial.IProtocolListener;
import torronex.Device.SMS2.SMS.Serial.Port;
import torronex.Device.SMS2.SMS.Serial.PortControl;
import torronex.Device.SMS2.SMS.Serial.ReceiveThread;
import torronex.PortOwner;
import torronex.Serial;
import torronex.TimeOutException;
import torronex.Tools.ReceiveListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ComHandler implements PortOwner, ReceiveListener
{

	/**
	 * STATE_OPEN_PART is set instead of STATE_OPEN when isModem is true; STATE_OPEN_FAILED makes
	 * close() skip the stop list.
	 */
	public static final int STATE_CLOSED=0;
	public static final int STATE_OPEN_PART=1;
	public static final int STATE_OPEN=2;
	public static final int STATE_OPEN_FAILED=99;
	int state=STATE_CLOSED;

	Port port = null;
	/**
	 * Shared by all instances; each constructor call pre-increments it, so the first id handed out
	 * is 1.
	 */
	static long currentId=0;
	long id = 0;

	int parity = 0;
	ArrayList<IProtocol> startList = null;
	ArrayList<IProtocol> stopList = null;
	IProtocolListener listener = null;
	boolean isModem = false;
	String ownerName = "";
	PortOwner portOwner = null;
	MySend mySend = null;
	/**
	 * Set by breakReading(), checked between protocols and attempts in sendReal, and cleared at
	 * the start of sendReal and at the end of close().
	 */
	boolean breakReading = false;
	ArrayList<OpenListener> openListener = new ArrayList<OpenListener>();
	String portPara = null;

	boolean closed = true;
	/**
	 * One handler per port name for all callers; closeComHandler removes an entry, while close()
	 * and closeAll() leave it in place.
	 */
	static HashMap<String, ComHandler> map=new HashMap<String, ComHandler>();
	/**
	 * When no handler is cached, the lookup is retried up to eleven times with no pause, and the
	 * method returns null if no port is ever found. A cached handler ends the loop after one pass.
	 * If that handler is not closed, the method sleeps one second (x is still 0) and returns it
	 * anyway.
	 */
	public static ComHandler getComHandler(int portType, String name, String portPara) throws Exception
	{
		ComHandler comHandler = null;
		int x = 0;
		do
		{
			comHandler = map.get(name);
			if(comHandler==null)
			{
				Debug.p("getComHandler "+name);
				Port port = null;
				// portType is not examined; every value takes the default branch.
				switch(portType)
				{
					default:
						port =  PortControl.findPortControl(name);
						Debug.p("getComHandler "+name+" "+port);
				}
				if(port!=null)
				{
					comHandler = new ComHandler(port, portPara);
					map.put(name, comHandler);
				}
			}
			else
			{
				if(comHandler.getState() != STATE_CLOSED && x <= 2)
				{
					Debug.p("Wait for closing "+name);
					Thread.sleep(1000);
				}
				else if(comHandler.getState() != STATE_CLOSED)
				{
					comHandler.close();
					if(x > 8)
						throw new Exception("ComHandler in use: "+name);
					Thread.sleep(1000);
				}

			}
		}while(comHandler==null && x++<10);
		return comHandler;
	}

	public static ComHandler closeComHandler(String name) throws Exception
	{
		ComHandler comHandler = null;

		comHandler = map.get(name);
		if(comHandler!=null)
		{
			comHandler.close();
			map.remove(name);
			comHandler = null;
		}
		return comHandler;
	}

	private ComHandler(Port port, String portPara)
	{
		// Ids come from the static counter, so two handlers never share an id within one run.
		this.id=++currentId;
		this.port = port;
		this.portPara=portPara;
		this.parity = Serial.PARITY_EVEN;
	}

	/**
	 * Tells each protocol its 1-based slot, so a list of three gets size 3 and positions 1, 2, 3.
	 * send() numbers the list again before it is used.
	 */
	public void setStartList(ArrayList<IProtocol> startList)
	{
		this.startList = startList;
		if(startList != null)
		{
			int pos = 0;
			for(IProtocol p: startList)
			{
				p.setListSize(startList.size());
				p.setListPosition(++pos);
			}
		}
	}

	public void setStopList(ArrayList<IProtocol> stopList)
	{
		this.stopList = stopList;
		if(stopList != null)
		{
			int pos = 0;
			for(IProtocol p: stopList)
			{
				p.setListSize(stopList.size());
				p.setListPosition(++pos);
			}
		}
	}

	/**
	 * Prints the caller's stack trace when the failed state is set.
	 */
	public void setState(int state)
	{
		if(state==STATE_OPEN_FAILED)
			Thread.dumpStack();
		this.state=state;
	}

	public void clearOpenListener()
	{
		openListener.clear();
	}

	public void addOpenListener(OpenListener l)
	{
		openListener.add(l);
	}

	/**
	 * Only a return of 10 from port.open counts as success. On success the listener hears
	 * OPEN_PART or OPEN, the start list is sent synchronously, and each OpenListener gets
	 * portState(true). On failure the handler is marked closed and the listener hears
	 * STATE_CLOSED.
	 */
	public synchronized boolean open(PortOwner owner) throws Exception
	{
		boolean ret = false;
		Debug.p("OPEN COMHANDLER "+port.getName()+" "+listener);
		// lastProtocol is cleared so a sendReady from this session never reports a protocol left
		// over from an earlier one.
		this.lastProtocol = null ;

		// wait up to 5 s for a previous close to finish
		int x = 0;
		// 50 polls of 100 ms give about 5 s; the open is attempted even if close has still not
		// finished.
		while(!isClosed() && x++ < 50)
		{
			try
			{Thread.sleep(100);}
			catch (InterruptedException e)
			{e.printStackTrace();}
		}

		if(port.open(owner, portPara)==10)
		{
			ownerName = owner.getOwnerName();
			setClosed(false);
			if(this.isModem)
			{
				setState(STATE_OPEN_PART);
			}
			else
			{
				setState(STATE_OPEN);
			}

			if(listener!=null)
			{
				if(this.isModem)
					listener.openState(STATE_OPEN_PART,"OPEN "+port.getName()+"\r\n");
				else
					listener.openState(STATE_OPEN,"OPEN "+port.getName()+"\r\n");
			}

			// This call blocks until the start list has run or its wait time has passed, before
			// the open listeners are told.
			if(startList!=null&&startList.size()>0)
			{
				send(startList);
			}

			for(OpenListener o: openListener)
				o.portState(true);
			ret = true;
		}
		else
		{
			setClosed(true);
			setState(STATE_CLOSED);
			if(listener!=null)
				listener.openState(STATE_CLOSED,"OPEN "+port.getName()+" FAILED\r\n");
		}
		return ret;
	}

	/**
	 * Each handler is closed inside its own try, so one failure does not stop the rest; the map
	 * keeps all entries.
	 */
	public static void closeAll()
	{
		Thread.dumpStack();
		ComHandler comHandler = null;
		if(map!=null)
		{
			for(String name: map.keySet())
			{
				try
				{
					comHandler = map.get(name);
					comHandler.close();
				}
				catch (Exception e)
				{e.printStackTrace();}
			}
		}

	}

	/**
	 * Order matters: reading is broken first, the stop list is sent and awaited, the receive
	 * listener is detached, the MySend thread is stopped and joined, and only then is the port
	 * closed. A PortControl that still reports itself open is then closed a second time.
	 */
	public void close()
	{
		Debug.timing("Close ComHandler:"+port.getName()+" "+listener+" state:"+state);
		breakReading();
		if(state!=STATE_CLOSED)
		{
			// The stop list is skipped after a failed open, because the port is not in a usable
			// state.
			if(stopList != null && stopList.size() > 0 && state != STATE_OPEN_FAILED)
			{
				send(stopList);
				// send() has just assigned mySend, so the 20 s join normally applies here.
				if(mySend != null)
				{
					try
					{
						Debug.p("mySend.join");
						mySend.join(20000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					int x = 0;
					while(x++ < 100 && mySend != null && mySend.isActive())
					{
						try
						{
							Thread.sleep(200);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				this.lastProtocol = null ;
			}
			port.setReceiveListener(null);
			// The stop list is emptied after use, so it runs only once unless setStopList is
			// called again before the next close.
			if(this.stopList != null)
				this.stopList.clear();
			for(OpenListener o: openListener)
				o.portState(false);
		}
		else
		{
			// The handler already counts as closed, but the port may still be open, so it is
			// closed here to bring the two back in line.
			Debug.p("Port already closed "+port.getName()+"port.isClosed():"+port.isClosed());
			Thread.dumpStack();
			if(!port.isClosed())
			{
				port.close(this);
				Debug.p("Port already closed  ERROR "+port.getName()+"port.isClosed():"+port.isClosed());
			}

		}
		// Stopping and joining the sender for up to 10 s comes before port.close, so nothing is
		// written to a port that is closing; joins over 5 s are logged.
		if(mySend != null)
		{
			try
			{
				mySend.stopIt();
				long t1 = System.currentTimeMillis();
				mySend.join(10000);
				long t2 = System.currentTimeMillis() - t1;
				if(t2 > 5000)
					Debug.p("mySend.join "+t2);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			{
				// The state and listener are updated only if this call actually moved the handler
				// out of an open state.
				if(state != STATE_CLOSED)
				{
					port.close(this);
					this.setState(this.STATE_CLOSED);
					if(listener!=null)
						listener.openState(STATE_CLOSED,""+port.getName()+" CLOSED\r\n");
				}
				//Violent Close
				if(port instanceof PortControl)
				{
					PortControl p = (PortControl)port;

					try
					{
						if(!p.isClosed())
						{
							p.close(this);
							Thread.dumpStack();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The flag and owner are reset last, so open() polling isClosed() proceeds only after all
		// of the above has finished.
		breakReading = false;
		setClosed(true);
		ownerName = "";
	}

	@Override
	public String getOwnerName()
	{
		return ownerName;
	}

	/**
	 * Wraps one protocol in a new list so it goes through the same numbering and wait logic as a
	 * full list.
	 */
	public synchronized void send(IProtocol p)
	{
		ArrayList<IProtocol> list = new ArrayList<IProtocol>();
		list.add(p);
		send(list);
	}

	long maxWait = 5000;

	/**
	 * Synchronized, so one caller runs at a time. A sender that is still active is interrupted,
	 * joined for up to 5 s and then dropped before the new list starts.
	 */
	public synchronized void send(ArrayList<IProtocol> list)
	{
		if(mySend!=null && mySend.isActive())
		{
			try
			{
				this.breakReading();
				mySend.stopIt();
				long t = System.currentTimeMillis();
				mySend.join(5000);
				long tg = System.currentTimeMillis() - t;
				Debug.println("########### SEND ACTIVE:"+maxWait+" Port: "+this.getPort().getName()+" tg:"+tg);
				Thread.dumpStack();
			}
			catch (InterruptedException e)
			{e.printStackTrace();}

			mySend = null;
		}
		if(openListener!=null)
		{
			try
			{
				for(OpenListener o: openListener)
					o.readState(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		int pos = 0;
		if(list!=null && list.size()>0)
		{
			// The wait is the larger of 5000 and each protocol's end-finder timeout times its try
			// count. For example, a timeout of 2000 with 3 tries raises it to 6000, so the join
			// below waits 6200 ms. For an empty or null list the previous value is kept.
			maxWait = 5000;
			for(IProtocol p: list)
			{
				p.setListSize(list.size());
				p.setListPosition(++pos);
				if(p.getEndFinder() !=null &&maxWait < p.getEndFinder().getMaxTimeOut() * p.getTryCount())
					maxWait = p.getEndFinder().getMaxTimeOut() * p.getTryCount();
			}
		}
		mySend = new MySend(this, list);
		mySend.start();
		try
		{
			mySend.join(maxWait + 200);
		}
		catch (InterruptedException e)
		{e.printStackTrace();}
	}

	public void breakReading()
	{
		port.breakReading();
		breakReading = true;
	}

	boolean error =false;
	IProtocol lastProtocol = null ;
	Thread notifyListenerThread = null;

	/**
	 * Runs the protocols in order and retries each one up to its try count. After the last
	 * protocol the listener gets sendReady, and every OpenListener gets readState(false), matching
	 * the readState(true) sent in send().
	 */
	public void sendReal(ArrayList<IProtocol> list)
	{
		breakReading = false;
		int tryCount=0;
		this.error =false;
		for(IProtocol protocol: list)
		{
			lastProtocol = protocol;
			// A skipped protocol still becomes lastProtocol, so sendReady names the last protocol
			// in the list, not the last one run.
			if(breakReading)
				continue;
			tryCount = 0;
			// Repeats while the attempt failed, tries remain and no break was requested. error is
			// reset on each attempt, so it reflects only the latest attempt.
			do
			{

				tryCount++;
				protocol.setCurrentTryCount(tryCount);
				error =false;
				try
				{
					if(listener != null)
						writeRequest(protocol.getRequestText());
					// Protocols that expect an answer are written with port.send, and their answer
					// is logged and delivered only when a listener is set. The others go through
					// sendDontWait and are delivered every time.
					if(protocol.waitForResult())
					{
						port.send(protocol);
						if(listener != null)
						{
							writeAnswer(protocol.getAnswerText());
							receive(protocol);
						}
					}
					else
					{
						port.sendDontWait(protocol);
						this.receive(protocol);
					}

					if(!breakReading)
					{
						if(protocol.getWaitAfter() > 0)
						{
							try
							{
								Thread.sleep(protocol.getWaitAfter());
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}

						// A CRC error is checked before the error code, so a protocol with both is
						// reported as a CRC failure.
						if(protocol.waitForResult() && protocol.hasCRCError())
						{
							// With break-on-error set, the whole list stops only when the failing
							// attempt was the last one allowed.
							if(protocol.isBreakOnError() && protocol.getTryCount() <= tryCount)
								breakReading = true;
							System.err.println("CRC Failed "+protocol.getTryCount());
							error =true;
						}
						else
							if(protocol.waitForResult() && protocol.getErrorCode() >0)
							{
								if(protocol.isBreakOnError() && protocol.getTryCount() <= tryCount)
									breakReading = true;
								System.err.println("ErrorProtocol: "+protocol.getErrorCodeText());
								error =true;
							}
					}
				}
				catch(TimeOutException e)
				{
					error =true;
					if(listener != null)
					{
						listener.writeAnswer(e.getMessage().trim()+"\r\n");
						// A timeout with no code set gets 7777. The protocol is delivered to the
						// listener only on its final attempt, so the listener sees one failure
						// rather than one per retry.
						if(protocol.getErrorCode()==0)
							protocol.setErrorCode(7777);
						if(tryCount >= protocol.getTryCount())
							this.receive(protocol);
					}
					else
						System.err.println("send(ArrayList<IProtocol> list):"+e.getMessage().trim());
					if(protocol.isBreakOnError() && protocol.getTryCount() <= tryCount)
						breakReading = true;
				}
			}while(!breakReading && error && tryCount<protocol.getTryCount());
			if(breakReading)
				break;
		}

		if(listener != null)
		{
			// sendReady runs on its own thread and is joined for at most 10 s, so a slow listener
			// cannot hold the sender longer than that.
			notifyListenerThread = new Thread()
			{
				public void run()
				{
					listener.sendReady(lastProtocol, error);
				}
			};
			notifyListenerThread.start();
			try
			{notifyListenerThread.join(10000);}
			catch (InterruptedException e)
			{e.printStackTrace();}

		}
		if(openListener != null)
		{
			try
			{
				for(OpenListener o: openListener)
					o.readState(false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public void writeRequest(String text)
	{
		listener.writeRequest(text);
	}

	public void writeAnswer(String text)
	{
		listener.writeAnswer(text);
	}

	/**
	 * Each call starts a new ReceiveThread, so delivery is asynchronous and may finish after
	 * sendReal returns.
	 */
	public void receive(IProtocol protocol)
	{
		ReceiveThread t = new ReceiveThread(listener, protocol);
		t.start();
	}

	public IProtocolListener getListener()
	{
		return listener;
	}

	public void setListener(IProtocolListener listener)
	{
		this.listener = listener;
	}

	public int getState()
	{
		return state;
	}

	public Port getPort()
	{
		return port;
	}

	public void setPort(Port port)
	{
		this.port = port;
	}

	public String getPortPara()
	{
		return portPara;
	}

	public void setPortPara(String portPara)
	{
		this.portPara = portPara;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void setClosed(boolean closed)
	{
		this.closed = closed;
	}

	public long getId()
	{
		return id;
	}

	public void changeBaud(int baud)
	{

		try
		{
			if(this.getPort() != null && this.getPort() instanceof PortControl)
			{
				PortControl p= (PortControl)this.getPort();
				p.changeBaud(baud);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registers this handler as the port's receive listener, so blocks found by the BlockFinder
	 * arrive in receive(byte[]); close() detaches it again.
	 */
	public void readBlock(BlockFinder blockFinder)
	{
		port.setReceiveListener(this);
		port.readBlock(blockFinder);
	}
	/**
	 * A null block is ignored. Any other block is wrapped in a BlockProtocol and delivered through
	 * the same asynchronous path as protocol answers.
	 */
	@Override
	public void receive(byte[] data)
	{
		if(data != null)
		{
			BlockProtocol protocol = new BlockProtocol();
			protocol.setResult(data);
			receive(protocol);
		}
	}
	/**
	 * Manual check that opens and closes a named port; portType 3 is ignored by getComHandler.
	 */
	public static void main(String[] args)
	{
		Port port = null;
		try
		{
			ComHandler handler = ComHandler.getComHandler(3, "fernwartung:80", null);
			handler.open(new PortOwnerImpl("ComHandlerMain"));
			handler.close();
			System.exit(0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
