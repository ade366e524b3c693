/*
 * Reads an asset to its end in 4 KB chunks and decodes the bytes as UTF-8; try-with-resources
 * closes the stream, and a missing asset or a read error reaches the caller as IOException.
 */
package com.cylalor.permissionguide.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataUtils {

    /**
     * The whole text of an asset file, read as UTF-8.
     */
    public static String getData(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
