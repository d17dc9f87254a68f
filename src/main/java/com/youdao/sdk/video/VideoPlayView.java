/*
 * A SurfaceView that wraps one MediaPlayer and acts as a MediaController.MediaPlayerControl for a
 * video URI. setVideoPath or setVideoUri stores the URI and calls openVideo, which builds the
 * player only once both the URI and a surface holder exist, installs this view's listener objects,
 * and prepares asynchronously. Until the prepared flag is set, start and seekTo only record a
 * pending start or seek, and most queries return neutral values. Outside listener and callback
 * classes read and change the private state through the static accessors, so the prepared flag,
 * holder and player can change from outside these methods.
 */
package com.youdao.sdk.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.youdao.sdk.other.ProxyCacheHelper;
import com.youdao.sdk.other.VideoSizeChangedHandler;
import com.youdao.sdk.other.PreparedHandler;
import com.youdao.sdk.other.CompletionHandler;
import com.youdao.sdk.other.ErrorHandler;
import com.youdao.sdk.other.BufferingUpdateHandler;
import com.youdao.sdk.other.SurfaceStateCallback;

import java.io.IOException;

public class VideoPlayView extends SurfaceView implements MediaController.MediaPlayerControl {
    /**
     * Set true by setVideoUri and false by releasePlayer; setActive and setActiveFlag can also
     * change it directly.
     */
    private boolean active;
    private String logTag = "VideoView";
    private Context context;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;
    private Uri videoUri;
    /**
     * True when start() was called before the player was ready; pause() and setVideoUri clear it,
     * and other classes read it through isPendingStart.
     */
    private boolean pendingStart;
    /**
     * Position given to seekTo while the player was not ready; setVideoUri resets it to 0.
     */
    private int pendingSeek;
    private int lastSeekPosition;
    private int savedPosition;
    private MediaController mediaController;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Duration returned by getDuration; -1 means not yet known and is set again each time
     * openVideo builds a player.
     */
    private int cachedDuration;
    /**
     * Last buffering percentage, stored through setBufferPercent and reset to 0 for each new
     * player.
     */
    private int bufferPercent;
    private MediaPlayer.OnErrorListener errorListener;
    private VideoPlayView.PlayCallback playCallback;
    /**
     * Each handler is built with a reference to this view; openVideo installs the five player
     * listeners on every new MediaPlayer, and initialize registers surfaceCallback on the holder.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeChangedHandler(this);

    MediaPlayer.OnPreparedListener preparedHandler = new PreparedHandler(this);
    private MediaPlayer.OnCompletionListener completionHandler = new CompletionHandler(this);
    private MediaPlayer.OnErrorListener errorHandler = new ErrorHandler(this);
    private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new BufferingUpdateHandler(this);
    SurfaceHolder.Callback surfaceCallback = new SurfaceStateCallback(this);

    // Accessors used by the player's listener and surface callback classes.
    public static String logTagOf(VideoPlayView view) {
        return view.logTag;
    }

    public static Context contextOf(VideoPlayView view) {
        return view.context;
    }

    public static Uri videoUriOf(VideoPlayView view) {
        return view.videoUri;
    }

    /**
     * This is the only assignment of the holder besides its null initial value, and openVideo does
     * nothing while the holder is null.
     */
    public static void setSurfaceHolder(VideoPlayView view, SurfaceHolder holder) {
        view.surfaceHolder = holder;
    }

    public static void setMediaPlayer(VideoPlayView view, MediaPlayer player) {
        view.mediaPlayer = player;
    }

    public static MediaPlayer mediaPlayerOf(VideoPlayView view) {
        return view.mediaPlayer;
    }

    public static void setPrepared(VideoPlayView view, boolean prepared) {
        view.prepared = prepared;
    }

    public static boolean isPrepared(VideoPlayView view) {
        return view.prepared;
    }

    public static void setVideoWidth(VideoPlayView view, int width) {
        view.videoWidth = width;
    }

    public static int videoWidthOf(VideoPlayView view) {
        return view.videoWidth;
    }

    public static void setVideoHeight(VideoPlayView view, int height) {
        view.videoHeight = height;
    }

    public static int videoHeightOf(VideoPlayView view) {
        return view.videoHeight;
    }

    public static void setLastSeekPosition(VideoPlayView view, int position) {
        view.lastSeekPosition = position;
    }

    public static int lastSeekPositionOf(VideoPlayView view) {
        return view.lastSeekPosition;
    }

    public static void setSavedPosition(VideoPlayView view, int position) {
        view.savedPosition = position;
    }

