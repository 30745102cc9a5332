/*
 * Parses input with a lenient XhtmlParser that reports its events back to this object, which
 * relays each one to the inherited source under another method: onMessage to startElement,
 * onStatus to onData, onPresence to endElement and onStateChanged to onStatus. Events that arrive
 * while source is null are dropped.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class DelegatingScreen extends StreamDecoder implements EventListener {
  /**
   * The parser holds this object as its listener, so a parse call re-enters the on* methods below.
   */
  private XhtmlParser reader = new XhtmlParser(this);

  public DelegatingScreen(ErrorHandler errorHandler) {
    super(errorHandler);
    reader.setLenient(true);
  }

  public final void read(InputStream input) throws IOException {
      reader.parse(input);
  }


  public final void onMessage(String receipient,
                              String message,
                              Hashtable errorCodes)
  {
    if(this.source != null) {
      this.source.startElement(receipient, message, errorCodes);
    }
  }

  public final void onStatus(String status,
                             String mode) {
    if(this.source != null) {
      this.source.onData(status, mode);
    }
  }

  public final void onPresence(String jid, String status) {
    if(this.source != null) {
      this.source.endElement(jid, status);
    }
  }

  public final void onStateChanged(int disconnecting) {
    if(this.source != null) {
      this.source.onStatus(disconnecting);
    }
  }

}
