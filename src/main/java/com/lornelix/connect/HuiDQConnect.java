/*
 * Posts caller text with a JSON content type to one fixed endpoint and returns the reply as a
 * string. It also offers a helper that runs a task after a blocking delay and one that wraps an
 * error message in a result object. sendAndRecieve is static and opens a new connection on each
 * call, so calls share no state. The other two methods are instance methods, so they need an
 * object of a subclass.
 */
package com.lornelix.connect;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import net.sf.json.JSONObject;

public abstract class HuiDQConnect {

    private static String aggregatePayUrl = "https://pay.example/hydra/api/requestHandler";



    public static String sendAndRecieve(String data, String encoding) throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException,
            KeyManagementException {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        BufferedReader recive = null;
        String reciveStr = null;
        URL postUrl = null;
        try {
            postUrl = new URL(aggregatePayUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        try {
            conn = (HttpURLConnection) postUrl.openConnection();
        } catch (IOException e) {

        }
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("charset", "UTF-8");
        // Connect and read each wait up to 60 seconds. Either timeout, raised inside the try
        // below, is rethrown as a SocketTimeoutException.
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);
        byte[] out_byte = null;
        try {
            // The caller's encoding is used to encode the request, and the same encoding decodes
            // the reply. An unknown encoding name becomes a RuntimeException.
            out_byte = data.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        try {
            out = new DataOutputStream(conn.getOutputStream());
            out.write(out_byte);
            out.flush();
            out.close();
            recive = new BufferedReader(new InputStreamReader(conn.getInputStream(), encoding));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so a multi-line reply comes back joined with no
            // separators.
            while ((line = recive.readLine()) != null) {
                sb.append(line);
            }
            reciveStr = sb.toString();
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("\ufffd\ufffd\ufffd\u7cec\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
        } catch (IOException e) {
            // Any other I/O failure returns null instead of throwing. This includes the exception
            // getInputStream raises for an error status.
            return null;
        } finally {
            // The streams are closed if opened, and the connection is always disconnected.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
            if (recive != null) {
                try {
                    recive.close();
                } catch (IOException ex) {
                }
            }
            conn.disconnect();
        }
        return reciveStr;
    }

    /**
     * Runs r on the calling thread after blocking that thread for delayMillis. If the sleep is
     * interrupted, the stack trace is printed and r still runs at once.
     */
    protected void postDelay(final Runnable r, long delayMillis) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        r.run();
    }

    /**
     * Returns {"result":{"rspcode":-1,"rspdesc":message}}. The code is always -1, whatever the
     * message.
     */
    public JSONObject returnErrMessage(String message) {
        JSONObject resultJson = new JSONObject();
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("rspcode", -1);
            contentJson.put("rspdesc", message);
            resultJson.put("result", contentJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultJson;
    }

}
