package com.jalralin.instashot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

/**
 * The save process's message loop. Screens (the result screen) send their requests to it
 * through a Messenger and get the progress and the end of the save back at the Messenger they
 * sent as replyTo; the save task reports here with the MSG_* codes below. While no screen
 * listens, the progress shows in a notification.
 */
public abstract class BaseVideoServiceHandler extends Handler {
    /** From a screen: start (or follow) the save whose parameters are stored; cancel it. */
    public static final int MSG_CLIENT_VIDEO_PROCESS_START = 8193;
    public static final int MSG_CLIENT_VIDEO_PROCESS_CANCEL = 8194;
    public static final int MSG_CLIENT_REQUEST_CRASH = 8195;
    /** To a screen: progress (arg2 percent), the end (arg1 above 0 saved), the process crashed. */
    public static final int MSG_SERVICE_PROGRESS = 12290;
    public static final int MSG_SERVICE_DONE = 12291;
    public static final int MSG_SERVICE_CRASHED = 12292;
    /** From the save task. */
    public static final int MSG_UPDATE_PROGRESS = 20481;
    public static final int MSG_CONVERTING_DONE = 20483;
    public static final int MSG_PROCESS_CRASHED = 20484;
    public static final int MSG_ENCODE_ERROR = 20485;

    private static final String CHANNEL = "video_save";
    private static final int NOTIFICATION_ID = 20480;

    protected final Service service;
    protected final Context context;
    /**
     * This handler itself, for subclasses that post to it.
     */
    protected final Handler handler = this;
    protected int state;
    protected int progress;
    protected boolean processing;
    protected Notification notification;
    protected boolean notificationShown;
    private Messenger client;

    BaseVideoServiceHandler(Service service) {
        // On the main looper: screen requests and save task reports are handled one at a time on
        // the main thread.
        super(Looper.getMainLooper());
        this.service = service;
        this.context = service.getApplicationContext();
    }

    public void onCreate() {
    }

    public void onStop() {
    }

    public abstract void onProcessStart(Message msg);

    public abstract void onProcessCancel(Message msg);

    public abstract void onClientRequestCrash(Message msg);

    public abstract void onConvertingDone(Message msg);

    public abstract void onUpdateProgress(Message msg);

    public abstract void onProcessCrashed(Message msg);

    public abstract void onEncodeError(Message msg);

    public abstract String getTitle(int state);

    public abstract int getNotificationIcon();

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CLIENT_VIDEO_PROCESS_START:
                // The replyTo of the latest start request becomes the client; a start without one
                // clears it, and the progress goes to the notification.
                client = msg.replyTo;
                onProcessStart(msg);
                break;
            case MSG_CLIENT_VIDEO_PROCESS_CANCEL:
                onProcessCancel(msg);
                break;
            case MSG_CLIENT_REQUEST_CRASH:
                onClientRequestCrash(msg);
                break;
            case MSG_UPDATE_PROGRESS:
                onUpdateProgress(msg);
                break;
            case MSG_CONVERTING_DONE:
                onConvertingDone(msg);
                break;
            case MSG_PROCESS_CRASHED:
                onProcessCrashed(msg);
                break;
            case MSG_ENCODE_ERROR:
                onEncodeError(msg);
                break;
            // Unknown codes are ignored, as are the MSG_SERVICE_* codes, which only go out.
            default:
                break;
        }
    }

    /** The screen went away: the progress goes to the notification from now on. */
    public void onClientGone() {
        client = null;
    }

    protected void sendMessageToClient(Message msg) {
        if (client == null) {
            return;
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            // A screen that can no longer be reached is dropped; from then on the progress goes to
            // the notification.
            client = null;
        }
    }

    /** Shows the progress in a notification, when no screen follows the save. */
    protected void showNotification() {
        if (client != null) {
            return;
        }
        notification = buildNotification();
        // The same id each time, so each call replaces the shown notification.
        manager().notify(NOTIFICATION_ID, notification);
        notificationShown = true;
    }

    /**
     * Unlike showNotification, this posts even while a screen listens.
     */
    protected void updateNotification(Context context) {
        notification = buildNotification();
        manager().notify(NOTIFICATION_ID, notification);
    }

    protected void cancelNotification() {
        manager().cancel(NOTIFICATION_ID);
        notification = null;
    }

    /** Ends the save process. */
    protected void stopProcess() {
        // Marks the save as ended and removes the notification before the service stops.
        processing = false;
        cancelNotification();
        service.stopSelf();
    }

    private NotificationManager manager() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on. It is created once, named with the title of the state
        // at that time; later titles do not rename it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            // Low importance: shown without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getTitle(state), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private Notification buildNotification() {
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getTitle(state))
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .build();
    }
}
