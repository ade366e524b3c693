/*
 * Reads package metadata from PackageManager: a version string for the package named
 * com.android.vending, and a hex digest of this app's signing certificates. getAppSignatureHash
 * fetches the signatures through getPackageSignatures and passes the first one to digestSignature,
 * which hashes its bytes and renders them as uppercase hex. Failures come back as sentinel values
 * ("", "empty", "error!" or null) instead of exceptions.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Designed For App Signature Hash
 * 用于获取app的签名hash值
 */
public class AppSignatureUtils {

    /**
     * 获取市场的版本名称和版本号
     *
     */
    public static String getVendingVersionInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package record, which is enough for versionName and
            // versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return String.format(Locale.ENGLISH, "versionName: %s, versionCode: %d", packageInfo.versionName, packageInfo.versionCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the package is not installed or the lookup throws, so callers get an empty
        // string instead of an exception.
        return "";
    }

    /**
     * 获取应用程序签名的的SHA1值
     *
     */
    public static String getAppSignatureHash(Context context, String targetHashType) {
        Signature[] packageSignatures = getPackageSignatures(context, context.getPackageName());
        if (packageSignatures == null) {
            return "empty";
        }
        String resultHash = "empty";
        // Only the first signature is hashed, and only when the type is exactly "SHA1"; any other
        // type leaves the result at "empty".
        for (Signature signat : packageSignatures) {
            if ("SHA1".equals(targetHashType)) {
                resultHash = digestSignature(signat, "SHA1");
                break;
            }
        }
        return resultHash;
    }


    /**
     * 获取签名数组属性类
     *
     * @param context     上下文
     * @param pPackageNme 包名
     * @return Signature
     */
    public static Signature[] getPackageSignatures(Context context, String pPackageNme) {
        Signature[] signatures = null;
        try {
            // GET_SIGNATURES is needed, otherwise packageInfo.signatures is not filled in.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pPackageNme, PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null) {
                return null;
            }
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name leaves signatures null, which callers treat as "no
            // signatures".
            e.printStackTrace();
        }
        return signatures;
    }

    /**
     * 得到签名按指定算法计算的hash值
     *
     */
    public static String digestSignature(Signature sign, String hashName) {
        if (sign == null)
            return "error!";
        byte[] signature = sign.toByteArray();
        if (signature == null)
            return "error!";
        String resultString = "error!";
        try {
            // An unknown algorithm name makes getInstance throw; the catch below then returns
            // "error!".
            MessageDigest md = MessageDigest.getInstance(hashName);
            if (md == null)
                return "error!";
            byte[] digestArray = md.digest(signature);
            if (digestArray == null) {
                return "error!";
            }
            StringBuilder strBuilder = new StringBuilder();
            String temp = null;
            for (byte aDigestArray : digestArray) {
                // Masking with 0xFF stops sign extension, so the byte -1 gives "ff" instead of
                // "ffffffff". The byte 0x0A gives "a", which is padded to "0A".
                temp = Integer.toHexString(((int) aDigestArray) & 0xFF);
                if (temp.length() < 2) {
                    strBuilder.append(0);
                }
                strBuilder.append(temp.toUpperCase());
            }
            resultString = strBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resultString;
    }

}
