/*
 * Turns strings and byte arrays into GZIP data and back. The string variants also wrap the
 * compressed bytes in Base64 text. compressString gets the text's bytes through compress, deflates
 * them in compressBytes, then encodes. decompressString decodes the Base64 first and inflates
 * through decompress. Every method creates its own streams, so calls share no state.
 */
package ru.valvonex.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ru.valvonex.framework.billing.Base64;
import ru.valvonex.framework.billing.Base64DecoderException;

public class GZIPUtils {

    /**
     * Size of the chunk read from the GZIP stream on each loop pass; larger inputs just take more
     * passes.
     */
    static final int BUFFER_SIZE = 4096;

    public static String compressString(String stringToCompress) throws IOException {
        return Base64.encode(compress(stringToCompress));
    }

    public static String decompressString(String stringToDecompress)
            throws Base64DecoderException, IOException {
        byte[] bytesToDecompress = Base64.decode(stringToDecompress);
        return decompress(bytesToDecompress);
    }

    private static byte[] compress(String stringToCompress) throws IOException {
        // Uses the platform default charset, the same one bos.toString() uses in decompress, so a
        // round trip matches only when both ends share that default.
        byte[] bytesToCompress = stringToCompress.getBytes();
        return compressBytes(bytesToCompress);
    }

    public static byte[] compressBytes(byte[] bytesToCompress) throws IOException {
        // The input length is only a starting capacity; the buffer grows if the compressed form
        // turns out larger.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(bytesToCompress.length);
        try {
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
            try {
                gzipOutputStream.write(bytesToCompress);
            } finally {
                try {
                    // Closing finishes the deflater and writes the GZIP trailer into bos, so it
                    // has to happen before toByteArray or the returned bytes would be cut short. A
                    // failure here is caught and handed to L.e instead of propagating.
                    gzipOutputStream.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
            return bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e){
                L.e(e);
            }
        }

    }

    public static byte[] decompressBytes(byte[] bytesToDecompress) throws IOException{
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(bytesToDecompress.length);
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytesToDecompress);
            GZIPInputStream gzipInputStream = null;
            try {
                // The constructor reads the GZIP header, so input that is not GZIP throws
                // IOException before gzipInputStream is assigned, and the finally then closes only
                // bais.
                gzipInputStream = new GZIPInputStream(bais);
                byte[] buf = new byte[BUFFER_SIZE];
                int count;
                while ((count = gzipInputStream.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                }
                gzipInputStream.close();
            } finally {
                bais.close();
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }
            }
            return bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e){
                L.e(e);
            }
        }
    }

    private static String decompress(byte[] bytesToDecompress) throws IOException {
        // collect all bytes first so multi-byte characters are not split between chunks
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        ByteArrayInputStream bais = new ByteArrayInputStream(bytesToDecompress);
        GZIPInputStream gzipInputStream = null;
        try {
            gzipInputStream = new GZIPInputStream(bais);
            byte[] buf = new byte[BUFFER_SIZE];
            int count;
            while ((count = gzipInputStream.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }
            gzipInputStream.close();
        } finally {
            bais.close();
            if (gzipInputStream != null) {
                gzipInputStream.close();
            }
        }

        return bos.toString();
    }
}
