/*
 * Builds the hub's query signature and does plain GETs. openStream opens a connection with the
 * manager's timeout and returns the body stream, which the caller must close. readString drains
 * such a stream into one UTF-8 string.
 */
package cn.belrotor.launcher2.apphub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HTTP GETs to the hub server and the signature of its queries.
 */
class HttpHelper {
    /** The query signature: MD5 (hex) of the package name and the seed. */
    static String computeSecretKey(String packName, String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((packName + seed).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so 10 gives "0a" and the 16 MD5
            // bytes give 32 characters. If MD5 or UTF-8 is unavailable, the result is "0".
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "0";
        }
    }

    static InputStream openStream(String url, String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(query == null ? url : url + "?" + query).openConnection();
        c.setConnectTimeout(AppHubManager.requestTimeout);
        c.setReadTimeout(AppHubManager.requestTimeout);
        return c.getInputStream();
    }

    static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded only after all reads, so a character split across two reads stays
        // whole.
        return out.toString("UTF-8");
    }
}
