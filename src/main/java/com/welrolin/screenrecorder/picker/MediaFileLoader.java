/*
 * Collects screen recordings (type 1) or captured images from the configured capture directories
 * and groups them into folders for a picker. loadAsync starts a background thread that runs
 * scanMediaFiles and then buildFolders, and passes the list to a ResultDispatcher, which forwards
 * it to the caller's callback. Scanning builds one MediaFileInfo per matching file, applies state
 * from the recorder database records, reads video metadata with one shared MediaMetadataRetriever,
 * attaches an export-size estimate to large videos and sorts everything newest first. buildFolders
 * then groups the files by parent directory behind a recent entry that holds every file.
 */
package com.welrolin.screenrecorder.picker;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.instashot.xrec.VideoSaveHelper;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.EditCache;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.widget.ResolutionOptions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FontItem;
import unnamed.ImageRecord;
import unnamed.NamedItem;
import unnamed.RecordCreatedEvent;
import unnamed.RecordPathUtils;
import unnamed.SaveVideoUtils;
import unnamed.XRecorderDbHelper;

public class MediaFileLoader
{
    private static final String[] MEDIA_PROJECTION_FULL = { "_data", "width", "height", "duration"};
    private static final String[] MEDIA_PROJECTION_SIZE = { "_data", "width", "height"};
    private static final String[] MEDIA_PROJECTION_DURATION = { "_data", "duration"};

    /**
     * Swaps the arguments so the sort runs by modification time in descending order, newest first.
     */
    private static final Comparator<MediaFileInfo> DATE_DESC_COMPARATOR = new Comparator<MediaFileInfo>()
    {
        @Override
        public int compare(MediaFileInfo lhs, MediaFileInfo rhs)
        {
            return MiscUtils.compareLongs(rhs.getDateModified(), lhs.getDateModified());
        }
    };


    /**
     * Each call starts its own thread with no cancellation; the dispatcher holds the callback
     * weakly, so a callback that has already been collected receives nothing.
     */
    public static void loadAsync(final Context context, final int type, final ResultCallback listener)
    {
        final ResultDispatcher dispatcher = new ResultDispatcher(listener);

        new Thread()
        {
            public void run()
            {
                ArrayList<MediaFileInfo> files = scanMediaFiles(context, type);
                List<MediaFolder> list = buildFolders(files, type);
                dispatcher.onFilesLoaded(list);
            }
        }.start();
    }

