/*
 * Fetches a URL over HTTP on its own thread and reports to an EventListener: event 4 with the
 * response bytes on success, 5 on any failure, 3 from cancel. The cancelled flag is checked after
 * each blocking step, so a cancel makes the remaining work abort into the failure path; streams
 * are closed and references dropped when run ends.
 */
package unnamed;

import engine.EventListener;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreRequest implements Runnable {
   private Thread worker;
   private String url;
   private volatile boolean cancelled;
   private boolean skipHeader;
   private EventListener callback;

   public ScoreRequest(String url, boolean skipHeader, EventListener callback) {
      this.url = url;
      this.skipHeader = skipHeader;
      this.callback = callback;
      this.cancelled = false;
      this.worker = new Thread(this);
   }

   public final void start() {
      this.worker.start();
   }

   /**
    * Only the first cancel before the request ends has effect; it interrupts the worker, reports
    * event 3 and drops the callback and thread.
    */
   public final void cancel() {
      if (!this.cancelled && this.callback != null) {
         this.cancelled = true;
         try {
            this.worker.interrupt();
         } catch (Exception e) {
         }

         this.callback.onEvent(3, null);
         this.release();
      }
   }

   private void release() {
      this.callback = null;
      this.worker = null;
   }

   public final void run() {
      HttpConnection connection = null;
      InputStream input = null;

      try {
         connection = (HttpConnection)Connector.open(this.url);
         if (this.cancelled) {
            throw new Exception();
         }

         input = connection.openInputStream();
         if (this.cancelled) {
            throw new Exception();
         }

         byte[] data = ArchiveEntry.readAllBytes(input, this.skipHeader);
         if (this.cancelled) {
            throw new Exception();
         }

         this.callback.onEvent(4, data);
      } catch (Exception e) {
         if (!this.cancelled) {
            this.callback.onEvent(5, null);
         }
      }

      try {
         if (input != null) {
            input.close();
         }

         if (connection != null) {
            connection.close();
         }
      } catch (Exception e) {
      }

      this.release();
   }
}
