package com.zentetix.v2.utils;

public final class Md5Encoder {

    private Md5Encoder() {
    }

    /** The lower-case hex MD5 of the text. */
    public static String encode(String text) {
        return StringsUtils.MD5(text);
    }
}
