/*
 * Keeps one handler, made by getDefault, and at most one PWMJob at a time; startJob and stopJob
 * share the lock of that handler.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import torronex.Device.Common.BasicDevice;
import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Tools.WriteListener;

import java.util.ArrayList;

/**
 * Holds the one running PWM logging job: startJob collects the active PWM boxes and starts
 * PWMJob, stopJob ends it.
 */
public class PWMJobHandler
{
	static PWMJobHandler handler = null;

	WriteListener writeListener = null;
	PWMJob pwmJob = null;

	PWMJobHandler(WriteListener writeListener)
	{
		this.writeListener = writeListener;
	}

	public static synchronized PWMJobHandler getDefault(WriteListener writeListener)
	{
		if (handler == null)
		{
			handler = new PWMJobHandler(writeListener);
		}
		// Each call replaces the write listener, but a job already started keeps the one it was
		// built with.
		handler.writeListener = writeListener;
		return handler;
	}

	public synchronized void startJob(String folderName, int intervall)
	{
		// A running job is stopped first, so starting twice never leaves two jobs held here.
		stopJob();
		ArrayList<PWMBoxDevice> list = new ArrayList<PWMBoxDevice>();
		for (BasicDevice d : BasicDevice.list())
		{
			// Only active PWM boxes are logged; the list may be empty and the job is started
			// anyway.
			if (d instanceof PWMBoxDevice && d.isActive())
			{
				list.add((PWMBoxDevice) d);
			}
		}
		pwmJob = new PWMJob(writeListener, list, folderName, intervall);
		pwmJob.start();
	}

	public synchronized void stopJob()
	{
		if (pwmJob != null)
		{
			pwmJob.stopIt();
			pwmJob = null;
		}
	}

	public boolean isRunning()
	{
		// True only while a job is held and isAlive reports it running.
		return pwmJob != null && pwmJob.isAlive();
	}
}
