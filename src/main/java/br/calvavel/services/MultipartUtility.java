/*
 * Builds a multipart/form-data POST and streams it straight into an HttpURLConnection. The
 * constructor opens the connection and its output stream. After that, any mix of addFormField and
 * addFilePart calls writes parts in call order, and finish must come last: it writes the closing
 * boundary, closes the writer and reads the reply. Text goes through a PrintWriter over the raw
 * stream while file bytes go to the stream itself, so each step flushes the writer to keep the two
 * in order.
 */
package br.calvavel.services;

import android.content.Context;
import android.text.TextUtils;

import br.calvavel.Utils.Faap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final HttpURLConnection conn;
    private final String charset;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset, Context context) throws Exception {
        this.charset = charset;
        // Built from the clock, so 12345 gives ===12345===. Each part opens with -- plus the
        // boundary, and finish ends the body with -- plus the boundary plus --.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        conn = (HttpURLConnection) url.openConnection();
        // The cast holds because an https URL opens an HttpsURLConnection; TLSSocketFactory then
        // limits its sockets to the TLS versions it enables.
        if (requestURL.startsWith("https")) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(new TLSSocketFactory(context));
        }
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(60000);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        //Set cookie
        if (((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().getCookies().size() > 0) {
            //Cookies are joined with ';'
            conn.setRequestProperty("Cookie",
                    TextUtils.join(";", ((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().getCookies()));
        }

        // Getting the output stream starts the request with the settings above, so every request
        // property has to be set before this line.
        outputStream = conn.getOutputStream();
        // Autoflush acts only on println, printf and format, never on append, which is why each
        // method calls flush itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, String fileName, String contentType, byte[] bytes) throws Exception {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append("Content-Type: " + contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();
        // The raw bytes bypass the writer, which was flushed just before so that the part headers
        // land ahead of the content.
        outputStream.write(bytes);
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws Exception {
        String line, result = "";
        writer.append("--" + boundary + "--").append(LINE_FEED);
        writer.close();

        // Only 200 counts as success; any other code throws with that code in the message.
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
            // Lines are joined with no separator, so a two-line reply of a and b comes back as ab.
            while ((line = rd.readLine()) != null) {
                result += line;
            }
            rd.close();
            conn.disconnect();
        } else {
            throw new Exception("Retorno api : " + responseCode);
        }
        return result;
    }
}
