/*
 * Uploads a local file over HTTP on a background thread and reports the server's reply. The worker
 * sends a single header line "filename=<name>,type=file,jid=<jid>" and a newline, followed by the
 * raw file bytes. It keeps totalSize, bytesSent and uploading current, so other threads can poll
 * getProgress and stop the transfer with cancel. At the end the reply, plus the appended file
 * fields, goes to the listener. The static helpers parse those "&filename=…&size=…&file" messages
 * and open download links found in message text.
 */
package unnamed;

import com.zalvira.Instango;
import com.zalvira.gui.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class FileUploader {
  /**
   * Shared with the worker thread. It becomes true once the file is open, and it becomes false
   * through cancel or when the worker finishes.
   */
  public boolean uploading = false;
  public long totalSize;
  public long bytesSent;
  public Events.LifecycleListener listener;

  /**
   * Returns at once. path is the file URL given to Connector.open, and name is the filename sent
   * to the server. Each call replaces the stored listener.
   */
  public final void upload(String path, String name, Events.LifecycleListener listener) {
    this.listener = listener;
    System.out.println("Starting file upload");

    (new Thread() {
      public String url;
      public String fileName;
      private final FileUploader owner;

      {
        this.owner = FileUploader.this;
        this.url = path;
        this.fileName = name;
      }

      public void run() {
        StringBuffer result = new StringBuffer();
        FileConnection fc = null;
        InputStream iStrm = null;
        HttpConnection httpCon = null;
        DataOutputStream os = null;
        DataInputStream dis = null;

        try {
          // Mode 1 is Connector.READ.
          fc = (FileConnection)Connector.open(this.url, 1);
          iStrm = fc.openInputStream();
          this.owner.totalSize = fc.fileSize();
          this.owner.bytesSent = 0;
          byte[] data = new byte[4096];
          // Set only after totalSize is known, so progress is never computed against the size of
          // an earlier file.
          this.owner.uploading = true;

          (httpCon = ConnectionFactory.open("http://media.filehost.example/fileupload.php")).setRequestMethod("POST");
          httpCon.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
          httpCon.setRequestProperty("Profile", "instango");
          (os = httpCon.openDataOutputStream()).write("filename=".getBytes());
          os.write(this.fileName.getBytes());
          os.write(",type=file".getBytes());
          os.write(",jid=".getBytes());
          os.write(Instango.getJid().getBytes());
          // The newline ends the header line. The file bytes follow with no further framing.
          os.write(10);
          int numberRead = 0;

          while((numberRead = iStrm.read(data)) != -1) {
            os.write(data, 0, numberRead);
            System.out.println(new StringBuffer().append("Uploading ").append(numberRead).append(" bytes").toString());
            this.owner.bytesSent += numberRead;

            // cancel is checked after each chunk of at most 4096 bytes. A cancelled upload skips
            // the response, so the listener gets an empty result.
            if(!this.owner.uploading) {
              break;
            }
          }

          if(this.owner.uploading) {
            os.flush();
            int rc;
            // A status other than 200 throws. The catch below logs it and the result stays empty.
            if((rc = httpCon.getResponseCode()) != 200) {
              throw new IOException(new StringBuffer().append("HTTP response code: ").append(rc).toString());
            }

            dis = httpCon.openDataInputStream();
            int ch;

            // Each byte of the reply is appended as one char, so the reply is not decoded as
            // multi-byte text.
            while((ch = dis.read()) != -1) {
              System.out.print((char)ch);
              result.append((char)ch);
            }

            if(dis != null) {
              dis.close();
            }
          }

          if(os != null) {
            os.close();
          }

          if(httpCon != null) {
            httpCon.close();
          }

          if(iStrm != null) {
            iStrm.close();
          }
        }
        catch(Exception e) {
          // Failures are only logged. The run still goes on to reset uploading and notify the
          // listener.
          System.out.println(e.getMessage());
        }
        finally {
          try { if(dis != null) dis.close(); } catch(IOException e) {}
          try { if(os != null) os.close(); } catch(IOException e) {}
          try { if(httpCon != null) httpCon.close(); } catch(IOException e) {}
          try { if(iStrm != null) iStrm.close(); } catch(IOException e) {}
          try { if(fc != null) fc.close(); } catch(IOException e) {}
        }

        // Appends the file fields to the server reply. For example, reply "ok", name "a.jpg" and
        // size 1200 give "ok&filename=a.jpg&size=1200&file". The trailing "&file" marks a file
        // message and ends the size field for getMessageFileSize. A failed upload has no reply
        // and passes the empty result on.
        this.owner.uploading = false;
        if(result.length() > 0) {
          result.append(new StringBuffer().append("&filename=").append(this.fileName).toString());
          result.append(new StringBuffer().append("&size=").append(this.owner.totalSize).toString());
          result.append("&file");
        }

        // The listener is called on the worker thread, not on the UI thread.
        if(this.owner.listener != null) {
          this.owner.listener.onUploadFinished(result.toString(), this.owner.totalSize);
        }

        System.gc();
      }
    }).start();
  }

  public final void cancel() {
    this.uploading = false;
  }

  /**
   * Percent done, from 0 to 100. Multiplying before dividing keeps precision: 2048 bytes of 8192
   * gives 204800 / 8192 = 25. A zero size returns 0 instead of dividing by zero.
   */
  public final int getProgress() {
    if(this.totalSize == 0) {
      return 0;
    }

    return (int)(this.bytesSent * 100 / this.totalSize);
  }

  /**
   * Matches any "&file" substring, so a message that has "&filename=" also counts.
   */
  public static boolean isFileMessage(String message) {
    return message.indexOf("&file") != -1;
  }

  /**
   * Returns the text from just after "&filename=" up to the next "&". For example,
   * "ok&filename=a.jpg&size=1200&file" gives "a.jpg". If no "&" follows, it returns "".
   */
  public static String getMessageFileName(String message) {
    int startIndex = message.indexOf("&filename=") + "&filename=".length();
    int endIndex = message.indexOf("&", startIndex);
    System.out.println(new StringBuffer().append("GetMessageFileName Start Index ").append(startIndex).append(" EndIndex ").append(endIndex).toString());

    if(startIndex != -1 && endIndex != -1) {
      return message.substring(startIndex, endIndex);
    }
    else {
      return "";
    }
  }

  /**
   * Parses the digits between "&size=" and the next "&". The trailing "&file" added by the
   * uploader supplies that "&", so "…&size=1200&file" gives 1200. Text that is not a number makes
   * parseInt throw.
   */
  public static long getMessageFileSize(String message) {
    int startIndex = message.indexOf("&size=") + "&size=".length();
    int endIndex = message.indexOf("&", startIndex);
    System.out.println(new StringBuffer().append("GetMessageFileSize Start Index ").append(startIndex).append(" EndIndex ").append(endIndex).toString());

    if(startIndex != -1 && endIndex != -1) {
      String sizeString = message.substring(startIndex, endIndex);
      System.out.println(new StringBuffer().append("GetMessageFileSize sizeString ").append(sizeString).toString());
      return Integer.parseInt(sizeString);
    }

    return 0;
  }

  public static void openDownloadUrl(String message) {
    int startIndex;
    if((startIndex = message.indexOf("http://")) != -1) {
      int endIndex = message.indexOf(" ", startIndex);
      if(endIndex == -1) {
        endIndex = message.length();
      }

      if(endIndex != -1) {
        String url;
        String s = url = message.substring(startIndex, endIndex);

        try {
          if(s.indexOf("?") == -1) {
            url = new StringBuffer().append(s).append("?action=download").toString();
          }
          else {
            url = new StringBuffer().append(s).append("&action=download").toString();
          }

          System.out.println(new StringBuffer().append("Opening URL ").append(url).toString());
          // Errors from opening the URL are only printed.
          Application.getInstance().openUrl(url);
        }
        catch(Exception e) {
          System.out.println(e);
        }
      }
    }
  }
}