    public static int savedPositionOf(VideoPlayView view) {
        return view.savedPosition;
    }

    public static MediaController mediaControllerOf(VideoPlayView view) {
        return view.mediaController;
    }

    public static MediaPlayer.OnCompletionListener completionListenerOf(VideoPlayView view) {
        return view.completionListener;
    }

    public static MediaPlayer.OnPreparedListener preparedListenerOf(VideoPlayView view) {
        return view.preparedListener;
    }

    public static void setBufferPercent(VideoPlayView view, int percent) {
        view.bufferPercent = percent;
    }

    public static MediaPlayer.OnErrorListener errorListenerOf(VideoPlayView view) {
        return view.errorListener;
    }

    public static void setPendingStart(VideoPlayView view, boolean pendingStart) {
        view.pendingStart = pendingStart;
    }

    public static boolean isPendingStart(VideoPlayView view) {
        return view.pendingStart;
    }

    public static void setPendingSeek(VideoPlayView view, int position) {
        view.pendingSeek = position;
    }

    public static int pendingSeekOf(VideoPlayView view) {
        return view.pendingSeek;
    }

    public static VideoPlayView.PlayCallback playCallbackOf(VideoPlayView view) {
        return view.playCallback;
    }

    public static void setActiveFlag(VideoPlayView view, boolean active) {
        view.active = active;
    }

