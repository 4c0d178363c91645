package com.fennovio.springliliesntulips;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pass-through: the maker's encoding of asset names and files is not decoded here, so names
 * and bytes go through unchanged and the placeholder assets are stored plain (see README).
 */
public class Ncdr {

    public static String decryptName(String name) {
        return name;
    }

    public static String encryptName(String name) {
        return name;
    }

    /**
     * Reads the stream to its end into one array; an empty asset gives an empty array.
     */
    public static byte[] decodeFile(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }
}
