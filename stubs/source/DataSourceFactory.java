package source;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the video engine: makes the sources that a media source reads. */
public interface DataSourceFactory {

    InputStream createDataSource() throws IOException;
}
