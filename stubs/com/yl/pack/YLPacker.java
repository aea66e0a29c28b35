package com.yl.pack;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the maker's packer. The packed form here is plain Base64 of the UTF-8 text; the
 * maker's own packing is not rebuilt.
 */
public class YLPacker {

    public static String pack(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the text, or null when packed is null or not Base64
     */
    public static String unpack(String packed) {
        if (packed == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(packed.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
