/*
 * Converts a string to gzip bytes and back, so decompress(compress(s)) returns s.
 */
package evsaria.gardenassistant.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtils {

    public static byte[] compress(String str) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(str.getBytes());
        // Closing the gzip stream before toByteArray writes the gzip trailer; without it the bytes
        // are incomplete. The text is encoded with the platform default charset.
        gzos.close();
        byte[] compressed = baos.toByteArray();
        baos.close();
        return compressed;
    }

    public static String decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        GZIPInputStream gzis = new GZIPInputStream(bais, 32);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] tmp = new byte[32];
        int n;

        // Copies through a 32-byte buffer until read returns -1, then decodes with the default
        // charset to match compress.
        while ((n = gzis.read(tmp)) != -1) {
            baos.write(tmp, 0, n);
        }

        gzis.close();
        bais.close();
        return baos.toString();
    }
}
