import java.io.InputStream;
import java.util.Hashtable;

public final class DelegatingScreen extends StreamDecoder implements EventListener {
  private XhtmlParser reader = new XhtmlParser(this);

  public DelegatingScreen(ErrorHandler errorHandler) {
    super(errorHandler);
    reader.setLenient(true);
  }

  public final void read(InputStream input) {
      reader.parse(input);
  }


  public final void onMessage(String receipient,
                              String message,
                              Hashtable errorCodes)
  {
    if(this.source != null) {
      this.source.onMessage(receipient, message, errorCodes);
    }
  }

  public final void onStatus(String status,
                             String mode) {
    if(this.source != null) {
      this.source.onStatusUpdate(status, mode);
    }
  }

  public final void onPresence(String jid, String status) {
    if(this.source != null) {
      this.source.onPresence(jid, status);
    }
  }

  public final void onStateChanged(int disconnecting) {
    if(this.source != null) {
      this.source.onStateChanged(disconnecting);
    }
  }

}
