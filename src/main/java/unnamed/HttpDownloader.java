/*
 * Downloads the bytes at a URL on a separate thread and reports to the listener: event 4 with the
 * data, 5 on failure, or 3 when cancel() is called. run() checks the volatile cancelled flag after
 * each blocking step. After a cancel, that throws into the catch, which then sends no further
 * event. Both run() and cancel() end in release(), which drops the listener and the thread.
 */
package unnamed;

import engine.EventListener;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpDownloader implements Runnable {

	private Thread thread;

	private String url;

	private EventListener listener;

	private boolean skipHeader;
	
	private volatile boolean cancelled;

	public HttpDownloader(String path, boolean skipHeader, EventListener listener) {
		url = path;
		this.skipHeader = skipHeader;
		this.listener = listener;
		cancelled = false;
		thread = new Thread(this);
	}

	public final void start() {
		thread.start();
	}
	
	public final void cancel()
	{
		// Repeated calls, and calls after run() ended, do nothing. The flag is checked between the steps in run().
		if(cancelled || listener == null)
		{
			return;
		}
		cancelled = true;
		try
		{
			thread.interrupt();
		}
		catch(Exception e)
		{
			
		}
		listener.onEvent(3, null);
		release();
	}

	private void release() {
		listener = null;
		thread = null;
	}

	public final void run() {
		HttpConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			if(cancelled)
				throw new Exception();
			is = conn.openInputStream();
			if(cancelled)
				throw new Exception();
			byte[] data = ArchiveEntry.readAllBytes(is, this.skipHeader);
			if(cancelled)
				throw new Exception();
			// Reached only if no cancel arrived during the three steps above.
			listener.onEvent(4, data);
		} catch (Exception e) {
			if (!cancelled)
				listener.onEvent(5, null);
		}
		// Streams are closed whether the download succeeded, failed or was cancelled.
		try {
			if (is != null)
				is.close();
			if (conn != null)
				conn.close();
		} catch (Exception e) {
		}
		release();
	}

}
