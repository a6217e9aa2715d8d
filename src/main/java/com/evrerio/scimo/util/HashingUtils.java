package com.evrerio.scimo.util;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

public class HashingUtils {

    /**
     * Convert the provided string to an MD5 hash.
     * @param str the string to convert to a hash
     * @return the MD5-hashed input
     */
    public static String toMd5(String str) {
        // A null input gives null instead of throwing.
        if (str == null) {
            return null;
        }

        // The result is lowercase hex, 32 characters long.
        return Hashing.md5().hashString(str, Charsets.UTF_8).toString();
    }
}
