// Stand-in for the game's file server, which cannot be reached here: https requests are answered
// from a local folder (the URL's path under it), and a missing file fails as the server's 404 does.
package fileserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class FileServer {
    private static final String ROOT = "fileserver.root";

    /** Serves root; the handler is set once per JVM and reads the root from a JVM-wide property. */
    public static void serve(String root) {
        System.setProperty(ROOT, root);
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM
        }
    }

    private static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            final File file = new File(System.getProperty(ROOT), url.getPath());
            return new HttpURLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public int getResponseCode() {
                    return file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return new FileInputStream(file);
                }
            };
        }
    }
}
