/*
 * Looks up the device's encoders that support a given MIME type without blocking the calling
 * thread. queryCodecsAsync starts a new CodecQueryTask. The task's background step calls
 * onQueryStarted and then findCodecsForType. Its post-execute step hands the result to
 * onQueryFinished: an array of matches, or null on failure.
 */
package com.welrolin.screenrecorder.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class CodecQuery {
    static SparseArray<String> profileNames = new SparseArray<String>();
    static SparseArray<String> levelNames = new SparseArray<String>();
    static SparseArray<String> colorFormatNames = new SparseArray<String>();
    static SparseArray<String> codecNames = new SparseArray<String>();

    public interface CodecQueryCallback {
        public void onQueryStarted();
        public void onQueryFinished(MediaCodecInfo[] infos);
    }

    public static void queryCodecsAsync(String format, CodecQueryCallback callback) {
        new CodecQueryTask(callback).execute(format);
    }

    /**
     * Keeps only encoders. A codec is added when getCapabilitiesForType returns non-null, and one
     * that throws IllegalArgumentException for the type is passed over. With no match the result
     * is an empty array, not null.
     */
    static MediaCodecInfo[] findCodecsForType(String mimeType) {
        MediaCodecList ml = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> codecs = new ArrayList<MediaCodecInfo>();
        for (MediaCodecInfo info : ml.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }

            try {
                if (null != info.getCapabilitiesForType(mimeType)) {
                    codecs.add(info);
                }
            } catch (IllegalArgumentException e) {
                // mime type not supported by this codec
            }
        }
        return codecs.toArray(new MediaCodecInfo[codecs.size()]);
    }

    static final class CodecQueryTask extends AsyncTask<String, Void, MediaCodecInfo[]> {
        private CodecQueryCallback callback;

        CodecQueryTask(CodecQueryCallback callback) {
            this.callback = callback;
        }

        @Override
        protected MediaCodecInfo[] doInBackground(String... args) {
            // Runs on the background thread, so this callback must not touch views.
            callback.onQueryStarted();
            try {
                return findCodecsForType(args[0]);
            }catch(Exception e){
                e.printStackTrace();
                // Any exception ends as null, so onQueryFinished must handle null as well as an
                // empty array.
                return null;
            }
        }

        @Override
        protected void onPostExecute(MediaCodecInfo[] infos) {
            // AsyncTask runs this on the UI thread.
            callback.onQueryFinished(infos);
        }
    }
}
