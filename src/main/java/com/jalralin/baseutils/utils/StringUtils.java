package com.jalralin.baseutils.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StringUtils {

    /**
     * Uppercases only the first character and lowercases the rest, so "hELLO" becomes "Hello".
     * Empty or null input gives "".
     */
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            String up_s = str.substring(0, 1);
            up_s = up_s.toUpperCase();
            String low_s = str.substring(1, str.length()).toLowerCase();
            return up_s + low_s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String toUpperCaseSafe(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            s = s.toUpperCase();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 以asbc码表中指定的字符串为分割点， 获取指定字符串最后出现的位置，并返回该位置后面的子字符串。
     *
     * @param delimiter 指定字符串。
     * @param s         待分割的字符串
     */
    public static String substringAfterLast(String delimiter, String s) {
        // Null or empty input gives "". A missing delimiter makes lastIndexOf return -1, so the
        // start index is 0 and the whole string comes back.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // The whole delimiter is skipped past the match. For example, "a::b" with "::" gives
            // "b".
            return s.substring(indexAfterLast(s, delimiter));
        } catch (Throwable e) {
            e.printStackTrace();
            return s;
        }
    }

    private static int indexAfterLast(String s, String marker) {
        int index = s.lastIndexOf(marker);
        return index == -1 ? 0 : index + marker.length();
    }

    /**
     * 与 substringBetween 相同，但返回的子字符串最多保留 length 个字符。
     *
     * @param open   指定开始字符串。
     * @param s      待分割的字符串
     * @param close  指定结束字符串。
     * @param length 最大长度。
     * @return 截取的子字符串
     */
    public static String truncateSegment(String open, String s, String close, int length) {
        // A negative length makes substring throw, and the untruncated segment is returned
        // instead.
        String substring = substringBetween(open, s, close);
        try {
            return substring.substring(0, Math.min(substring.length(), length));
        } catch (Throwable e) {
            e.printStackTrace();
            return substring;
        }
    }

    /**
     * 从open最后出现位置之后开始，到close最后出现的位置为止，返回这两个位置之间的子字符串。
     * 若close为空、不存在或位于开始位置之前，则返回开始位置之后的全部内容。
     *
     * @param open  指定开始字符串。
     * @param s     待分割的字符串
     * @param close 指定结束字符串。
     * @return 截取的子字符串 若待分割的字符串为空则输出空字符串。
     */
    public static String substringBetween(String open, String s, String close) {
        try {
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            if (TextUtils.isEmpty(close)) {
                return s.substring(indexAfterLast(s, open));
            }
            // start can never be -1, so that check always passes. A missing open
            // gives start 0.
            int start = indexAfterLast(s, open);
            int end = s.lastIndexOf(close);
            // When close is absent or lies before start, everything from start to the end is
            // returned. For example, "x/abc" with open "/" and close "." gives "abc".
            if (start != -1 && (end == -1 || start > end)) {
                return s.substring(start);
            }
            return s.substring(start, end);
        } catch (Throwable e) {
            e.printStackTrace();
            return s;
        }
    }


    public static String encodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            // ':', '/', '?', '&' and '=' are left unencoded so the scheme, path and query
            // separators survive while spaces and other characters are escaped.
            return Uri.encode(url, ":/?&=");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return url.replaceAll(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.encode(url);
    }

    public static boolean containsText(String defaultText, String containsText) {
        if (TextUtils.isEmpty(defaultText)) {
            return false;
        }
        if (TextUtils.isEmpty(containsText)) {
            return false;
        }

        return defaultText.contains(containsText);

    }

    /**
     * Only defaultText is lowercased, so containsText must already be lowercase to match. For
     * example, "Hello" does not contain "H".
     */
    public static boolean containsIgnoreCase(String defaultText, String containsText) {
        if (TextUtils.isEmpty(defaultText)) {
            return false;
        }
        if (TextUtils.isEmpty(containsText)) {
            return false;
        }
        defaultText = defaultText.toLowerCase();
        return defaultText.contains(containsText);
    }


    /**
     * 该方法处理了String因为为null值，而出现的空指针问题。
     */
    public static String toLowerCaseSafe(String text) {
        return TextUtils.isEmpty(text) ? "" : text.toLowerCase();
    }

    /**
     * 该方法忽略了,若a和b为同一字串，而出现的大写大小写不一致的问题。
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        // Null and "" both map to "", so equalsIgnoreCase(null, "") is true.
        return TextUtils.equals(toLowerCaseSafe(a), toLowerCaseSafe(b));
    }

    public static boolean endsWithAny(String[] endStrings, String text) {
        if (endStrings == null || endStrings.length <= 0) {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String endString : endStrings) {
            if (text.endsWith(endString)) {
                return true;
            }

        }
        return false;
    }

    @NonNull
    public static String getLastPathSegment(@Nullable String path) {
        return getLastPathSegmentOrDefault(path, "");
    }

    /**
     * 阅读这段代码之前，默认你已知道url的组成元素。
     * 获取指定路径字串中的最后一部分，除了分隔符：a. 既可以 /，b. 也可以 ：
     * <p>
     * 1）若能在字串中找到分隔符以及后面的字串，则直接返回，
     * <p>
     * 2）若未能在字串中找到分隔符，则返回defaultPath
     *
     * <p>
     * 该方法会辅助你完成 file:/// 路径内文件名字的获取。并且过滤了"?"号， 该符号后面的参数。
     */
    public static String getLastPathSegmentOrDefault(@Nullable String filePath, String defaultPath) {
        if (filePath == null) return defaultPath;
        int index = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf(':')) + 1;
        String lastPathSegment = null;
        // index is 0 only when neither separator is present, and then defaultPath is returned.
        if (index > 0) {
            int endIndex = filePath.lastIndexOf('?');
            // The query is dropped only when the last '?' lies after the segment start. A '?'
            // before the last '/' is ignored.
            lastPathSegment = endIndex > index ? filePath.substring(index, endIndex) : filePath.substring(index);
        }
        // A path ending in a separator gives an empty segment, so defaultPath is returned.
        return TextUtils.isEmpty(lastPathSegment) ? defaultPath : lastPathSegment;
    }
}
