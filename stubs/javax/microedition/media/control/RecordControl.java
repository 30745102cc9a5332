// Stand-in for the phone's recording API (JSR-135 RecordControl), which MicroEmulator lacks.
// Only the members the project calls.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
