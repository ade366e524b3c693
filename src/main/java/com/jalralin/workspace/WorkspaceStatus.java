/*
 * Maps integer workspace result codes to text labels that end with the code itself. The codes fall
 * into ranges: the -2000s for shared profile loading, the -1000s for image workspaces, -1 to -6
 * for video workspaces, 1 for success and -9999 for unknown.
 */
package com.jalralin.workspace;

public class WorkspaceStatus {

    /**
     * Returns a fixed label for each listed code. For example, ImageProjectProfile reports -1003
     * and VideoProjectProfile reports -3 when profile JSON fails to parse.
     */
    public static String getMessage(int code) {
        String msg = null;
        switch (code) {
            case -9999:
                msg = "WS_UNKNOWN_-9999";
                break;
            case -2000:
                msg = "WS_NO_JSON_CONFIG_-2000";
                break;
            case -2001:
                msg = "WS_OPEN_PROFILE_FAILED_-2001";
                break;

            // Image
            case -1000:
                msg = "WS_NO_CONTAINER_CONFIG_-1000";
                break;
            case -1001:
                msg = "WS_NO_IMAGE_CONFIG-1001";
                break;
            case -1002:
                msg = "WS_ALL_ORIGINAL_IMAGE_FILE_NOT_FOUND_-1002";
                break;
            case -1003:
                msg = "WS_IMAGE_PROFILE_FROM_JSON_OCCUR_EXCEPTION_-1003";
                break;
            case -1004:
                msg = "WS_CREATE_IMAGE_PROFILE_OCCUR_EXCEPTION_-1004";
                break;
            case -1005:
                msg = "WS_CREATE_IMAGE_WORKSPACE_OCCUR_EXCEPTION_-1005";
                break;
            case -1006:
                msg = "WS_OPEN_IMAGE_WORKSPACE_OCCUR_EXCEPTION_-1006";
                break;

            // Video
            case -1:
                msg = "WS_NO_MEDIA_CLIP_CONFIG_-1";
                break;
            case -2:
                msg = "WS_ALL_ORIGINAL_VIDEO_FILE_NOT_FOUND_-2";
                break;
            case -3:
                msg = "WS_PROFILE_FROM_JSON_OCCUR_EXCEPTION_-3";
                break;
            case -4:
                msg = "WS_CREATE_VIDEO_PROFILE_OCCUR_EXCEPTION_-4";
                break;
            case -5:
                msg = "WS_CREATE_VIDEO_WORKSPACE_OCCUR_EXCEPTION_-5";
                break;
            case -6:
                msg = "WS_OPEN_VIDEO_WORKSPACE_OCCUR_EXCEPTION_-6";
                break;

            // 1 is the only code mapped to a success label.
            case 1:
                msg = "WS_OK_1";
                break;
            // Any unlisted code, including 0 and other positives, gets a generic label built from
            // the number, so getMessage(-7) returns "ERROR_-7".
            default:
                msg = "ERROR_" + code;
        }
        return msg;
    }
}
