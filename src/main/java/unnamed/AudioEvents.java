/*
 * Static helpers that report audio actions in video editing to the Analytics utility: effect,
 * local and album audio picks, audio conversion, audio info lookups and the recording stages. Each
 * call passes the context reached through BaseEventLogger, with a fixed category and action.
 */
package unnamed;

import java.io.File;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.StringUtils;

public class AudioEvents extends BaseEventLogger {
    public static void logEffectAudioClick() {
        Analytics.logEvent(context, "VideoEdit", "Audio", "EffectAudio");
    }

    public static void logLocalAudioClick() {
        Analytics.logEvent(context, "VideoEdit", "Audio", "LocalAudio");
    }

    public static void logAlbumAudioClick() {
        Analytics.logEvent(context, "VideoEdit", "Audio", "AlbumAudio");
    }

    /**
     * The retry count is sent as its decimal string, so 2 becomes "2". Failure and success share
     * the ConvertAudio category and differ only in the action.
     */
    public static void logConvertFailed(int retry) {
        Analytics.logEventValue(context, "ConvertAudio", "Failed", Integer.toString(retry));
    }

    public static void logConvertSuccess(int retry) {
        Analytics.logEventValue(context, "ConvertAudio", "Success", Integer.toString(retry));
    }

    /**
     * The full path is not sent; the label is what StringUtils.substringAfterLast returns for
     * File.separator and the path.
     */
    public static void logGetAudioInfoFailed(String audioPath) {
        Analytics.logEventValue(context, "GetAudioInfo", "Failed", StringUtils.substringAfterLast(File.separator, audioPath));
    }

    public static void logGetAudioInfoSuccess(String audioPath) {
        Analytics.logEventValue(context, "GetAudioInfo", "Success", StringUtils.substringAfterLast(File.separator, audioPath));
    }

    /**
     * Unlike the other recording events, the label here is the caller's video path as given, not a
     * fixed string.
     */
    public static void logCreateRecord(String videoPath) {
        Analytics.logEvent(context, "AudioRecord", "CreateRecord", videoPath);
    }

    public static void logStartRecordSuccess() {
        Analytics.logEvent(context, "AudioRecord", "StartRecord", "StartRecordSuccess");
    }

    public static void logStartRecordFailed() {
        Analytics.logEvent(context, "AudioRecord", "StartRecord", "StartRecordFailed");
    }

    public static void logPcm2FileFailed() {
        Analytics.logEvent(context, "AudioRecord", "RecordPCM2File", "PCM2FileFailed");
    }

    public static void logStopRecordSuccess() {
        Analytics.logEvent(context, "AudioRecord", "StopRecord", "RecordSuccess");
    }

    /**
     * Failure is logged under its own action, StopRecordFailed, while success uses StopRecord.
     */
    public static void logStopRecordFailed() {
        Analytics.logEvent(context, "AudioRecord", "StopRecordFailed", "RecordFailed");
    }
}
