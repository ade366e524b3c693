/*
 * Extracts every entry of a zip archive into a target directory, streaming through a
 * ZipInputStream and an 8 KB buffer. The canonical path of each entry must be the target directory
 * or lie inside it, or extraction stops. Any IOException, including that rejection, is printed and
 * turns into a false return. Files written before the failure stay on disk.
 */
package com.jalralin.baseutils.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * 解压文件的方法。
     * <p>
     * 该方法会把zipFile压缩包中的文件全部解压到 outDir指定的文件夹内。
     *
     * @param zipFile 要解压的文件。
     * @param outDir  要解压到的目标文件夹。
     */
    public static boolean unzip(File zipFile, File outDir) {
        FileInputStream is = null;
        BufferedInputStream bis = null;
        ZipInputStream bufstream = null;
        try {
            byte[] buffer = new byte[8192];
            is = new FileInputStream(zipFile);
            bis = new BufferedInputStream(is);
            bufstream = new ZipInputStream(bis);
            ZipEntry entry;
            // Canonical paths resolve ".." and links on both sides, so the prefix check compares
            // like with like.
            String outDirPath = outDir.getCanonicalPath();
            while ((entry = bufstream.getNextEntry()) != null) {
                File outFile = new File(outDir, entry.getName());
                // 拒绝解压到目标文件夹之外的条目
                String outPath = outFile.getCanonicalPath();
                // The separator is added so that a sibling such as /data/out2 does not count as
                // inside /data/out. An entry named "../x" resolves outside the target and is
                // rejected.
                if (!outPath.equals(outDirPath) && !outPath.startsWith(outDirPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                // A directory entry creates itself, while a file entry creates its parent
                // directory.
                File parentFile = outFile;
                if (!entry.isDirectory()) {
                    parentFile = outFile.getParentFile();
                }
                if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + parentFile.getAbsolutePath());
                }
                if (entry.isDirectory()) {
                    continue;
                }
                // An existing file at this path is overwritten.
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    int read;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so the outer loop moves on to the next entry.
                    while ((read = bufstream.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                } finally {
                    fos.close();
                }
            }
            // Reached only when every entry has been written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bufstream != null) {
                    bufstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
