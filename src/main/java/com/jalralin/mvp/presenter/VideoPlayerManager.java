/*
 * Drives one shared video player and draws its frames through a GL renderer thread. The
 * constructor builds an EditablePlayer, an image loader, a frame renderer and a compositor around
 * one RenderPipeline. The player reports state through onStateChanged and frames through
 * onFrameAvailable. onFrameAvailable keeps the newest accepted frame under the instance lock and
 * requests a render. setSurfaceSize turns that pending frame into a texture, draws it through the
 * filter renderer and caches it as lastFrame so later redraws can reuse it. Timeline positions
 * come from a caller-supplied mapper. release tears everything down, partly on the GL thread and
 * partly on an io thread.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import unnamed.FrameRenderer;
import unnamed.FrameTexture;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import unnamed.RealCompositor;
import io.reactivex.disposables.Disposable;
import unnamed.RenderPipeline;
import unnamed.RenderRequest;

public class VideoPlayerManager implements com.jalralin.instashot.player.IPlayer.Callback,
        com.jalralin.instashot.player.IPlayer.Listener, PlaybackController {
    /**
     * Created lazily by getInstance and cleared by release, so a getInstance after release builds
     * a fresh manager with a new renderer and player.
     */
    private static VideoPlayerManager instance;

    /**
     * Last state reported by the player through onStateChanged; release sets it back to 0.
     */
    private int state = 0;

    private GLThreadRenderer glRenderer;
    private Context context = AppContext.get();
    private com.jalralin.instashot.renderer.FilterRenderer filterRenderer;
    private FrameRenderer frameRenderer;
    private com.jalralin.instashot.player.IPlayer player;
    private DefaultImageLoader imageLoader;

    private boolean looping;
    private float volume = 1.0f;
    private boolean muted;

    private OnSizeChangedListener stateListener;
    private OnPositionChangedListener completionListener;
    /**
     * Called from shouldRender with a null argument; its result is the one position at which any
     * frame is accepted when the last and current positions coincide.
     */
    private Function<SegmentInfo, Long> timestampThreshold;
    /**
     * Turns a clip index and a time inside that clip into a timeline position for updatePosition;
     * while it is null, seeks into a clip leave currentPosition unchanged.
     */
    private Function<SegmentInfo, Long> positionMapper;
    private Handler mainHandler;
    /**
     * Timestamp of the last frame offered to shouldRender, accepted or not; together with
     * currentPosition it bounds the window of accepted frames.
     */
    private long lastTimestamp;

    /**
     * Texture drawn most recently; setSurfaceSize redraws it when no new request is pending, and
     * it is recycled only through replaceLastFrame or releaseResources.
     */
    private FrameTexture lastFrame;
    private com.jalralin.instashot.player.Dispatcher dispatcher;
    private boolean seeking;
    /**
     * Pending composited request from the player, kept exclusive with frameInfo: onFrameAvailable
     * clears one when it sets the other, and reset clears both.
     */
    private RenderRequest renderRequest;
    private FrameInfo frameInfo;
    /**
     * Set by onSurfaceSizeChanged so the next frame built from frameInfo first latches the surface
     * texture through updateTexture.
     */
    private boolean textureDirty;
    /**
     * True between prepareFrame locking the surface holders and releaseFrame unlocking them, so an
     * unlock only follows a lock.
     */
    private boolean holdingFrame;
    private RealCompositor bitmapRenderer;
    private RenderPipeline renderPipeline;
    private long currentPosition;
    private Consumer<Bitmap> frameCallback;
    /**
     * The request composited last; because renderRequest recycles that request's source textures,
     * setSurfaceSize must not composite the same request twice and redraws lastFrame instead.
     */
    private RenderRequest drawnRequest;

    private VideoPlayerManager() {
        glRenderer = new GLThreadRenderer(context);
        glRenderer.setEGLContextClientVersion(2);
        // Asks for 8 bits per colour and alpha channel, a 16-bit depth buffer and no stencil
        // buffer, matching the GLES 2 context set just above.
        glRenderer.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glRenderer.setRenderer(new TextureRenderer(this));
        glRenderer.setRenderMode(0);
        glRenderer.setPreserveEGLContextOnPause(true);

        renderPipeline = new RenderPipeline();
        dispatcher = new RendererDispatcher(glRenderer);

        int minSize = com.jalralin.utils.MediaUtils.getScreenMinSize(context);

        // Square output of half the smaller screen side, capped at 1080: a 1080-pixel side gives
        // 540, a 2400-pixel side gives 1080.
        int outputSize = Math.min(minSize / 2, 1080);
        frameRenderer = new FrameRenderer(outputSize, outputSize, renderPipeline);

        bitmapRenderer = new RealCompositor(context, renderPipeline);

        player = new EditablePlayer(0, null);
        player.setListener(this);
        player.setCallback(this);

        // Both limits passed to the loader equal the smaller screen side, raised to 480 when
        // smaller: 400 gives 480, 1080 stays 1080.
        int maxMemory = Math.max(minSize, 480);
        imageLoader = new DefaultImageLoader(context, maxMemory, maxMemory, 
                com.jalralin.utils.MediaUtils.getCacheDir(context));
        player.setImageLoader(imageLoader);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation under the class lock, the same lock release takes to clear the
     * instance.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                    Logger.log("MediaPlayer", "MediaPlayer-new Instance");
                }
            }
        }
        return instance;
    }

    @Override
    public void play() {
        if (player == null) return;
        // After playback has completed, starting again first rewinds to 0 through restart; at
        // position 0 a plain start is enough.
        if (getState() == 4 && getCurrentPosition() != 0) {
            restart();
        } else {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player == null) return;
        player.pause();
    }

    public void release() {
        // A second call returns at once because releasePlayerAsync has already cleared the player.
        if (player == null) return;

        synchronized (VideoPlayerManager.class) {
            instance = null;
        }

        if (bitmapRenderer != null) {
            // Compositor, cached frame and pipeline hold GL objects, so they are freed on the GL
            // thread; this is queued before releasePlayerAsync clears the glRenderer field.
            glRenderer.queueEvent(this::releaseResources);
        }

        // Hands the player and renderer to a background release and clears both fields, so each
        // method guarded by a null player check does nothing from here on.
        releasePlayerAsync();
        state = 0;
        positionMapper = null;
        timestampThreshold = null;
        stateListener = null;
        completionListener = null;

        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }

        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
    }

    /**
     * Runs on the GL thread as queued by release; the cached frame is recycled before the pipeline
     * shared with the compositor is released.
     */
    private void releaseResources() {
        bitmapRenderer.release();
        bitmapRenderer = null;
        if (lastFrame != null) {
            lastFrame.recycle();
            lastFrame = null;
        }
        renderPipeline.release();
    }

    private void updatePosition(int clipIndex, long timeUs) {
        // A negative clip index means timeUs is already a timeline position, as refresh passes -1;
        // otherwise the mapper converts it, and without a mapper, or when it throws,
        // currentPosition keeps its old value.
        if (clipIndex < 0) {
            currentPosition = timeUs;
        } else if (positionMapper != null) {
            SegmentInfo segmentInfo = new SegmentInfo();
            segmentInfo.trackIndex = clipIndex;
            segmentInfo.timeUs = timeUs;
            try {
                currentPosition = positionMapper.apply(segmentInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releasePlayerAsync() {
        // Copies both references into locals because the fields are nulled right after
        // subscribing, while the release itself runs later on an io thread.
        com.jalralin.instashot.player.IPlayer player = this.player;
        GLThreadRenderer glRenderer = this.glRenderer;
        
        // Failures inside release are only logged and the callable still returns true, so the
        // stream completes normally and the completion log runs.
        Observable.fromCallable(() -> {
            try {
                Logger.log("VideoPlayer", "releasing player...");
                player.release();
                if (glRenderer != null) {
                    glRenderer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("VideoPlayer", "releaseMediaPlayerAsync: " + e.getMessage());
            }
            return true;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe((io.reactivex.functions.Consumer<Disposable>) result -> Logger.log("VideoPlayer", "start releasing the player"))
        .doFinally(() -> Logger.log("VideoPlayer", "player release completed"))
        .subscribe();

        this.player = null;
        this.glRenderer = null;
    }

    public void setPositionMapper(Function<SegmentInfo, Long> mapper) {
        positionMapper = mapper;
    }

    public void setTimestampThreshold(Function<SegmentInfo, Long> threshold) {
        timestampThreshold = threshold;
    }

    public void setCurrentPosition(long timeUs) {
        currentPosition = timeUs;
    }

    public void setFrameCallback(Consumer<Bitmap> callback) {
        // Guarded by the instance lock because deliverBitmap reads and clears the callback inside
        // setSurfaceSize's synchronized block.
        synchronized (this) {
            frameCallback = callback;
        }
        // Requests a draw so a pending frame reaches deliverBitmap without waiting for the next
        // frame from the player.
        requestRender();
    }

    public void restart() {
        if (player == null) return;
        player.pause();
        player.seekTo(0, 0, true);
        player.start();
    }

    @Override
    public boolean isPaused() {
        return state == 3;
    }

    @Override
    public boolean isPlaying() {
        return seeking;
    }

    public void seekTo(int clipIndex, long timeUs, boolean isSeek) {
        if (player == null) return;
        // Marks seeking and records the target position so getCurrentPosition and shouldRender see
        // it while frames for the seek arrive.
        seeking = true;
        player.seekTo(clipIndex, timeUs, isSeek);
        updatePosition(clipIndex, timeUs);
    }

    public void setSpeed(float speed) {
        if (player == null) return;
        player.setSpeed(speed);
    }

    public void resumePlayback() {
        if (player == null) return;
        player.resume();
    }

    public void stopPlayback() {
        if (player == null) return;
        player.stop();
    }

    @Override
    public void setLooping(boolean loop) {
        looping = loop;
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) return 0L;
        // While a composited request is pending, the tracked currentPosition is returned instead
        // of the player's own position.
        if (renderRequest != null) {
            return currentPosition;
        }
        return player.getCurrentPosition();
    }

    public void setStateListener(OnSizeChangedListener listener) {
        stateListener = listener;
    }

    public void setCompletionListener(OnPositionChangedListener listener) {
        completionListener = listener;
    }

    @Override
    public void addVideo(MediaClipInfo clipInfo, int position) {
        if (player == null) return;

        VideoClipProperty property = clipInfo.getVideoClipProperty();
        // The holder posts its work through dispatcher, which queues it on the GL renderer's event
        // queue.
        SurfaceHolder surfaceHolder = new SurfaceHolder(dispatcher);
        surfaceHolder.setClipProperty(property);

        player.addClip(position, clipInfo.getFileInfo().getPath(), surfaceHolder, property);
    }

    @Override
    public void replaceVideo(MediaClipInfo clipInfo, int position) {
        if (player == null) return;
        addVideo(clipInfo, position + 1);
    }

    @Override
    public void seekToClip(int position) {
        if (player == null) return;
        player.seekToClip(position);
    }

    public void setViewport(int width, int height) {
        if (player == null) return;
        player.setViewport(width, height);
    }

    @Override
    public void setClipProperty(int clipIndex, VideoClipProperty property) {
        if (player == null) return;
        player.setClipProperty(clipIndex, property);
    }

    public void setClipBounds(AudioClip audioClip) {
        if (player == null) return;
        player.setAudioClip(audioClip.row, audioClip.path, audioClip.getAudioClipProperty());
    }

    public void setClipSpeed(AudioClip audioClip) {
        if (player == null) return;
        player.setAudioClipSpeed(audioClip.row, audioClip.column);
    }

    public void setClipRange(AudioClip audioClip, int index, int bounds) {
        if (player == null) return;
        player.setAudioClipRange(index, bounds, audioClip.row, audioClip.startTime);
    }

    public void applyClipEffects(AudioClip audioClip) {
        player.setAudioClip(audioClip.row, audioClip.column, audioClip.getAudioClipProperty());
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Created and initialised on the first call only; since this method issues GLES calls, it
        // has to run with the GL context current.
        if (filterRenderer == null) {
            filterRenderer = new com.jalralin.instashot.renderer.FilterRenderer();
            filterRenderer.init();
        }
        filterRenderer.setSize(width, height);
        
        if (bitmapRenderer != null) {
            bitmapRenderer.setSize(width, height);
        }

        // Holds the instance lock for the whole draw so onFrameAvailable and reset cannot swap
        // frameInfo or renderRequest between building the request and unlocking the holders.
        synchronized (this) {
            try {
                RenderRequest request = getCurrentRequest();
                FrameTexture frame = null;
                
                // Three cases: a new request with a primary frame is composited, nothing ever
                // drawn leaves a black screen, otherwise the cached lastFrame is redrawn; the
                // early return still passes through finally, which unlocks any holders locked
                // while building the request.
                if (request != null && request != drawnRequest && request.primaryFrame != null) {
                    frame = renderRequest(request);
                    drawnRequest = request;
                } else if (lastFrame == null) {
                    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    return;
                } else {
                    frame = lastFrame;
                }
                
                if (frame != null) {
                    drawFrame(frame);
                    // The drawn texture becomes lastFrame, and the previous one is recycled unless
                    // it is the same texture being redrawn.
                    replaceLastFrame(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseFrame();
            }
        }
    }

    /**
     * Prefers the pending renderRequest; otherwise builds one from frameInfo by latching the
     * texture, locking the holders and asking frameRenderer for a frame at the frame's timestamp.
     * Returns null when nothing is pending or the first holder's texture isn't ready, and the
     * holders stay locked until releaseFrame.
     */
    private RenderRequest getCurrentRequest() {
        RenderRequest request = renderRequest;
        if (request == null) {
            if (frameInfo != null) {
                updateTexture();
                prepareFrame();
                if (frameInfo.getFirstSurfaceHolder().getSurfaceTexture() != null && 
                        frameInfo.getFirstSurfaceHolder().isAvailable()) {
                    // Hands the one-shot frame callback a bitmap of this surface before the frame
                    // is composited.
                    deliverBitmap(frameInfo.getFirstSurfaceHolder());
                    request = frameRenderer.getFrame(
                            frameInfo.getFirstSurfaceHolder(), 
                            frameInfo.getSecondSurfaceHolder(), 
                            frameInfo.getTimestamp(), 0.0F);
                }
            }
        }
        return request;
    }

    private void drawFrame(FrameTexture frame) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filterRenderer.draw(frame.getTextureId());
    }

    /**
     * Composites the request into one texture, then recycles the request's source textures because
     * only the result is kept; returns null once releaseResources has dropped the compositor.
     */
    private FrameTexture renderRequest(RenderRequest request) {
        if (bitmapRenderer == null) return null;
        
        FrameTexture frame = bitmapRenderer.render(request);
        
        if (request.primaryFrame.texture != null) {
            request.primaryFrame.texture.recycle();
        }
        if (request.secondaryFrame != null && request.secondaryFrame.texture != null) {
            request.secondaryFrame.texture.recycle();
        }
        
        return frame;
    }

    /**
     * Passing null, as clearLastFrame does, recycles the cached frame and leaves none; passing the
     * cached texture itself keeps it alive.
     */
    private void replaceLastFrame(FrameTexture frame) {
        if (lastFrame != null && lastFrame != frame) {
            lastFrame.recycle();
        }
        lastFrame = frame;
    }

    private void prepareFrame() {
        if (frameInfo == null) return;
        holdingFrame = true;
        
        if (frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().lock();
        }
        if (frameInfo.getSecondSurfaceHolder() != null) {
            frameInfo.getSecondSurfaceHolder().lock();
        }
    }

    private void releaseFrame() {
        // Returns early when nothing is held, so the finally in setSurfaceSize can call it after
        // any path.
        if (frameInfo == null || !holdingFrame) return;
        holdingFrame = false;
        
        if (frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().unlock();
        }
        if (frameInfo.getSecondSurfaceHolder() != null) {
            frameInfo.getSecondSurfaceHolder().unlock();
        }
    }

    private void updateTexture() {
        // Latches the first holder's surface texture once after each onSurfaceSizeChanged, then
        // clears the flag so later frames skip it.
        if (textureDirty && frameInfo.getFirstSurfaceHolder() != null) {
            frameInfo.getFirstSurfaceHolder().updateTexImage();
            textureDirty = false;
        }
    }

    private void deliverBitmap(SurfaceHolder surfaceHolder) {
        // One-shot: the callback is cleared only after accept returns, so if rendering the bitmap
        // or the callback throws, the error is printed, the callback stays set and the next draw
        // tries again.
        try {
            if (frameCallback != null) {
                frameCallback.accept(new SurfaceFrameRenderer().renderFrame(surfaceHolder));
                frameCallback = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    public void reset() {
        // Drops pending frames under the lock and recycles the cached texture on the GL thread;
        // once that queued step has run, a draw finds no frame and clears the screen to black.
        synchronized (this) {
            frameInfo = null;
            renderRequest = null;
            
            if (glRenderer != null) {
                glRenderer.queueEvent(this::clearLastFrame);
            }
        }
        requestRender();
    }

    private void clearLastFrame() {
        replaceLastFrame(null);
    }

    // States: 0 idle, 1 seeking, 2 paused, 3 playing, 4 playback completed, 5 error.
    @Override
    public void onStateChanged(int newState, int error) {
        state = newState;
        
        switch (newState) {
            case 1:
                seeking = true;
                break;
            case 2:
            case 5:
            case 3:
                seeking = false;
                break;
            case 4:
                // With looping on, completion rewinds to 0 and starts again, keeping seeking true;
                // the position is then reported only when no composited request is pending.
                if (looping && player != null) {
                    seeking = true;
                    player.seekTo(0, 0, true);
                    player.start();
                } else {
                    seeking = false;
                }
                
                if (completionListener != null && renderRequest == null) {
                    completionListener.onPositionChanged(getCurrentPosition());
                }
                break;
        }
        
        // The state listener hears every transition, including those handled above.
        notifyState(newState);
    }

    public void setSurface(Object surface) {
        if (glRenderer == null) return;
        // Stops the renderer, sets the new surface, then starts it again against that surface.
        glRenderer.stop();
        glRenderer.setSurface(surface);
        glRenderer.start();
    }

    public void onSurfaceSizeChanged(int width, int height) {
        if (glRenderer == null) return;
        glRenderer.setSurfaceSize(width, height);
        // Flags the surface texture for latching on the next frame and asks for a draw at the new
        // size.
        textureDirty = true;
        requestRender();
    }

    public void onSurfaceDestroyed() {
        if (glRenderer == null) return;
        glRenderer.onSurfaceDestroyed();
    }

    public void queueRunnable(Runnable runnable) {
        if (glRenderer == null) return;
        glRenderer.queueRunnable(runnable);
    }

    public void requestRender() {
        if (glRenderer == null) return;
        glRenderer.requestRender();
    }

    // Accepts a frame while playing, or when its timestamp lies between the last and the requested position.
    private boolean shouldRender(Object frame) {
        if (frame == null) return false;
        
        if (state == 3) return true;

        long timestamp = 0L;
        if (frame instanceof FrameInfo) {
            timestamp = ((FrameInfo) frame).getTimestamp();
        } else if (frame instanceof RenderRequest) {
            timestamp = ((RenderRequest) frame).timestamp;
        }

        // The window spans the last offered timestamp and the current position in whichever order
        // they fall: last 1000 and current 3000 accept 1000 through 3000.
        long maxPosition = Math.max(lastTimestamp, currentPosition);
        long minPosition = Math.min(lastTimestamp, currentPosition);
        
        // Both at zero, as at the start, accepts any frame.
        if (maxPosition == minPosition && maxPosition == 0) {
            lastTimestamp = timestamp;
            return true;
        }

        long threshold = 0L;
        if (timestampThreshold != null) {
            try {
                // The threshold function is called with null, so it must not read its argument.
                threshold = timestampThreshold.apply(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // When both positions sit exactly at the threshold, any frame is accepted.
        if (maxPosition == minPosition && maxPosition == threshold) {
            lastTimestamp = timestamp;
            return true;
        }

        if (timestamp <= maxPosition && timestamp >= minPosition) {
            lastTimestamp = timestamp;
            return true;
        }

        // A rejected frame still moves lastTimestamp, so the window shifts: after accepting 2500
        // in the 1000..3000 window, a frame at 4000 is rejected and the next window is 3000..4000.
        lastTimestamp = timestamp;
        return false;
    }

    @Override
    public void onFrameAvailable(Object frame, boolean isRequest) {
        synchronized (this) {
            // Keeps only the newest accepted frame and requests the render while still holding the
            // lock.
            if (!shouldRender(frame)) return;

            if (isRequest) {
                renderRequest = (RenderRequest) frame;
                frameInfo = null;
            } else {
                frameInfo = (FrameInfo) frame;
                renderRequest = null;
            }
            requestRender();
        }
        
        // The position is posted to the main thread outside the lock, so listener code runs there
        // and not under the lock.
        if (completionListener != null) {
            mainHandler.post(() -> notifyPosition(isRequest));
        }
    }

    private void notifyPosition(boolean isRequest) {
        // Rechecks the listener because release may have cleared it before the post runs, and
        // reports only for plain frames, not composited requests.
        if (completionListener != null && !isRequest) {
            completionListener.onPositionChanged(getCurrentPosition());
        }
    }

    private void notifyState(int newState) {
        // The state goes out as the first argument of onSizeChanged with the rest zero, and is
        // logged only when a listener is set.
        if (stateListener != null) {
            stateListener.onSizeChanged(newState, 0, 0, 0);
            Logger.log("VideoPlayer", "state = " + stateName(newState));
        }
    }

    private String stateName(int state) {
        switch (state) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_SEEKING";
            case 2:
                return "STATE_PAUSED";
            case 3:
                return "STATE_PLAYING";
            case 5:
                return "STATE_ERROR";
            case 4:
                return "STATE_PLAYBACK_COMPLETED";
            default:
                // Values without a name are logged as their number.
                return "" + state;
        }
    }

    /**
     * Routes each task from a surface holder onto the GL renderer's event queue.
     */
    static class RendererDispatcher implements com.jalralin.instashot.player.Dispatcher {
        private GLThreadRenderer renderer;

        RendererDispatcher(GLThreadRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void dispatch(Runnable task) {
            renderer.queueEvent(task);
        }
    }

    // ---- the names the presenters call for the members above

    public void addClip(MediaClipInfo clipInfo, int index) {
        addVideo(clipInfo, index);
    }

    public void addVideoClip(MediaClipInfo clipInfo, int index) {
        addVideo(clipInfo, index);
    }

    public void removeClip(int index) {
        if (player == null) return;
        player.removeClip(index);
    }

    public void moveClip(int fromIndex, int toIndex) {
        if (player == null) return;
        player.moveClip(fromIndex, toIndex);
    }

    public void clearClips() {
        if (player == null) return;
        player.clearClips();
    }

    public void updateClipProperty(int index, VideoClipProperty property) {
        setClipProperty(index, property);
    }

    /** Speed of clip {@code index}. */
    public void updateSpeed(int index, float speed) {
        if (player == null) return;
        player.setClipProperty(index, withSpeed(index, speed));
    }

    private VideoClipProperty withSpeed(int index, float speed) {
        VideoClipProperty property = new VideoClipProperty();
        // Starts from the clip's stored property when the clip manager holds a MediaClipInfo at
        // that index, otherwise from a new default property; only speed is changed.
        Object clip = com.jalralin.instashot.common.MediaClipManager.getInstance(context).getClip(index);
        if (clip instanceof MediaClipInfo) {
            property = ((MediaClipInfo) clip).getVideoClipProperty();
        }
        property.speed = speed;
        return property;
    }

    public void addAudio(AudioClip audioClip) {
        setClipBounds(audioClip);
    }

    public void addAudioClip(AudioClip audioClip) {
        setClipBounds(audioClip);
    }

    public void addClip(AudioClip audioClip) {
        setClipBounds(audioClip);
    }

    public void updateAudio(AudioClip audioClip) {
        applyClipEffects(audioClip);
    }

    public void refreshClip(com.jalralin.instashot.videoengine.AudioClipInfo audioClip) {
        if (player == null) return;
        player.setAudioClip(audioClip.row, audioClip.column, audioClip.getAudioClipProperty());
    }

    /** The size the sound's waveform is drawn at. */
    public void setClipSize(com.jalralin.instashot.videoengine.AudioClipInfo audioClip, int width, int height) {
        audioClip.width = width;
        audioClip.height = height;
    }

    public void removeAudio(AudioClip audioClip) {
        if (player == null) return;
        player.removeAudioClip(audioClip);
    }

    public void removeClip(AudioClip audioClip) {
        removeAudio(audioClip);
    }

    public void start() {
        play();
    }

    public void stop() {
        stopPlayback();
    }

    /** Shows the frame at the current position again. */
    public void refresh() {
        // Index -1 makes updatePosition keep the time as a timeline position, so this seeks the
        // player again to where it already is.
        seekTo(-1, getCurrentPosition(), true);
    }

    public void refreshPlayer() {
        refresh();
    }

    public void prepare() {
        refresh();
    }

    public void prepareClips() {
        refresh();
    }

    /** Editing a clip holds the playback. */
    public void beginEdit() {
        pause();
    }

    public void endEdit() {
        refresh();
    }

    public void seekTrack(int clipIndex, long timeUs, boolean exact) {
        seekTo(clipIndex, timeUs, exact);
    }

    public void setCurrentClip(int clipIndex) {
        if (clipIndex >= 0) {
            seekToClip(clipIndex);
        }
    }

    public int getPlaybackState() {
        return getState();
    }

    public long getPosition() {
        return getCurrentPosition();
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isPreparing() {
        // States 0 and 1 both count as preparing.
        return state == 0 || state == 1;
    }

    public boolean isProcessing() {
        return seeking;
    }

    public void setVolume(float volume) {
        // The volume is remembered even while muted and applied by unmute; prepareVolume pushes
        // the stored value to the player again.
        this.volume = volume;
        if (player != null && !muted) {
            player.setVolume(volume);
        }
    }

    public void prepareVolume() {
        setVolume(volume);
    }

    public void mute() {
        // Sets the player volume to 0 without touching the stored volume, so unmute restores it.
        muted = true;
        if (player != null) {
            player.setVolume(0f);
        }
    }

    public void unmute() {
        muted = false;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void updateSurfaceSize(int width, int height) {
        onSurfaceSizeChanged(width, height);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        setCompletionListener(listener);
    }

    public void setPositionChangedListener(OnPositionChangedListener listener) {
        setCompletionListener(listener);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        setStateListener(listener);
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        setStateListener(listener);
    }

    /** Maps a clip and a time in it to the timeline. */
    public void setSeekTimeResolver(Function<SegmentInfo, Long> resolver) {
        setPositionMapper(resolver);
    }

    public void setTimestampProvider(Function<SegmentInfo, Long> provider) {
        setPositionMapper(provider);
    }

    /** The time a render request's frame is taken as. */
    public void setEndTimeResolver(Function<SegmentInfo, Long> resolver) {
        setTimestampThreshold(resolver);
    }

    public void setDurationProvider(Function<SegmentInfo, Long> provider) {
        setTimestampThreshold(provider);
    }
}
