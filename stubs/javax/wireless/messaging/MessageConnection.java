// Stand-in for the phone's messaging API (JSR-120), which MicroEmulator lacks. The project only
// asks whether the class is present (DeviceInfo), so it has no members of its own.
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
}
