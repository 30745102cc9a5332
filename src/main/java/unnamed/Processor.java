/*
 * Holds a ThemeXmlHandler; process does nothing in this base class, and create returns a
 * ProcessorImpl built with the given handler.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class Processor {
    public ThemeXmlHandler source;

    public Processor(ThemeXmlHandler source) {
        this.source = source;
    }

    public void process(InputStream in) throws IOException {
    }

    public static Processor create(ThemeXmlHandler source) {
        return new ProcessorImpl(source);
    }
}
