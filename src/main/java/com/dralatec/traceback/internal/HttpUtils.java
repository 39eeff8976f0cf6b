/*
 * Sends JSON to a URL as a signed, optionally gzip-compressed HTTP request, or reads a URL with a
 * plain request, and wraps the result in an HttpResponse. Both entry points open an
 * HttpURLConnection, collect the text body through readResponse, then read the status code and
 * message. Either one logs any failure and returns null, which getBody turns into a null body.
 * Request methods, header names, header values, the charset and the log text all come from decode
 * at runtime.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class HttpUtils {

    /**
     * Returns null on any failure; json is changed in place because a timestamp is put into it
     * before it is serialized.
     */
    public static HttpResponse post(JSONObject json, String url) {
        HttpResponse response = null;
        HttpURLConnection connection = null;
        DataOutputStream dataOutputStream = null;

        try {

            String body = null;
            boolean compress = false;

            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();

            connection.setRequestMethod(decode('\0', 4, 95).intern());
            connection.setRequestProperty(
                    decode('\uda46', 12, 99).intern(), decode('\0', 31, 111).intern());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The 60000 ms limit applies to both connecting and reading, so a stalled server ends
            // the call after at most about a minute per phase.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            // adding updated client timestamp
            long time = TraceUtils.getCurrentTimeMillis();
            // JSONObject.put replaces any value already under this key. It must run before
            // toString so that the signed text includes the timestamp.
            json.put(decode('\0', 2, 167).intern(), time);

            // adding digital signature
            String jsonString = json.toString();
            String signature = TraceUtils.computeSignature(jsonString);
            // The body is the serialized JSON cut just before its last '}', followed by decoded
            // text, the signature and more decoded text. The signature therefore covers the JSON
            // exactly as it was before this splice.
            body = jsonString.substring(0, jsonString.lastIndexOf('}'));
            body += decode('\u0e73', 7, 169).intern();
            body += signature;
            body += decode('\u2812', 2, 176).intern();


            // An unknown charset name makes getBytes throw, and the catch block below handles it.
            byte[] dataToSend = body.getBytes(decode('\0', 5, 70).intern());

            // The threshold counts characters, not encoded bytes. A 300-character body is
            // compressed, while one of exactly 256 characters is sent as is.
            if (body.length() > 256) {
                compress = true;
            }

            if (compress) {
                connection.setRequestProperty(decode('\uc201', 16, 75).intern(), decode('\0', 4, 91).intern());
                dataToSend = HttpUtils.gzip(dataToSend);
            }

            connection.connect();

            dataOutputStream = new DataOutputStream(connection.getOutputStream());

            dataOutputStream.write(dataToSend);
            dataOutputStream.flush();
            // Closing early and then setting the field to null keeps the finally block from
            // closing the stream a second time.
            try {
                dataOutputStream.close();
            } catch (Exception e) {/*ignore*/}
            dataOutputStream = null;

            // The response body is read before the status code. For error statuses, getInputStream
            // throws inside readResponse, so the body comes back null while the code and message
            // are still read.
            String respBody = readResponse(connection);
            int respCode = connection.getResponseCode();
            String respMessage = connection.getResponseMessage();

            // the connection is only released on error responses
            if (respCode >= 400) {
                connection.disconnect();
            }

            response = new HttpResponse(respBody, respCode, respMessage);

        } catch (Exception e) {
            LogUtils.LogError(decode('\udcea', 15, 0).intern(),
                    decode('\0', 28, 15).intern() + e.getLocalizedMessage(), e);
        } finally {

            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (Exception e) {/*ignore*/}
            }
        }

        return response;
    }

    /**
     * Unlike post, this sets no timeouts and makes no explicit connect call, because
     * getInputStream inside readResponse opens the connection implicitly.
     */
    public static HttpResponse fetch(String url) {
        HttpResponse response = null;
        HttpURLConnection connection = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod(decode('\uceb4', 3, 142).intern());
            String respBody = readResponse(connection);
            int respCode = connection.getResponseCode();
            String respMessage = connection.getResponseMessage();

            // the connection is only released on error responses
            if (respCode >= 400) {
                connection.disconnect();
            }

            response = new HttpResponse(respBody, respCode, respMessage);

        } catch (Exception e) {
            LogUtils.LogError(decode('\udcea', 15, 0).intern(),
                    decode('\0', 27, 43).intern() + e.getLocalizedMessage(), e);
        }

        return response;
    }

    /**
     * Joins the body's lines with '\r' and drops the original line endings. It returns null if the
     * stream cannot be opened or read, for example on an HTTP error status.
     */
    private static String readResponse(HttpURLConnection connection) {
        String responseData = null;

        BufferedReader reader = null;
        InputStream is = null;
        StringBuffer respBuffer = new StringBuffer();
        String line;

        try {
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            while ((line = reader.readLine()) != null)
            {
                // A separator goes only between lines, so the lines "a" and "b" become "a\rb" with
                // no trailing '\r'.
                if (respBuffer.length() > 0) {
                    respBuffer.append('\r');
                }
                respBuffer.append(line);
            }

            responseData = respBuffer.toString();

        } catch (Exception e) {
            LogUtils.LogError(decode('\udcea', 15, 0).intern(), decode('\0', 22, 145).intern(), e);
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {/*ignore*/}
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {/*ignore*/}
            }
        }

        return responseData;
    }

    /**
     * Any I/O failure is rethrown as a RuntimeException, which the catch block in post then logs.
     */
    private static byte [] gzip(byte[] data) {

        GZIPOutputStream gzipOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

            gzipOutputStream.write(data);
            gzipOutputStream.flush();
            // Closing writes the gzip trailer, so it must happen before toByteArray. Otherwise the
            // returned bytes would be truncated.
            gzipOutputStream.close();
            gzipOutputStream = null;

            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (Exception e) {/*ignore*/}
            }
        }
    }

    // Util methods
    public static String getBody(HttpResponse response) {
        // Lets callers pass the null that post or fetch return on failure without checking it
        // first.
        return (response == null) ? null : response.getBody();
    }

    private static final int TIMEOUT = 60000;
    private static char[] decodeTable = {};
    private static long decodeSalt = -110134524543969897L;
    private static int flowCounterEven = 0;
    private static int flowCounterOdd = 1;

    // Decodes a string by XOR-ing a slice of the table with a position-dependent key
    private static String decode(char key, int length, int offset) {
      // The counters written here are static and shared by every call.
      char[] chars = new char[length]; int counter = flowCounterOdd + 125; flowCounterEven = counter % 128; int parity=(counter%2); int index = 0; 
      while (index < length) {
        // For index 0 the salt term is zero, so the first character is just the table entry XOR
        // key. The cast to char keeps only the low 16 bits of the long product.
        chars[index] = (char)(decodeTable[offset + index] ^ (index * decodeSalt) ^ key); index++;
        counter = flowCounterEven + 77; flowCounterOdd = counter % 128; parity = counter % 2;
      }
      return new String(chars);
    }
}
