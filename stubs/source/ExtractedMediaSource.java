package source;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import extractor.ExtractorsProvider;

/** Stand-in for the video engine: a media source read from a factory's sources. */
public class ExtractedMediaSource {

    private final DataSourceFactory dataSourceFactory;
    private final ExtractorsProvider extractorsProvider;
    private InputStream stream;

    public ExtractedMediaSource(Uri uri, DataSourceFactory dataSourceFactory, ExtractorsProvider extractorsProvider,
                                Handler eventHandler, Object eventListener) {
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsProvider = extractorsProvider;
    }

    /** Opens a source and names the container its first bytes show, or null when none. */
    public String open() throws IOException {
        stream = dataSourceFactory.createDataSource();
        return extractorsProvider.sniff(stream.readNBytes(8));
    }

    public void release() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
