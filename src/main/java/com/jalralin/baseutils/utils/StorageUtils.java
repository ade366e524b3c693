/*
 * Queries storage through StatFs. Three helpers read total blocks, available blocks and block
 * size, choosing the long getters on API 18 and up with the int getters as fallback, and the other
 * methods multiply them into bytes or megabytes for a given folder, the data partition or external
 * storage. The megabyte readers return 100 on any failure or non-positive result. It also checks
 * the external storage state and copies an asset into a file.
 */
package com.jalralin.baseutils.utils;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {
    /**
     * If reading the state throws, storage is reported as mounted.
     */
    public static boolean isExternalStorageMounted() {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The long getters exist only from API 18; below that the int getters are used, and if the
     * long getter throws anyway the int one is tried. The NewApi lint warning is suppressed
     * because of this manual check.
     */
    @SuppressLint("NewApi")
    public static long getTotalBlocks(StatFs statFs) {
        long totalBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = statFs.getBlockCount();
        } else {
            try {
                totalBlocks = statFs.getBlockCountLong();
            } catch (Throwable e) {
                e.printStackTrace();
                totalBlocks = statFs.getBlockCount();
            }
        }
        return totalBlocks;
    }

    @SuppressLint("NewApi")
    public static long getAvailableBlocks(StatFs statFs) {
        long blockSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getAvailableBlocks();
        } else {
            try {
                blockSize = statFs.getAvailableBlocksLong();
            } catch (Throwable e) {
                e.printStackTrace();
                blockSize = statFs.getAvailableBlocks();
            }
        }

        return blockSize;
    }

    @SuppressLint("NewApi")
    public static long getBlockSize(StatFs statFs) {
        long blockSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
        } else {
            try {
                blockSize = statFs.getBlockSizeLong();
            } catch (Throwable e) {
                e.printStackTrace();
                blockSize = statFs.getBlockSize();
            }
        }
        return blockSize;
    }

    /**
     * Returns free bytes under the folder; a missing folder or a path StatFs rejects gives 0, each
     * logged through ReportUtils.
     */
    public static long getAvailableSpace(String save) {
        if (!FileUtils.exists(save)) {
            ReportUtils.appendLog("SaveFolderDoesNotExist:" + save);
            return 0;
        }
        long result = 0;
        try {
            StatFs statFs = new StatFs(save);
            long totalBlocks = getAvailableBlocks(statFs);
            long blockSize = getBlockSize(statFs);
            // The product is long: 4096-byte blocks × 1,000,000 free gives 4,096,000,000 bytes.
            result = blockSize * totalBlocks;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ReportUtils.appendLog("FailedToGetAvailableSpaceExist:" + save);
        }

        return result;
    }

    /**
     * The second argument is compared directly with free whole megabytes, so 500 MB free against
     * 600 gives false; truncation counts 1,048,575 bytes as 0 MB.
     */
    public static boolean hasEnoughSpace(String savePath, long mDurationInSecond) {
        long availSpace = getAvailableSpace(savePath);
        long requiredSpace = mDurationInSecond;

        long result = availSpace / 1024 / 1024;
        return result >= requiredSpace;
    }

    public static float getDataAvailableMb() {
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs dataStatFs = new StatFs(dataDir.getPath());
            long blockSize = getBlockSize(dataStatFs);
            long blockCount = getAvailableBlocks(dataStatFs);
            // The byte product and first division stay in long, the last is float: 262,144 blocks
            // of 4096 bytes give 1,073,741,824, then 1,048,576, then 1024.0 MB.
            float result = blockCount * blockSize / 1024L / 1024f;
            // A non-positive result, like any caught exception or error, becomes 100, so callers
            // cannot tell a real 100 MB from a failure.
            return result > 0 ? result : 100;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
            return 100;
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        } catch (Error error) {
            error.printStackTrace();
            return 100;
        }
    }

    /**
     * Same computation with the total rather than available blocks of the data partition.
     */
    public static float getDataTotalMb() {
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs dataStatFs = new StatFs(dataDir.getPath());
            long blockSize = getBlockSize(dataStatFs);
            long blockCount = getTotalBlocks(dataStatFs);
            float result = blockCount * blockSize / 1024L / 1024f;
            return result > 0 ? result : 100;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
            return 100;
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        } catch (Error error) {
            error.printStackTrace();
            return 100;
        }
    }

    /**
     * Free megabytes of the external storage directory, with the same fallback of 100.
     */
    public static float getExternalAvailableMb() {
        try {
            File dataDir = Environment.getExternalStorageDirectory();
            StatFs dataStatFs = new StatFs(dataDir.getPath());
            long blockSize = getBlockSize(dataStatFs);
            long blockCount = getAvailableBlocks(dataStatFs);
            float result = blockCount * blockSize / 1024L / 1024f;
            return result > 0 ? result : 100;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
            return 100;
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        } catch (Error error) {
            error.printStackTrace();
            return 100;
        }
    }

    /**
     * Total megabytes of the external storage directory, with the same fallback of 100.
     */
    public static float getExternalTotalMb() {
        try {
            File dataDir = Environment.getExternalStorageDirectory();
            StatFs dataStatFs = new StatFs(dataDir.getPath());
            long blockSize = getBlockSize(dataStatFs);
            long blockCount = getTotalBlocks(dataStatFs);
            float result = blockCount * blockSize / 1024L / 1024f;
            return result > 0 ? result : 100;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
            return 100;
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        } catch (Error error) {
            error.printStackTrace();
            return 100;
        }
    }

    /**
     * Copies an asset into targetFile in 2048-byte chunks, creating it if needed and overwriting
     * an existing one; errors are only printed, so a failed copy can leave an empty or partial
     * file without the caller knowing.
     */
    public static void copyAsset(AssetManager assetManager, File targetFile, String fileName) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(fileName);
            // createNewFile returns false for an existing file; the check below decides whether
            // the target is usable either way.
            targetFile.createNewFile();
            if (!targetFile.isFile() || !targetFile.canWrite()) {
                // Jumps to the catch so a directory or read-only target is rejected before any
                // output stream opens.
                throw new IOException();
            }
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
