/*
 * Wraps the YouTube Data API client for live streaming: creating or updating a broadcast, starting
 * one by binding a new ingest stream and polling until it is live, ending it, and reading
 * channels, videos and chat. init must run first, since it builds the shared static client from a
 * Google account credential and every other method uses that client. The id of the broadcast last
 * inserted by createOrUpdateBroadcast is kept in preferences under "BroadcastIdYouTube", so later
 * runs update that broadcast instead of making a new one. Most methods catch their errors, print
 * them and return null or report to a listener or ApiErrorHandler.
 */
package unnamed;

import android.text.TextUtils;

import com.example.libshortcut.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveChatMessageSnippet;
import com.google.api.services.youtube.model.LiveChatTextMessageDetails;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.google.api.services.youtube.model.VideoListResponse;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.ApiAsyncHelper;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频相关的逻辑处理封装类
 */
public class YouTubeLiveService {

    /**
     * Static and shared; each init call replaces both, so a new credential applies to all later
     * calls.
     */
    private static YouTube youTube;
    private static YouTubeLiveService instance;

    /**
     * YouTube直播对象
     */
    public static YouTubeLiveService init(GoogleAccountCredential credential) {
        // The root URL is read from preferences, with YouTube.DEFAULT_ROOT_URL used when no value
        // is stored.
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The API's root URL is a setting, so that the client can be pointed at another server.
        String rootUrl = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getString("YouTubeApiRootUrl", YouTube.DEFAULT_ROOT_URL);
        youTube = new YouTube.Builder(transport, jsonFactory, credential)
                .setRootUrl(rootUrl)
                .setApplicationName("com.example.mountain.screenrecorder")
                .build();
        instance = new YouTubeLiveService();
        return instance;
    }

    private YouTubeLiveService() {
    }

    /**
     * 检查广播实例的版本号，如果不同，需要重新创建
     */
    private boolean needsVersionMigration() {
        // Returns true only once: the first call that finds a stored version below 1401, or none
        // (read as 0), writes 1401, so every later call returns false.
        int currentVersion = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("CurrentYTLiveVersion", 0);// 获取上一次记录的版本号
        if (currentVersion < 1401) {// 进行版本号检查，新版本创建新的广播实例
            PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putInt("CurrentYTLiveVersion", 1401).apply();
            return true;
        }
        return false;
    }

