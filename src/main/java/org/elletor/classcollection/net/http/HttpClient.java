package org.elletor.classcollection.net.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.elletor.classcollection.common.Utils;

/**
 * Http client
 */
public final class HttpClient {

    private static final String WHATISMYIP = "http://whatismyip.com/automation/n09230945.asp";
    private static final String PARSE_NEW_LINE = "\n";
    private static final String PARSE_UTF8 = "UTF-8";
    private static final String PARSE_POST = "POST";
    private static final String PARSE_GET = "GET";
    private static final String PARSE_CONTENT_TYPE = "Content-Type";
    private static final String PARSE_URLENC = "application/x-www-form-urlencoded";
    private static final String PARSE_CONTENT_LENGTH = "Content-Length";
    private static final String PARSE_COOKIE = "Cookie";
    private transient HttpURLConnection conn;
    private transient BufferedReader reader = null;
    private transient DataOutputStream writer = null;
    private transient volatile boolean doCancel = false;

    // The TimeOut
    private static final int TIMEOUT = 1000 * 16;

    /**
     * Do a http get.
     *
     * @param url
     *            Url will be requested.
     * @param cookie
     *            Cookie != null will be set.
     * @return Result as a String.
     * @throws IOException
     */
    public String httpGet(URL url, String cookie) throws IOException {
        StringBuilder sb = new StringBuilder();
        httpGet(url, cookie, sb);
        return sb.toString();
    }
    
    /**
     * Do a http get.
     *
     * @param url
     *            Url will be requested.
     * @param cookie
     *            Cookie != null will be set.
     * @param sb
     *            StringBuilder
     * @throws IOException
     */
    public void httpGet(URL url, String cookie, StringBuilder sb) throws IOException {
        // Reset per request so an earlier cancel does not end this one.
        doCancel = false;
        URLConnection c = url.openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        conn = (HttpURLConnection) c;
        try {
            conn.setRequestMethod(PARSE_GET);
            // This setter is static and changes redirect handling for every HttpURLConnection in
            // the JVM.
            HttpURLConnection.setFollowRedirects(true);
            if (!Utils.isEmpty(cookie)) {
                conn.setRequestProperty(PARSE_COOKIE, cookie);
            }
            // The response is decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String text;
            // line by line read string
            while ((text = reader.readLine()) != null) {
                // Checked per line so cancel() also takes effect when the closed stream still
                // yields lines.
                if (doCancel) {
                    throw new InterruptedIOException();
                }
                sb.append(text);
                sb.append(PARSE_NEW_LINE);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is itself an InterruptedIOException. It is caught first so a
            // timeout passes through unchanged, whether or not cancel was called.
            throw e; // Rethrow
        } catch (IOException e) {
            if (doCancel) { // if cancelled throw an InterruptedIOException instead
                throw new InterruptedIOException();
            }
            throw e;
        } catch (NullPointerException e) {
            // A NullPointerException is mapped the same way: InterruptedIOException after a
            // cancel, otherwise rethrown as is.
            if (doCancel) { // if cancelled throw an InterruptedIOException instead
                throw new InterruptedIOException();
            }
            throw e;
        } finally { // close & disconnect
            try {
                // reader is null if the connection failed before it was made; that exception is
                // ignored like any close failure.
                reader.close();
            } catch (Exception ee) {
            }
            try {
                conn.disconnect();
            } catch (Exception ee) {
            }
        }
    }
    
    /**
     * Do a http post.
     *
     * @param url
     *            Url will be requested.
     * @param paramaters
     *            Parameters
     * @param cookie
     *            Cookie != null will be set.
     * @return Result as a String.
     * @throws IOException
     */
    public String httpPost(URL url, Map<String, String> paramaters, String cookie) throws IOException{
        StringBuilder sb = new StringBuilder();
        httpPost(url, paramaters, cookie, sb);
        return sb.toString();
    }

    /**
     * Do a http post.
     *
     * @param url
     *            Url will be requested.
     * @param paramaters
     *            Parameters
     * @param cookie
     *            Cookie != null will be set.
     * @param sb
     *            StringBuilder
     * @throws IOException
     */
    public void httpPost(URL url, Map<String, String> paramaters, String cookie, StringBuilder sb) throws IOException{
        doCancel = false;
        URLConnection c = url.openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        conn = (HttpURLConnection) c;
        try {
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestMethod(PARSE_POST);
            conn.setRequestProperty(PARSE_CONTENT_TYPE, PARSE_URLENC);
            // Static setter: changes redirect handling for every HttpURLConnection in the JVM.
            HttpURLConnection.setFollowRedirects(true);
            if (!Utils.isEmpty(cookie)) {
                conn.setRequestProperty(PARSE_COOKIE, cookie);
            }
            // build paramater
            if (paramaters != null && !paramaters.isEmpty()) {
                StringBuilder para = new StringBuilder();
                // build a paramater string
                for (Map.Entry<String, String> e : paramaters.entrySet()) {
                    // Joins key=value pairs with & and then cuts the trailing one: {a=1, b=x y}
                    // gives a=1&b=x+y, in the map's iteration order. Names and values are URL-encoded.
                    para.append(URLEncoder.encode(e.getKey(), PARSE_UTF8));
                    para.append('=');
                    para.append(URLEncoder.encode(e.getValue(), PARSE_UTF8));
                    para.append('&');
                }
                String paraString = para.substring(0, para.length() - 1);
                // Char count equals bytes written, because writeBytes sends one byte per char.
                conn.setRequestProperty(PARSE_CONTENT_LENGTH, String.valueOf(paraString.length()));
                conn.setDoOutput(true);
                writer = new DataOutputStream(conn.getOutputStream());
                writer.writeBytes(paraString); // go
                writer.flush();
            }
            // read response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String text;
            // read line by line
            while ((text = reader.readLine()) != null) {
                if (doCancel) {
                    throw new InterruptedIOException();
                }
                sb.append(text);
                sb.append(PARSE_NEW_LINE);
            }
        } catch (SocketTimeoutException e) {
            throw e; // rethrow 
        } catch (IOException e) {
            if (doCancel) { // if cancelled throw an InterruptedIOException instead
                throw new InterruptedIOException();
            }
            throw e;
        } catch (NullPointerException e) {
            if (doCancel) { // if cancelled throw an InterruptedIOException instead
                throw new InterruptedIOException();
            }
            throw e;
        } finally { // close & disconnect
            try {
                reader.close();
            } catch (Exception ee) {
            }
            try {
                // writer is null unless a body was sent; that exception is ignored too.
                writer.close();
            } catch (Exception ee) {
            }
            try {
                conn.disconnect();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Get your external ip adresse
     *
     * @return Your external ip
     * @throws IOException
     */
    public String getExternalIp() throws IOException {
        // Returns the response body with a newline after each line.
        return httpGet(new URL(WHATISMYIP), null);
    }

    /**
     * Cancel all requests, connections and streams.
     * A running http get or post then ends with an InterruptedIOException.
     */
    public void cancel() {
        // Set before closing, so the read that fails in the request thread is reported as
        // InterruptedIOException rather than an ordinary I/O error.
        doCancel = true;
        // Any of the three may be null or already closed. Exceptions are swallowed, so cancel
        // never throws.
        try {
            reader.close();
        } catch (Exception ee) {
        }
        try {
            writer.close();
        } catch (Exception ee) {
        }
        try {
            conn.disconnect();
        } catch (Exception ee) {
        }
    }
    
}
