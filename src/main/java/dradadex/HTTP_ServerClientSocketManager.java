/*
 * Serves clients one at a time in an endless loop: the first line of each connection is split into
 * whitespace tokens and passed to the server's query processor, and the returned string is written
 * back before all streams and the socket are closed. Any failure is logged and the loop goes on to
 * the next accept.
 */
package dradadex;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Runnable that accepts client connections one after another and answers each query.
 */
class HTTP_ServerClientSocketManager implements Runnable {

  /**
   * Supplies both the accepted sockets and the reply text.
   */
  private HTTP_Server httpServer;

  HTTP_ServerClientSocketManager(HTTP_Server httpServer) {
    this.httpServer = httpServer;
  }


  public void run() {
    while (true) {
      try {
        Socket clientConnection = httpServer.acceptConnection();
        InputStream inStream = null;
        BufferedReader inRdr = null;
        DataOutputStream outStream = null;
        try {
          inStream = clientConnection.getInputStream();
          inRdr = new BufferedReader(new InputStreamReader(inStream), 8192);
          outStream = new DataOutputStream(clientConnection.getOutputStream());
          // Only the first line of the request is read; anything after it is ignored.
          String inLine = inRdr.readLine();
          if (inLine != null) {
            StringTokenizer tokenizedLine = new StringTokenizer(inLine);
            String result = null;
            try {
              result = httpServer.processQuery(tokenizedLine);
            }
            catch (Exception e) {
              System.err.println("Exception HTTP_Server.processQuery(): " + e.toString());
              // Rethrown so the outer handler prints the stack trace, after the finally block has
              // closed this connection.
              throw e;
            }
            System.out.println("send reply, length of reply is " + result.length() + "***");
            // writeBytes keeps only the low byte of each char, so only single-byte characters are
            // sent intact.
            outStream.writeBytes(result);
            outStream.flush();
            try {
              Thread.sleep(100);
            }
            catch (InterruptedException e) {}
          }
        }
        finally {
          // Closing the reader also closes the wrapped input stream, so the stream is closed
          // directly only when the reader was never created.
          if (inRdr != null) {
            inRdr.close();
          }
          else if (inStream != null) {
            inStream.close();
          }
          if (outStream != null) {
            outStream.close();
          }
          if (clientConnection != null) {
            clientConnection.close();
          }
        }
      }
      catch (Exception e) {
        // Catching here keeps the loop alive even when acceptConnection itself fails.
        System.err.println("Exception while handling client connection: " + e.toString());
        e.printStackTrace(System.err);
      }
    }
  }
}