    /**
     * 更新或新建一个live broadcast
     */
    public List<String> createOrUpdateBroadcast(ApiErrorHandler<LiveBroadcastListResponse> handler) throws IOException {

        // The end time is start plus 150000 ms (2.5 minutes), but the broadcast request below uses
        // only the start time.
        long startTime = System.currentTimeMillis();
        long endTime = startTime + 150000L;
        String title = ScreenRecorderApp.getAppContext().getString(com.welrolin.screenrecorder.R.string.live_hint_title, ScreenRecorderApp.getAppContext().getString(R.string.app_name));
        // The request uses this config's title, start time, description and privacy "public"; its
        // resolution, frame rate and encoder mode go into no request in this method.
        BroadcastConfig broadcastConfig = new BroadcastConfig("720P", "", startTime, endTime, title, "", "", "public", 2);// 广播配置对象
        broadcastConfig.setDescription(ScreenRecorderApp.getAppContext().getString(com.welrolin.screenrecorder.R.string.live_hint_description,
                ScreenRecorderApp.getAppContext().getString(R.string.app_name),
                ScreenRecorderApp.getAppContext().getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=screenrecorder"));
        // 广播内容对象
        String broadcastTitle = broadcastConfig.getTitle();
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(broadcastTitle);
        broadcastSnippet.setScheduledStartTime(new DateTime(broadcastConfig.getStartTime()));
        broadcastSnippet.setDescription(broadcastConfig.getDescription());
        // 广播状态（公开状态）
        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.setPrivacyStatus(broadcastConfig.getPrivacyStatus());
        // 广播其他信息
        LiveBroadcastContentDetails details = new LiveBroadcastContentDetails();

        // Unlike startBroadcast, low latency is fixed to true here instead of being read from the
        // config.
        details.setEnableLowLatency(true);// 是否开启超低延时
        details.setRecordFromStart(true);
        details.setEnableDvr(false);// 禁用DVR功能（直播过程可滑动看到之前的视频）
        details.setEnableContentEncryption(false);
        details.setEnableEmbed(false);
        details.setStartWithSlate(false);

        // These two are set by key name through the generic set(), which puts them into the
        // request JSON alongside the typed fields.
        details.set("enableAutoStart", true);// 开or关播后是否自动开or关播
        details.set("enableAutoStop", true);

        MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
        // The monitor stream is enabled here, while startBroadcast disables it.
        monitorStreamInfo.setEnableMonitorStream(true);
        monitorStreamInfo.setBroadcastStreamDelayMs(0l);
        details.setMonitorStream(monitorStreamInfo);

        // 创建或更新广播实例
        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(broadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(details);

        String brodcastId = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getString("BroadcastIdYouTube", "");// 从SP中获取保存的创建过的广播实例
        // Because the migration check answers true only once, the saved id is discarded at most
        // once, forcing a single fresh insert.
        if (needsVersionMigration()) {
            brodcastId = "";// 版本号变化时重新创建广播实例
        }
        // callback holds the update result; it stays null when there was no saved id or the update
        // threw.
        LiveBroadcast callback = null;
        boolean needsInsert = false;
        if (!TextUtils.isEmpty(brodcastId)) {// 更新一下广播的信息
            broadcast.setId(brodcastId);
            YouTube.LiveBroadcasts.Update update = youTube.liveBroadcasts()
                    .update("snippet,status,contentDetails", broadcast);
            try {
                callback = update.execute();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the update, not only I/O, falls back to inserting a new
                // broadcast.
                needsInsert = true;
            }
        } else {
            needsInsert = true;
        }
        if (callback == null || needsInsert) {// 新建广播实例并保存其Id
            // Errors from this insert are not caught and reach the caller as IOException or a
            // runtime exception.
            YouTube.LiveBroadcasts.Insert insert = youTube.liveBroadcasts()
                    .insert("snippet,status,contentDetails", broadcast);// 通过接口将创建广播的指令发给服务端
            LiveBroadcast returnedBroadcast = insert.execute();// 接口的返回值
            String id = returnedBroadcast.getId();// 新创建的广播实例的id
            // Only a non-empty id is saved, so an empty id in the response keeps the previously
            // saved one.
            if(!TextUtils.isEmpty(id)){
                PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putString("BroadcastIdYouTube",id).apply();
            }
        }

        // The list returned is always empty; the result of this method lives only in the saved
        // preference.
        return new ArrayList<>();

    }

    /**
     * 通过直播的broadcastId获取直播实例
     */
    public LiveBroadcastListResponse fetchBroadcast(String broadcastId, ApiAsyncHelper.ResultListener listener) {

        try {
            // Only the id and status parts are requested; the listener gets onResult(true) on
            // success or onError on any exception, and null is returned on failure.
            YouTube.LiveBroadcasts.List broadcastsList = youTube.liveBroadcasts().list("id,status").setId(broadcastId);
            LiveBroadcastListResponse response = broadcastsList.execute();
            if (listener != null) {
                listener.onResult(true);
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
        return null;

    }

    /**
     * 获取直播实例中的chatMsg集合
     */
    public List<LiveChatMessage> listChatMessages(String ytLiveChatId) {
        try {
            // Returns only the first page at the server's default page size; any error is printed
            // and gives null.
            YouTube.LiveChatMessages.List liveChatMessagesList = youTube.liveChatMessages()
                    .list(ytLiveChatId, "id,snippet,authorDetails");
            LiveChatMessageListResponse response = liveChatMessagesList.execute();
            return response.getItems();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取直播实例中的chatMsg集合中指定页的数据
     */
    public LiveChatMessageListResponse listChatMessagesPage(String ytLiveChatId, String nextPageToken, long profileImageSize, long itemCount, ApiErrorHandler finishCallback) {
        try {
            YouTube.LiveChatMessages.List liveChatMessagesList = youTube.liveChatMessages()
                    .list(ytLiveChatId, "id,snippet,authorDetails");
            // Pass the nextPageToken from the previous response to read the following page; errors
            // go to finishCallback.handleException, which may show a toast, and null is returned.
            return liveChatMessagesList.setMaxResults(itemCount).setPageToken(nextPageToken).setProfileImageSize(profileImageSize).execute();
        } catch (IOException e) {
            e.printStackTrace();
            if (finishCallback != null) {
                finishCallback.handleException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (finishCallback != null) {
                finishCallback.handleException(e);
            }
        }
        return null;
    }

    /**
     * 发送一条chat消息
     */
    public LiveChatMessage sendChatMessage(String text, String liveChatId, ApiErrorHandler finishCallback) {

        LiveChatMessage liveChatMessage = new LiveChatMessage();
        LiveChatMessageSnippet snippet = new LiveChatMessageSnippet();
        snippet.setLiveChatId(liveChatId);
        // A plain text chat message uses type "textMessageEvent", with the text carried in the
        // text message details.
        snippet.setType("textMessageEvent");

        LiveChatTextMessageDetails details = new LiveChatTextMessageDetails();
        details.setMessageText(text);
        snippet.setTextMessageDetails(details);
        liveChatMessage.setSnippet(snippet);

        try {
            // Only the snippet part is sent; on failure the error goes to finishCallback and null
            // is returned.
            YouTube.LiveChatMessages.Insert insert = youTube.liveChatMessages().insert("snippet", liveChatMessage);
            return insert.execute();
        } catch (IOException e) {
            e.printStackTrace();
            if (finishCallback != null) {
                finishCallback.handleException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (finishCallback != null) {
                finishCallback.handleException(e);
            }
        }
        return null;

    }

    /**
     * 获取自己的YouTube账号的频道
     */
    public ChannelListResponse fetchChannel(ApiAsyncHelper.ResultListener listener) {
        ChannelListResponse response = null;
        try {
            // setMine(true) lists the channels of the account behind the credential; response
            // stays null if the call fails.
            YouTube.Channels.List channelList = youTube.channels().list("id,snippet").setMine(true);
            response = channelList.execute();
            if (listener != null) {
                listener.onResult(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
        return response;
    }

    /**
     * 获取某个已直播过的VideoId的详细信息
     */
    public VideoListResponse fetchStreamingDetails(String videoId) {

        try {
            // Asks only for the liveStreamingDetails part; a null result means the request threw.
            YouTube.Videos.List videosList = youTube.videos().list("liveStreamingDetails").setId(videoId);
            return videosList.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取某个已直播过的VideoId的其他标题信息
     */
    public VideoListResponse fetchVideoSnippet(String videoId) {

        try {
            // Asks only for the snippet part; a null result means the request threw.
            YouTube.Videos.List videosList = youTube.videos().list("snippet").setId(videoId);
            return videosList.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 结束广播实例
     * @param broadcastId 实例id
     */
    public List<String> endBroadcast(String broadcastId) {

        try {
            // Moves the broadcast to "complete"; an IOException is printed and logged to
            // Analytics, and the method still returns normally.
            YouTube.LiveBroadcasts.Transition transition = youTube.liveBroadcasts()
                    .transition("complete", broadcastId, "status");
            LiveBroadcast broadcast = transition.execute();
        } catch (IOException e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        // The list holds just the given id whether or not the transition threw an IOException.
        List<String> returnStreamIds = new ArrayList<>();
        returnStreamIds.add(broadcastId);

        return returnStreamIds;

    }

    /**
     * 开始广播
     * @param broadcastConfig 广播配置
     * @param listener 开播监听器
     */
    public void startBroadcast(BroadcastConfig broadcastConfig, LiveStartListener listener) {

        // The config goes to the app before any network call, so this happens even if the start
        // fails.
        ScreenRecorderApp.getInstance().setRecordConfig(broadcastConfig);

        String title = broadcastConfig.getTitle();

        // 广播相关信息初始化，设定标题、开始时间、描述等
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(title);
        // One start time serves as published, actual and scheduled start.
        DateTime startDateTime = new DateTime(broadcastConfig.getStartTime());

        broadcastSnippet.setPublishedAt(startDateTime);
        broadcastSnippet.setActualStartTime(startDateTime);
        broadcastSnippet.setScheduledStartTime(startDateTime);
        broadcastSnippet.setDescription(broadcastConfig.getDescription());

        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.setPrivacyStatus(broadcastConfig.getPrivacyStatus());

        LiveBroadcastContentDetails details = new LiveBroadcastContentDetails();
        // Here low latency comes from the config.
        details.setEnableLowLatency(broadcastConfig.isLowLatency());
        details.setRecordFromStart(true);

        details.set("enableAutoStart", true);
        details.set("enableAutoStop", true);

        details.setEnableDvr(false);
        details.setEnableContentEncryption(false);
        details.setEnableEmbed(false);
        details.setStartWithSlate(false);

        MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
        // The monitor stream is disabled, unlike in createOrUpdateBroadcast.
        monitorStreamInfo.setEnableMonitorStream(false);
        monitorStreamInfo.setBroadcastStreamDelayMs(0l);
        details.setMonitorStream(monitorStreamInfo);

        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(broadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(details);

        try {

            // Same update-or-insert as createOrUpdateBroadcast, but without the version check and
            // without saving a newly inserted id to preferences.
            String brodcastId = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getString("BroadcastIdYouTube", "");
            boolean needsInsert = false;// 再次考虑更新或新建一个广播
            LiveBroadcast callback = null;
            if (!TextUtils.isEmpty(brodcastId)) {
                broadcast.setId(brodcastId);
                YouTube.LiveBroadcasts.Update update = youTube.liveBroadcasts()
                        .update("snippet,status,contentDetails", broadcast);
                try {
                    callback = update.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    needsInsert = true;
                }
            } else {
                needsInsert = true;
            }
            // callback ends up as the broadcast to bind, whichever path produced it; a failed
            // insert jumps to the catch blocks below.
            if (callback == null || needsInsert) {
                YouTube.LiveBroadcasts.Insert liveBroadcastInsert = youTube.liveBroadcasts()
                        .insert("snippet,status,contentDetails", broadcast);
                callback = liveBroadcastInsert.execute();
            }
            // 开始准备创建推流实例
            LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
            // The stream title is the broadcast title with "Child" appended.
            streamSnippet.setTitle(title + "Child");

            IngestionInfo ingestionInfo = new IngestionInfo();
            ingestionInfo.setStreamName("Education");
            ingestionInfo.setIngestionAddress("rtmp://a.rtmp.youtube.com/live2");

            CdnSettings cdnSettings = new CdnSettings();
            cdnSettings.setIngestionType("rtmp");
            // The stream asks for rtmp ingestion at the config's frame rate and resolution.
            cdnSettings.setFrameRate(broadcastConfig.getFrameRate());
            cdnSettings.setResolution(broadcastConfig.getResolution());

            LiveStream stream = new LiveStream();
            stream.setKind("youtube#liveStream");
            stream.setSnippet(streamSnippet);
            stream.setCdn(cdnSettings);

            YouTube.LiveStreams.Insert liveStreamInsert = youTube.liveStreams()
                    .insert("snippet,cdn", stream);
            LiveStream returnedStream = liveStreamInsert.execute();

            // The URL joins the returned ingest address and stream name with "/": address A and
            // name N give "A/N".
            String streamUrl = returnedStream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + returnedStream.getCdn().getIngestionInfo().getStreamName();
            broadcastConfig.setIngestionAddress(returnedStream.getCdn().getIngestionInfo().getIngestionAddress());
            broadcastConfig.setStreamName(returnedStream.getCdn().getIngestionInfo().getStreamName());
            broadcastConfig.setStreamUrl(streamUrl);

            if (listener != null) {
                // onStreamReady fires as soon as the ingest URL is in the config, before the bind
                // and before any polling.
                listener.onStreamReady();
            }

            // The chat id comes from the inserted or updated broadcast, read before the bind.
            broadcastConfig.setLiveChatId(callback.getSnippet().getLiveChatId());

            // 开始准备管控广播，将广播对象与推流对象一块推到服务端管理
            YouTube.LiveBroadcasts.Bind liveBroadcastBind = youTube.liveBroadcasts()
                    .bind(callback.getId(), "id,contentDetails");
            // The bind links the broadcast to the newly inserted stream; its response supplies the
            // broadcast id and bound stream id used from here on.
            liveBroadcastBind.setStreamId(returnedStream.getId());
            LiveBroadcast returnedBroadcast = liveBroadcastBind.execute();

            String streamId = " Bound Stream Id: " + returnedBroadcast.getContentDetails().getBoundStreamId();

            broadcastConfig.setBroadcastId(returnedBroadcast.getId());
            broadcastConfig.setWatchUrl("https://www.youtube.com/watch?v=" + returnedBroadcast.getId());
            // 等待推流变为active、广播变为live
            YouTube.LiveStreams.List listLiveStreams = youTube.liveStreams()
                    .list("id,status").setId(returnedBroadcast.getContentDetails().getBoundStreamId());

            LiveStream stream2 = null;

            // With a null or empty item list the stream wait is skipped and the code goes straight
            // to the broadcast check.
            List<LiveStream> streams = listLiveStreams.execute().getItems();

            if (streams != null && streams.size() > 0) {
                stream2 = streams.get(0);
            }

            if (stream2 != null) {
                // Polls every second until the stream is "active"; a stream still not active
                // after 60 polls (nothing reached the ingest) ends the start with an error, as do
                // an exception and interruption.
                int polls = 0;
                while (true) {
                    if (stream2.getStatus().getStreamStatus().equals("active")) {
                        break;
                    }
                    // The status is checked on the first read and after up to 60 refreshes; the
                    // 61st failed check throws, so the wait is about 60 s plus request time.
                    if (++polls > 60) {
                        throw new IOException("The live stream did not become active");
                    }
                    Thread.sleep(1000);
                    LiveStreamListResponse response = listLiveStreams.execute();
                    stream2 = response.getItems().get(0);
                }
            }

            // The broadcast wait starts only after the stream is active, so both waits together
            // take at most about two minutes.
            YouTube.LiveBroadcasts.List listLiveBroadcasts = youTube.liveBroadcasts()
                    .list("id,status");
            listLiveBroadcasts.setId(returnedBroadcast.getId());
            LiveBroadcast broadcast2 = null;
            List<LiveBroadcast> broadcasts = listLiveBroadcasts.execute().getItems();

            if (broadcasts != null && broadcasts.size() > 0) {
                broadcast2 = broadcasts.get(0);
            }
            if (broadcast2 != null) {
                // Same one-second polling, at most 60 polls, until the lifecycle status is "live",
                // which relies on automatic start.
                int polls = 0;
                while (true) {
                    if (broadcast2.getStatus().getLifeCycleStatus().equals("live")) {
                        break;
                    }
                    if (++polls > 60) {
                        throw new IOException("The live broadcast did not go live");
                    }
                    Thread.sleep(1000);
                    LiveBroadcastListResponse response2 = listLiveBroadcasts.execute();
                    broadcast2 = response2.getItems().get(0);
                }
            }

            // This is also reached when either list returned no items, since the matching wait is
            // then skipped.
            if (listener != null) {
                listener.onBroadcastLive(broadcastConfig);
            }

        } catch (IOException e) {
            // Every failure, including the two timeouts thrown above, ends in onError; nothing is
            // rethrown to the caller.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

}