    /**
     * Lets outside classes retry openVideo, for example once a holder has been set.
     */
    public static void requestOpenVideo(VideoPlayView view) {
        view.openVideo();
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * SetLayoutSize
     *
     * @param width  width
     * @param height height
     */
    public void setLayoutSize(int width, int height) {
        // getLayoutParams returns null until layout params exist, usually once the view has a
        // parent, so calling this earlier throws.
        ViewGroup.LayoutParams laParams = this.getLayoutParams();
        laParams.height = height;
        laParams.width = width;
        this.setLayoutParams(laParams);
    }

    public VideoPlayView(Context context) {
        super(context);
        this.context = context;
        this.initialize();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        this.initialize();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initialize();
    }

    /**
     * Keeps the video's aspect ratio inside the size the parent allows by shrinking one side;
     * before the size is known both video dimensions are 0 and the default measurement is used.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            // Cross-multiplication compares the ratios without division: for a 1280x720 video in
            // 1080x1920, 1280*1920 > 1080*720, so height becomes 1080*720/1280 = 607 and width
            // stays 1080.
            if (this.videoWidth * height > width * this.videoHeight) {
                height = width * this.videoHeight / this.videoWidth;
            } else if (this.videoWidth * height < width * this.videoHeight) {
                width = height * this.videoWidth / this.videoHeight;
            }
        }

        this.setMeasuredDimension(width, height);
    }

    /**
     * Registers the surface callback so the holder is delivered later; the player cannot open
     * until then.
     */
    private void initialize() {
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.getHolder().addCallback(this.surfaceCallback);
        this.getHolder().setType(3);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    public void setVideoPath(String path) {
        // Local paths are parsed as they are; any path starting with "http", including https, may
        // go through the caching proxy.
        if (!path.startsWith("http")) {
            setVideoUri(Uri.parse(path));
        } else {
            try {
                // Only checks that the cache library is on the classpath; if it is missing, the
                // ClassNotFoundException falls back to the original URL.
                Class.forName("com.danikula.videocache.HttpProxyCacheServer");
                setVideoUri(Uri.parse(ProxyCacheHelper.getProxy(context).getProxyUrl(path)));
            } catch (ClassNotFoundException e) {
                setVideoUri(Uri.parse(path));
            }
        }
    }

    public void setVideoUri(Uri uri) {
        // Clears a pending start and seek from any earlier video so they do not carry over to the
        // new URI.
        this.setActive(true);
        this.videoUri = uri;
        this.pendingStart = false;
        this.pendingSeek = 0;
        this.openVideo();
        this.requestLayout();
        this.invalidate();
    }

    public void releasePlayer() {
        // Stops and releases the player so its resources are freed; afterwards the query methods
        // return their not-ready values until a new URI is set.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        this.setActive(false);
    }

    private void openVideo() {
        // With no URI or no holder yet this returns silently, so a URI set before the surface
        // exists waits for a later call.
        if (this.videoUri != null && this.surfaceHolder != null) {
            // Broadcasts a pause command to the music service before taking over audio.
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            this.context.sendBroadcast(intent);
            // A previous player is reset and released first, so only one player is open at a time.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(this.preparedHandler);
                this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
                // Prepared, duration and buffer state are reset before prepareAsync, so queries
                // give not-ready values until the prepared handler runs.
                this.prepared = false;
                Log.v(this.logTag, "reset duration to -1 in openVideo");
                this.cachedDuration = -1;
                this.mediaPlayer.setOnCompletionListener(this.completionHandler);
                this.mediaPlayer.setOnErrorListener(this.errorHandler);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingHandler);
                this.bufferPercent = 0;
                this.mediaPlayer.setDataSource(this.context, this.videoUri);
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setAudioStreamType(3);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Returns at once; preparation finishes later in the prepared listener, which is
                // outside this method.
                this.mediaPlayer.prepareAsync();
                this.attachMediaController();
            } catch (IOException e) {
                Log.w(this.logTag, "Unable to open content: " + this.videoUri, e);
                if (this.errorListener != null) {
                    this.errorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IllegalArgumentException e) {
                Log.w(this.logTag, "Unable to open content: " + this.videoUri, e);
                if (this.errorListener != null) {
                    this.errorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }

        }
    }

    /**
     * Nothing happens without both a player and a controller; the controller anchors to the parent
     * view when there is one, otherwise to this view.
     */
    private void attachMediaController() {
        if (this.mediaPlayer != null && this.mediaController != null) {
            this.mediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            this.mediaController.setAnchorView(anchorView);
            // The controller is enabled only if the player is already prepared at attach time.
            this.mediaController.setEnabled(this.prepared);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Shows or hides the controller only once playback is prepared; returning false leaves the
     * event unconsumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.prepared && this.mediaPlayer != null && this.mediaController != null) {
            this.toggleControls();
        }

        return false;
    }

    public boolean onTrackballEvent(MotionEvent ev) {
        if (this.prepared && this.mediaPlayer != null && this.mediaController != null) {
            this.toggleControls();
        }

        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fixed set of key codes, and any key before preparation, skip this branch and go to the
        // default handling.
        if (this.prepared && keyCode != 4 && keyCode != 24 && keyCode != 25 && keyCode != 82 && keyCode != 5 && keyCode != 6 && this.mediaPlayer != null && this.mediaController != null) {
            // Codes 79 and 85 toggle between playing and paused and consume the event; code 86
            // pauses only while playing, and any other key toggles the controller and still
            // reaches the default handling.
            if (keyCode != 79 && keyCode != 85) {
                if (keyCode == 86 && this.mediaPlayer.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                } else {
                    this.toggleControls();
                }
            } else {
                if (this.mediaPlayer.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                } else {
                    this.start();
                    this.mediaController.hide();
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toggleControls() {
        if (this.mediaController.isShowing()) {
            this.mediaController.hide();
        } else {
            this.mediaController.show();
        }

    }

    /**
     * Before preparation the request is only recorded in pendingStart.
     */
    public void start() {
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.start();
            this.pendingStart = false;
        } else {
            this.pendingStart = true;
        }

    }

    /**
     * Clears a start deferred by start(), even when the player was not playing.
     */
    public void pause() {
        if (this.mediaPlayer != null && this.prepared && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }

        this.pendingStart = false;
    }

    /**
     * A positive duration is cached after the first query, while 0 or a negative value is queried
     * again on the next call; without a prepared player it returns -1.
     */
    public int getDuration() {
        if (this.mediaPlayer != null && this.prepared) {
            if (this.cachedDuration > 0) {
                return this.cachedDuration;
            } else {
                this.cachedDuration = this.mediaPlayer.getDuration();
                return this.cachedDuration;
            }
        } else {
            this.cachedDuration = -1;
            return this.cachedDuration;
        }
    }

    /**
     * Returns 0 until a player is prepared.
     */
    public int getCurrentPosition() {
        return this.mediaPlayer != null && this.prepared ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Before preparation the position is only stored in pendingSeek, and a later call overwrites
     * an earlier one.
     */
    public void seekTo(int i) {
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.seekTo(i);
        } else {
            this.pendingSeek = i;
        }

    }

    public boolean isPlaying() {
        return this.mediaPlayer != null && this.prepared ? this.mediaPlayer.isPlaying() : false;
    }

    /**
     * Returns the stored percentage while any player exists, prepared or not.
     */
    public int getBufferPercentage() {
        return this.mediaPlayer != null ? this.bufferPercent : 0;
    }

    public boolean canPause() {
        return false;
    }

    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getAudioSessionId() {
        return this.mediaPlayer != null ? this.mediaPlayer.getAudioSessionId() : 0;
    }

    public interface PlayCallback {
        void onPlayEvent();
    }
}
