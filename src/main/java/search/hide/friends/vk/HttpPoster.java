/*
 * Sends an HTTP POST and hands back the response body as if the call were synchronous. post starts
 * a thread that runs postInBackground, then blocks the calling thread on a one-count latch until
 * that thread finishes. The result travels through the response field, which the worker fills with
 * the body, or with "" on any failure, before releasing the latch.
 */
package search.hide.friends.vk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

class HttpPoster {
    /**
     * Written by the worker and read by post after await; the latch's countDown/await pairing
     * makes the write visible to the caller. Each request on this instance overwrites it.
     */
    private String response;

    String post(final String url, final String data) {
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> postInBackground(url, data, latch)).start();
        // blocks until the background request has finished
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return response;
    }


    private void postInBackground(final String url, final String data, final CountDownLatch latch) {
        HttpURLConnection httpUrlConnection = null;
        try {
            URL requestUrl = new URL(url);
            httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            try {
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                httpUrlConnection.setRequestProperty("User-Agent", "SearchHiddenFriends");
                // The body is sent as UTF-8 form data; a fixed length lets the connection send a
                // Content-Length header and stream the bytes instead of buffering them.
                byte[] outputInBytes = data.getBytes("UTF-8");
                httpUrlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                httpUrlConnection.connect();
                OutputStream os = httpUrlConnection.getOutputStream();
                os.write(outputInBytes);
                os.flush();
                os.close();
                InputStream responseStream = httpUrlConnection.getInputStream();
                final StringBuilder body = new StringBuilder();
                String line;
                final BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
                // readLine strips line breaks, so a body of "a\nb" is returned as "ab". The reader
                // uses the platform's default charset.
                while ((line = br.readLine()) != null)
                    body.append(line);
                response = body.toString();
            } catch (final Exception e) {
                response = "";
            }
        } catch (final Exception e) {
            response = "";
        } finally {
            if (httpUrlConnection != null) httpUrlConnection.disconnect();
            // Counted down in finally so the waiting caller is always released, even when the
            // request fails.
            latch.countDown();
        }
    }

}
