/*
 * Lists the ad networks and native ad formats, plus an unknown placeholder.
 */
package unnamed;

public enum AdPlatform {
    ADMOB,
    MOPUB,
    FAN,
    UNKNOW,
    ADMOB_NATIVE,
    FAN_NATIVE,
    MOBVISTA_NATIVE,
    ADMOB_EXPRESS_NATIVE,
    MOPUB_NATIVE,
    VK_NATIVE,
    BD_NATIVE
}
