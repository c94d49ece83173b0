/*
 * Reads a URL's text on whichever thread runs this task and appends it to a caller-supplied
 * StringBuilder. It then wakes threads waiting on this task's own monitor, even after an
 * IOException, when nothing is appended.
 */
package app.weather.support;

import java.io.IOException;

public class ContentReaderTask implements Runnable {

    final String url;
    final StringBuilder builder;

    public ContentReaderTask(String url, StringBuilder builder) {
        this.url = url;
        this.builder = builder;
    }

    @Override
    public void run() {

        try {
            String content = HttpUtil.get(url);
            builder.append(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
