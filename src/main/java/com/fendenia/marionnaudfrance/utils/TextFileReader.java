/*
 * Reads a text asset as UTF-8 into one string through the singleton INSTANCE.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class TextFileReader {
    public static final TextFileReader INSTANCE = new TextFileReader();

    private TextFileReader() {
    }

    public final String readAsset(Context context, String fileName) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            for (String line : kotlin.io.TextStreamsKt.readLines(reader)) {
                // Lines are joined with no separator, so a and b on two lines give ab.
                text.append(line);
            }
        } catch (IOException e) {
            // On an open or read failure, the stack trace is printed and the text gathered so far
            // is returned, which may be empty.
            e.printStackTrace();
        } finally {
            // The reader is closed whether or not reading failed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String sb = text.toString();
        return sb;
    }
}