    private static ArrayList<MediaFileInfo> scanMediaFiles(Context context, final int type)
    {
        ArrayList<MediaFileInfo> allfiles = new ArrayList<MediaFileInfo>();

        List<File> dirs = new ArrayList<File>();
        // Only type 1 is treated as video; every other value scans the image directories.
        boolean isVideo = type == 1;

        // Split-video records matter only for videos, where they hide or position entries.
        List<FontItem> positionItems = new ArrayList<FontItem>();
        if(isVideo)
        {
            positionItems.addAll(XRecorderDbHelper.getInstance().getAllSplitVideos());
        }

        List<NamedItem> list = XRecorderDbHelper.getInstance().getNewItems(isVideo);
        // One timestamp for the whole scan, so every record is aged against the same moment.
        long now = System.currentTimeMillis();
        // Reused for every video file and released in the finally block, even when the scan fails
        // partway.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (isVideo)
        {
            List<String> savePaths = StorageUtils.getScreenCaptureDirs();
            if (savePaths != null)
            {
                for (int i = 0; i < savePaths.size(); i++)
                {
                    dirs.add(new File(savePaths.get(i)));
                }
            }
        }
        else
        {
            List<String> savePaths = StorageUtils.getImageCaptureDirs();
            if (savePaths != null)
            {
                for (int i = 0; i < savePaths.size(); i++)
                {
                    dirs.add(new File(savePaths.get(i)));
                }
            }
        }

        try
        {
            for (int i = 0; i < dirs.size(); i++)
            {
                if (!dirs.get(i).exists()) continue;

                final boolean isV = isVideo;
                File[] files = dirs.get(i).listFiles
                (
                        new FileFilter()
                        {
                            @Override
                            public boolean accept(File file)
                            {
                                // Videos must be container files whose full path differs from the
                                // app's save directory; images only need an image file name.
                                return file != null && file.isFile() && ((isV && MediaFileUtils.isContainerFile(file.getName()) && !file.toString().equals(ScreenRecorderApp.getInstance().getSaveDirectory())
                                        || (!isV && MediaFileUtils.isImageFile(file.getName()))));
                            }
                        }
                );

                // listFiles returns null when the directory cannot be read, so a null result and
                // an empty one both move on to the next directory.
                if (files != null && files.length > 0)
                {
                    for (File f : files)
                    {
                        MediaFileInfo info = new MediaFileInfo();
                        info.setDateModified(f.lastModified());
                        info.setPath(f.toString());
                        info.size = f.length();
                        info.setType(type);

                        // Every file starts selectable and visible; the record checks below may
                        // clear or set these.
                        boolean read = true;
                        info.setSelectable(read);
                        info.setHidden(false);
                        if (isVideo)
                        {
                            // Record state is applied before split state, so a file can end up
                            // both unselectable and hidden.
                            applyVideoRecordState(list, info, now);
                            applySplitVideoState(positionItems, info);
                        }
                        else
                        {
                            applyImageRecordState(list, info, now);
                        }



                        if(type == 1)
                        {
                            boolean shouldAdd = true;
                            try
                            {
                                // A throw from setDataSource or from a number parse is logged and
                                // leaves the file without metadata; like a zero duration, it falls
                                // through to the existence check below.
                                retriever.setDataSource(f.getPath());
                                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                                // Empty or missing values become 0; for example, no duration key
                                // gives video_length 0, and the file is not added here.
                                long video_length = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);

                                int video_width = TextUtils.isEmpty(w) ? 0 : Integer.parseInt(w);
                                int video_height = TextUtils.isEmpty(h) ? 0 : Integer.parseInt(h);
                                info.setMetadata(new MetadataInfo(video_width, video_height, video_length));
                                shouldAdd = video_length > 0;

                                if (shouldAdd)
                                {
                                    // When the edit cache holds the resolved record path, that
                                    // path is handed to MediaFileUtils.scanMediaFile before the
                                    // entry is added.
                                    String path = RecordPathUtils.getRecordPath(f.toString());
                                    if (EditCache.isCached(path))
                                        MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), path);

                                    String tag = buildEstimateTag(context, info);
                                    info.setTag(tag);
                                    allfiles.add(info);
                                    // continue skips the fallback block, so a video with metadata
                                    // is added exactly once.
                                    continue;
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Videos without usable metadata are only listed if their resolved file exists
                        if(type == 1)
                        {
                            // Entries added this way carry no tag and are marked selected.
                            if(new File(RecordPathUtils.getRecordPath(f.getPath())).exists())
                            {
                                info.setSelected(true);
                                allfiles.add(info);
                            }
                        }
                        else
                        {
                            allfiles.add(info);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // An exception outside the per-file try stops the remaining directories, but the files
            // collected so far are still returned.
            e.printStackTrace();
        }
        finally
        {
            // Sorting in finally orders partial results as well as complete ones.
            Collections.sort(allfiles, DATE_DESC_COMPARATOR);
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        return allfiles;
    }

    /**
     * Multiplies the bitrate by the squared width-to-height ratio and by 4/5, with a floor of 1;
     * with equal sides, as buildEstimateTag passes them, 4000 becomes 3200.
     */
    private static int computeTargetBitrate(int width, int height, int bitrate)
    {
        float hwScale = (float) width / height;
        bitrate = (int) (bitrate * (hwScale * hwScale) * 4.0F / 5.0F);
        if (bitrate < 1) bitrate = 1;

        return bitrate;
    }

    // Estimates the size of the exported file for videos larger than 100 MB
    private static String buildEstimateTag(Context context, final MediaFileInfo info)
    {
        // 100f * 1024 * 1024 is 104,857,600 bytes; files of that size or smaller get an empty tag.
        if (info.size <= 100f * 1024 * 1024)
            return "";

        MetadataInfo metadata = info.getMetadata();
        final int width = metadata.getWidth();
        final int height = metadata.getHeight();
        int minWH = Math.min(width, height);
        // Sources whose shorter side is under 240 pixels also get no estimate.
        if (minWH < 240)
            return "";


        // A value above 1 means landscape; the ratio rebuilds the longer side from the capped
        // shorter side below.
        float ratio = (float)width / height;

        // Duration in seconds, from the millisecond value in the metadata.
        float totalDuration = info.getDuration() / 1000.0f;
        long inputSize = info.size;

        // The shorter side, capped at the largest dimension SaveVideoUtils reports as supported.
        int targetWH = Math.min(minWH, SaveVideoUtils.getMaxSupportedDimension());

        // Passes a width and height with the shorter side at targetWH; for 1920x1080 with a cap of
        // at least 1080, a ratio of 1.7778 gives 1920 by 1080.
        int initialBitrate = VideoSaveHelper.calculateBitrate(ratio > 1.0f ? Math.round(targetWH * ratio) : targetWH,
                ratio > 1.0f ? targetWH : Math.round(targetWH / ratio));
        // Average input bitrate: bytes over seconds, divided by 1000 and multiplied by 8, minus
        // 128. For example, 209,715,200 bytes over 100 s gives 16,777 minus 128, so 16,649. Clips
        // under one second multiply by the duration instead of dividing by it.
        int inputBitrate = totalDuration < 1 ? (int) (inputSize * totalDuration / 1000f * 8 - 128) : (int) (inputSize / totalDuration / 1000f * 8 - 128);
        // Uses twice the helper's bitrate unless the input rate is lower; a negative input rate
        // counts as 128.
        initialBitrate = Math.min(initialBitrate * 2, inputBitrate < 0 ? 128 : inputBitrate);


        boolean found = false;
        int finalScale = targetWH;
        int[] array = ResolutionOptions.resolutionValues;
        // Takes the first entry in resolutionValues below targetWH, or equal to it when the source was
        // capped; 240 if none matches.
        for (int j = 0; j < array.length; j++)
        {
            int size = array[j];
            if (targetWH > size || targetWH == size && minWH > targetWH)
            {
                finalScale = size;
                found = true;
                break;
            }
        }
        if (!found)
            finalScale = 240;

        // Equal sides make the ratio factor 1, so this is 4/5 of initialBitrate.
        int bitrate = computeTargetBitrate(targetWH, targetWH, initialBitrate);
        if (bitrate == -1)
            return "";

        // Fraction of targetWH kept after picking finalScale; 1080 scaled to 720 gives 0.6667,
        // which the next line squares to 0.4444.
        float bitrateScale = (float)Math.min(targetWH, finalScale)/(float)targetWH;
        // Seconds times 1000, times the scaled bitrate plus 128, over 8; 100 s at bitrate 3200
        // with scale 0.6667 gives 100,000 × 1,550.2 / 8, about 19.4 million, which is then
        // formatted as a file size.
        long exportSize = (long) (totalDuration * 1000.0f * (bitrate * (bitrateScale * bitrateScale) + 128.0f) / 8.0f);
        return MiscUtils.formatFileSize(exportSize);
    }

    /**
     * Compares every split record against the file's base name. A label that contains the name
     * hides the file, so base "rec" is hidden by label "rec_1". An equal label sets position from
     * the record's size and orientation from the number of split videos under the record's name.
     * The loop does not stop at a match, so a later equal label overwrites earlier values.
     */
    private static void applySplitVideoState(List<FontItem> list, MediaFileInfo info)
    {
        String name = FileUtils.getFileNameWithoutExtension(info.getName());
        for(int i = 0; i < list.size(); i++)
        {
            FontItem item = list.get(i);
            if(item.getLabel().contains(name))
            {
                info.setHidden(true);
            }
            if(item.getLabel().equals(name))
            {
                info.setPosition(item.getSize());
                info.setOrientation(XRecorderDbHelper.getInstance().getSplitVideosByParent(item.getName()).size());
            }
        }
    }

    /**
     * Finds the first record named like the file's base name and stops there. An unwatched record
     * younger than 24 hours (86,400,000 ms) makes the file unselectable; a watched record or an
     * older one is deleted from the database. A reserve time that does not parse counts as 0, so
     * the record is treated as old and deleted.
     */
    private static void applyVideoRecordState(List<NamedItem> list, MediaFileInfo info, long now)
    {
        if(list != null)
        {
            for(int i = 0; i < list.size(); i++)
            {
                RecordCreatedEvent event = (RecordCreatedEvent) list.get(i);
                if(event.getName().equals(FileUtils.getFileNameWithoutExtension(info.getName())))
                {
                    boolean read = event.getHaveWatched() == 1;
                    if(!read)
                    {
                        long timestamp;
                        try
                        {
                            timestamp = Long.parseLong(event.getReserveTime());
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            timestamp = 0L;
                        }

                        if(now - timestamp < (24l * 60l * 60l * 1000l))
                        {
                            info.setSelectable(false);
                        }
                        else
                        {
                            XRecorderDbHelper.getInstance().delete(event);
                        }
                    }
                    else
                    {
                        XRecorderDbHelper.getInstance().delete(event);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Same rule as applyVideoRecordState, applied to image records: a match unwatched for under a
     * day blocks selection, and any other match is deleted.
     */
    private static void applyImageRecordState(List<NamedItem> list, MediaFileInfo info, long now)
    {
        if(list != null)
        {
            for(int i = 0; i < list.size(); i++)
            {
                ImageRecord event = (ImageRecord) list.get(i);
                if(event.getName().equals(FileUtils.getFileNameWithoutExtension(info.getName())))
                {
                    boolean read = event.getHaveWatched() == 1;
                    if(!read)
                    {
                        long timestamp;
                        try
                        {
                            timestamp = Long.parseLong(event.getReserveTime());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            timestamp = 0L;
                        }

                        if(now - timestamp < (24l * 60l * 60l * 1000l))
                        {
                            info.setSelectable(false);
                        }
                        else
                        {
                            XRecorderDbHelper.getInstance().delete(event);
                        }
                    }
                    else
                    {
                        XRecorderDbHelper.getInstance().delete(event);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Returns the recent entry, which holds the whole sorted list, followed by one folder per
     * parent directory. A null list yields only the recent entry, but an empty list yields an
     * empty result with no recent entry.
     */
    @NonNull
    private static List<MediaFolder> buildFolders(ArrayList<MediaFileInfo> paths, int type)
    {
        MediaFolder all = new MediaFolder();
        all.name = ScreenRecorderApp.getAppContext().getString(R.string.recent_added);
        all.files = paths;
        if (paths == null)
        {
            return Collections.singletonList(all);
        }

        HashMap<String, List<MediaFileInfo>> folderMap = new HashMap<>();
        // Files are appended in the incoming newest-first order, so each folder keeps that order.
        for (MediaFileInfo file : paths)
        {
            String dir = FileUtils.getParentPath(file.getPath());
            List<MediaFileInfo> folderFiles = folderMap.get(dir);
            if (folderFiles == null)
            {
                folderFiles = new ArrayList<>();
                folderMap.put(dir, folderFiles);
            }
            folderFiles.add(file);
        }

        if (folderMap.isEmpty())
        {
            return Collections.emptyList();
        }

        // the default capture folder is listed right after the recent entry
        MediaFolder defaultFolder = null;
        String defaultPath = type == 1 ? StorageUtils.getScreenCaptureDir() : StorageUtils.getImageCaptureDir();

        List<MediaFolder> folderList = new ArrayList<>(folderMap.size() + 1);
        for (Map.Entry<String, List<MediaFileInfo>> entry : folderMap.entrySet())
        {
            MediaFolder mediaFolder = new MediaFolder();
            String path = entry.getKey();
            mediaFolder.name = FileUtils.getFileName(path);
            mediaFolder.files = entry.getValue();

            // Only an exact string match with the capture directory path picks the default folder.
            if (TextUtils.equals(defaultPath, path))
            {
                defaultFolder = mediaFolder;
            }
            else
            {
                folderList.add(mediaFolder);
            }
        }
        // HashMap order is arbitrary, so the folders other than the default are sorted by name
        // with case-sensitive String.compareTo, which puts uppercase names before lowercase ones.
        Collections.sort(folderList, new Comparator<MediaFolder>()
        {
            @Override
            public int compare(MediaFolder lhs, MediaFolder rhs)
            {
                return lhs.name.compareTo(rhs.name);
            }
        });

        if (defaultFolder != null)
        {
            folderList.add(0, defaultFolder);
        }
        // the recent files entry comes first
        folderList.add(0, all);

        return folderList;
    }

    /**
     * Implemented both by callers and by ResultDispatcher, which relays the background result to
     * the caller.
     */
    public interface ResultCallback
    {
        void onFilesLoaded(@NonNull List<MediaFolder> folders);
    }

}
