/*
 * Downloads the next page of avatars on its own thread and hands the HTTP response to a
 * StreamDecoder created for the target screen. The request offset is the number of avatars the
 * target already holds, so repeated runs page forward: a target with 12 avatars and count 6 asks
 * for offset=12&count=6. The target must also be a MenuScreen, because the progress calls cast it.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AvatarLoader extends Thread {
  private int count;
  private AlertScreen target;

  public AvatarLoader(AlertScreen target, int count)
  {
    this.target = target;
    this.count = count;  
  }
  
  public final void run() {
    ((MenuScreen)target).showProgress(false);  
    ((MenuScreen)target).setProgressMax(count);
    // Any failure, including a status other than 200, is printed and swallowed, so hideProgress
    // below still runs.
    try {
      HttpConnection httpConn = null;
      DataInputStream dataIn = null;
      int HTTPRespCode;
      httpConn = (HttpConnection) Connector.open("http://media.example/avatars_get.php?offset="+target.avatars.size()+
                          "&count="+count);
      try {
      HTTPRespCode = httpConn.getResponseCode();
      
      if(HTTPRespCode != HttpConnection.HTTP_OK) {
        throw new IOException("HTTP response code: " + HTTPRespCode);
      }

      String contentType = httpConn.getType();
      System.out.println("Content Type "+contentType);
      
      dataIn = httpConn.openDataInputStream();     

      StreamDecoder xhtml = StreamDecoder.create(target);
      xhtml.read(dataIn);
      
      } finally {
      // Either stream or connection may still be null if opening or the status check failed.
      if(dataIn != null) {
        dataIn.close();
      }
      if (httpConn != null) {
        httpConn.close();
      }
      }
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
    ((MenuScreen)target).hideProgress();
  }
}
