package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Opens and returns a Connection, or throws IOException.
 */
public interface FClosure7 {
	public Connection open() throws IOException;
}
