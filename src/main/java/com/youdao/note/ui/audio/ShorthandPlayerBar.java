/*
 * A playback bar for shorthand editing with four equal-width buttons, where each button only
 * reports the user's intent to the listener. Playback runs through play(), pause() and stop() on a
 * single MediaPlayer at a time. mPlayer, mPlayingPosition and mIsPaused together decide whether
 * play() resumes the current segment or loads a new file. When a segment finishes, the bar does
 * not advance by itself; it asks the listener to play the next one.
 */
package com.youdao.note.ui.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.youdao.note.utils.L;

import java.io.IOException;
import java.util.List;

/**
 * 速记编辑时的播放栏：逐段播放速记的录音（一段一个文件），一段放完通知监听者播下一段；
 * 另有撤销、重做和收起键盘按钮。
 */
public class ShorthandPlayerBar extends LinearLayout implements MediaPlayer.OnCompletionListener {

    public interface ShorthandPlayListener {
        void onPlayNextAudio();

        void onAudioPlay();

        void onAudioPause();

        void onHideKeyboard();

        void onUndoOperation();

        void onRedoOperation();
    }

    private ShorthandPlayListener mListener;
    private MediaPlayer mPlayer;
    /**
     * -1 means no segment is loaded; stop() and each failed play() leave it at this value.
     */
    private int mPlayingPosition = -1;
    /**
     * Set only when pause() actually paused a playing player; it lets play() resume the same
     * segment instead of reloading its file.
     */
    private boolean mIsPaused = false;

    private ImageButton mPlayButton;
    private ImageButton mUndoButton;
    private ImageButton mRedoButton;

    public ShorthandPlayerBar(Context context) {
        this(context, null);
    }

    public ShorthandPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mPlayButton = addButton(context, android.R.drawable.ic_media_play, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // The button does not start or pause playback itself; the listener is expected to
                // call play() or pause().
                if (isPlaying()) {
                    mListener.onAudioPause();
                } else {
                    mListener.onAudioPlay();
                }
            }
        });
        mUndoButton = addButton(context, android.R.drawable.ic_menu_revert, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUndoOperation();
                }
            }
        });
        mRedoButton = addButton(context, android.R.drawable.ic_menu_rotate, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRedoOperation();
                }
            }
        });
        addButton(context, android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHideKeyboard();
                }
            }
        });
        // Undo and redo start disabled until the owner reports otherwise through onUndoRedoEnable.
        onUndoRedoEnable(false, false);
    }

    private ImageButton addButton(Context context, int icon, OnClickListener listener) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 makes the buttons share the bar's width equally.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setShorthandPlayListener(ShorthandPlayListener listener) {
        mListener = listener;
    }

    public void onUndoRedoEnable(boolean isUndoEnable, boolean isRedoEnable) {
        mUndoButton.setEnabled(isUndoEnable);
        mRedoButton.setEnabled(isRedoEnable);
    }

    /**
     * 播放第 position 段，从该段 percent（0 到 1）处开始；暂停中的同一段则接着播。
     */
    public void play(int position, float percent, List<String> paths) {
        // Resume path: percent and paths are ignored, and playback continues from where pause()
        // stopped.
        if (mPlayer != null && mIsPaused && position == mPlayingPosition) {
            mPlayer.start();
            mIsPaused = false;
            mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
            return;
        }
        // Releasing the old player first keeps only one MediaPlayer alive and resets the position,
        // so an invalid index below leaves the bar idle.
        stop();
        if (paths == null || position < 0 || position >= paths.size()) {
            L.w(this, "no audio for position " + position);
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(paths.get(position));
            player.prepare();
            int duration = player.getDuration();
            // Seeks only when percent is strictly between 0 and 1 and the length is known; for
            // example, 60000 ms at 0.25 seeks to 15000 ms, while 0 or 1 starts from the beginning.
            if (percent > 0 && percent < 1 && duration > 0) {
                player.seekTo((int) (duration * percent));
            }
            player.setOnCompletionListener(this);
            player.start();
        } catch (IOException | RuntimeException e) {
            L.e(this, "play audio failed: " + paths.get(position), e);
            player.release();
            return;
        }
        // The fields are updated only after start() succeeds, so a failed load never becomes the
        // current segment.
        mPlayer = player;
        mPlayingPosition = position;
        mIsPaused = false;
        mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public boolean isPlaying() {
        // mIsPaused is checked too, so a paused segment counts as not playing even though a player
        // is still held.
        return mPlayer != null && !mIsPaused && mPlayer.isPlaying();
    }

    /**
     * 当前段的时长（毫秒），没有在播时为 0。
     */
    public int getDuration() {
        // Returns 0 only when no player is held; a paused or finished segment still reports its
        // length.
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public void pause() {
        // Only a player that is actually playing is paused, but the play icon is restored in every
        // case.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsPaused = true;
        }
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void stop() {
        if (mPlayer != null) {
            // MediaPlayer.stop throws IllegalStateException in some states; catching it makes sure
            // release() still runs.
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                L.e(this, "stop failed", e);
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingPosition = -1;
        mIsPaused = false;
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void release() {
        stop();
        // Dropping the listener stops any further callbacks, including one from a completion that
        // arrives later.
        mListener = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The finished player stays in mPlayer with mIsPaused false, so the next play() call goes
        // through stop() and loads a new file.
        if (mListener != null) {
            mListener.onPlayNextAudio();
        }
    }
}
