/*
 * Sends form POSTs and multipart uploads to the service host and returns the response body as a
 * single string. chamadaSemSessao and chamadaComSessao each open an HTTPS or plain HTTP connection
 * depending on the URL prefix, write the parameters encoded by getPostDataString, and throw on any
 * status other than 200. Session state lives in the cookie store of the Faap application object.
 * The sessionless call fills that store from Set-Cookie headers only when the URL is the login
 * URL, and the session call sends its contents back as a Cookie header. requisicaoArquivo builds a
 * multipart request through MultipartUtility instead.
 */
package br.calvavel.services;

import android.content.Context;
import android.text.TextUtils;

import br.calvavel.Utils.ArquivoAnexo;
import br.calvavel.Utils.Constants;
import br.calvavel.Utils.DocumentoRequerimento;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Data {

    /**
     * When the login URL is called, the context's application object must be a Faap instance,
     * because the cookie step casts it; other URLs never touch it.
     */
    public static String chamadaSemSessao(Context context, String urlString, HashMap<String, String> param_FORMValues) throws Exception {
        URL url = new URL(urlString);
        HttpsURLConnection conn = null;
        HttpURLConnection conn2 = null;
        BufferedReader rd;
        BufferedWriter writer;
        String line, result = "";

        // Only the scheme prefix picks the branch: a URL starting with https gets the TLS setup,
        // and anything else is opened as plain HTTP with the same timeouts and method.
        if (urlString.startsWith("https")) {
            conn = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 60000 ms, so a stalled server can hold the caller for up to a
            // minute at connect time and again on each read.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // A new TLSSocketFactory is built from the context on every call.
            conn.setSSLSocketFactory(new TLSSocketFactory(context));

            // The verifier is installed as the process-wide default, so it governs
            // HttpsURLConnection instances created after this point, including those opened
            // elsewhere, not only the one opened above.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    if (hostname.equalsIgnoreCase(Utils.convertToString(Constants.URL_SERVICES).replace("https://", ""))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            conn2 = (HttpURLConnection) url.openConnection();

            conn2.setReadTimeout(60000);
            conn2.setConnectTimeout(60000);
            conn2.setRequestMethod("POST");
            conn2.setDoInput(true);
            conn2.setDoOutput(true);

        }

        if (urlString.startsWith("https")) {
            OutputStream os = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(param_FORMValues));
            writer.flush();
            writer.close();
            os.close();
            // getResponseCode sends the request and waits for the reply, so the body must be fully
            // written and closed before this call.
            int responseCode = conn.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, throws with
            // the code in the message, and the body is not read.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Lines are appended without separators, so a body of a, newline, b comes back as
                // ab.
                while ((line = rd.readLine()) != null) {
                    result += line;
                }
                rd.close();
            } else {
                throw new Exception("Retorno api : " + responseCode);
            }
            // Cookies are captured only when the URL equals the login URL rebuilt from
            // Constants.URL_SERVICES and Authentication.metodoAuth; responses to other sessionless
            // calls leave the store untouched.
            if (urlString.equals(Utils.mergeArrays(Constants.URL_SERVICES, Authentication.metodoAuth))) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                if (cookiesHeader != null) {
                    // HttpCookie.parse can yield several cookies from one header, but only the
                    // first of each header is stored, under a null URI so that it is not tied to a
                    // host.
                    for (String cookie : cookiesHeader) {
                        HttpCookie cookieRetorno = HttpCookie.parse(cookie).get(0);
                        ((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }

            }

        } else {
            // The plain HTTP branch mirrors the one above, without the TLS factory or hostname
            // verifier.
            OutputStream os = conn2.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(param_FORMValues));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn2.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                rd = new BufferedReader(new InputStreamReader(conn2.getInputStream()));

                while ((line = rd.readLine()) != null) {
                    result += line;
                }
                rd.close();
            } else {
                throw new Exception("Retorno api : " + responseCode);
            }
            if (urlString.equals(Utils.mergeArrays(Constants.URL_SERVICES, Authentication.metodoAuth))) {
                Map<String, List<String>> headerFields = conn2.getHeaderFields();
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        ((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }

            }

        }
        return result;
    }

    /**
     * Follows the same request flow as chamadaSemSessao, but it sends the stored session cookies
     * and never stores new ones.
     */
    public static String chamadaComSessao(Context context, String urlString, HashMap<String, String> param_FORMValues) throws Exception {
        URL url = new URL(urlString);
        HttpsURLConnection conn = null;
        HttpURLConnection conn2 = null;
        BufferedReader rd;
        BufferedWriter writer;
        String line, result = "";

        // In both branches the Cookie header is added only if the Faap cookie store holds at least
        // one cookie; with an empty store, as before any login, the request goes out without a
        // session.
        if (urlString.startsWith("https")) {
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setSSLSocketFactory(new TLSSocketFactory(context));

            // Installs the same process-wide default verifier as chamadaSemSessao.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    if (hostname.equalsIgnoreCase(Utils.convertToString(Constants.URL_SERVICES).replace("https://", ""))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            //Set cookie
            if (((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().getCookies().size() > 0) {
                //Cookies are joined with ';'
                conn.setRequestProperty("Cookie",
                        TextUtils.join(";", ((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().getCookies()));
            }

        } else {
            conn2 = (HttpURLConnection) url.openConnection();

            conn2.setReadTimeout(60000);
            conn2.setConnectTimeout(60000);
            conn2.setRequestMethod("POST");
            conn2.setDoInput(true);
            conn2.setDoOutput(true);

            //Set cookie
            if (((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().getCookies().size() > 0) {
                //Cookies are joined with ';'
                conn2.setRequestProperty("Cookie",
                        TextUtils.join(";", ((Faap)context.getApplicationContext()).msCookieManager.getCookieStore().getCookies()));
            }

        }

        if (urlString.startsWith("https")) {
            OutputStream os = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(param_FORMValues));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = rd.readLine()) != null) {
                    result += line;
                }
                rd.close();
            } else {
                // The error body, when there is one, is read before the call fails with its status
                String erro = "";
                // getErrorStream can return null when the server sent no error body, hence the
                // check; the text collected here is not part of the thrown message.
                if (conn.getErrorStream() != null) {
                    rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

                    while ((line = rd.readLine()) != null) {
                        erro += line;
                    }
                    rd.close();
                }
                throw new Exception("Retorno api : " + responseCode);
            }

        } else {
            OutputStream os = conn2.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(param_FORMValues));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn2.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                rd = new BufferedReader(new InputStreamReader(conn2.getInputStream()));

                while ((line = rd.readLine()) != null) {
                    result += line;
                }
                rd.close();
            } else {
                // The plain HTTP branch throws without reading any error body.
                throw new Exception("Retorno api : " + responseCode);
            }
        }


        return result;
    }

    /**
     * Fields and files go out as one multipart body built by MultipartUtility, and the string
     * returned by its finish call is returned as the response.
     */
    public static String requisicaoArquivo(Context context, String request, HashMap<String, String> data, ArrayList<DocumentoRequerimento> tipodocumento) throws Exception {
        String charset = "UTF-8";
        MultipartUtility multipart = new MultipartUtility(request, charset, context);

        for (Map.Entry<String, String> e : data.entrySet()) {
            URLEncoder.encode(e.getValue(), charset);
            // Field names are URL-encoded but values are passed as given, so JSON such as the
            // anexos list reaches the server unchanged.
            String encodedValue = e.getValue();
            multipart.addFormField(URLEncoder.encode(e.getKey(), charset), encodedValue);
        }

        // Each attachment of each document becomes its own file part, with its file name used as
        // both the part name and the file name; an empty list sends only the form fields.
        for (int i = 0; i < tipodocumento.size(); i++) {
            ArrayList<ArquivoAnexo> file = tipodocumento.get(i).getArquivos();
            for (ArquivoAnexo anexo : file) {
                multipart.addFilePart(anexo.getNomeArquivo(), anexo.getNomeArquivo(), anexo.getContentType(), anexo.getArquivo());
            }
        }

        String retorno = multipart.finish();
        return retorno;
    }

    /**
     * Joins the entries as key=value pairs separated by &, with each side URL-encoded as UTF-8, so
     * {userId=a b, x=1} gives userId=a+b&x=1. Pair order follows HashMap iteration and is not
     * fixed. An empty map gives an empty string, and a null key or value makes URLEncoder throw
     * NullPointerException.
     */
    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag keeps & off the front, placing it before every pair except the first.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

}
