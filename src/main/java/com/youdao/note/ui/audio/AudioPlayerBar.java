/*
 * Drives a single MediaPlayer for one audio Uri from a bar with play, pause and close buttons, a
 * seek bar and two time labels. The play overloads store the Uri, and innerPlay builds a fresh
 * player from it. innerPlay sets the seek bar range to the duration and starts a Handler loop that
 * refreshes the bar and position label once a second while audio plays. Button clicks and seek bar
 * drags lead back into pause, resume, innerPlay or seekTo. Player callbacks go to the optional
 * AudioPlayListener before the player is released, and a null mPlayer means no player exists.
 */
package com.youdao.note.ui.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;

public class AudioPlayerBar extends LinearLayout implements MediaPlayer.OnErrorListener,  MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;
    private View mPlayButton;
    private View mPauseButton;
    private TextView mCurPosView;
    private TextView mDurationView;
    private Uri mUri;
    private MediaPlayer mPlayer;
    /**
     * Last progress the seek bar reported, in milliseconds because the bar's maximum is the
     * duration; it is applied as the seek target when a drag ends.
     */
    private int mNextSeekTo;

    public interface AudioPlayListener {
        void onPlay(MediaPlayer mp);
        void onSeekComplete(MediaPlayer mp);
        boolean onError(MediaPlayer mp, int what, int extra);
        void onCompletion(MediaPlayer mp);
        void onClose();
    }

    private static final int SEEK_BAR_STATUS_UNTRACK = 0;
    private static final int SEEK_BAR_STATUS_TRACK = 1;
    private static final int MESSAGE_UPDATE_PROGRESS = 1;
    /**
     * While the user drags (TRACK), the Handler loop stops overwriting the bar and label, so the
     * thumb and label follow the finger instead of the playback position.
     */
    private int mSeekBarStatus = SEEK_BAR_STATUS_UNTRACK;
    private boolean mIsClosed = true;
    /**
     * Set through setNewCreate and cleared by the play and close buttons.
     */
    private boolean mIsNewCreate = false;

    private AudioPlayListener mListener;

    /**
     * Each MESSAGE_UPDATE_PROGRESS refreshes the position unless a drag is in progress. It reposts
     * itself 1000 ms later only while the player is playing, so the loop ends on its own after a
     * pause or completion.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_UPDATE_PROGRESS && mPlayer != null) {
                if (mSeekBarStatus == SEEK_BAR_STATUS_UNTRACK) {
                    mSeekBar.setProgress(mPlayer.getCurrentPosition());
                    mCurPosView.setText(UnitUtils.getDuration(mPlayer.getCurrentPosition()));
                }
                if (mPlayer.isPlaying()) {
                    postUpdateSeekBar();
                }
            }
        }
    };

    public AudioPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_player_bar, this, true);

        mSeekBar = (SeekBar)findViewById(R.id.audio_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlayButton = findViewById(R.id.audio_play);
        mPauseButton = findViewById(R.id.audio_pause);

        mCurPosView = (TextView)findViewById(R.id.curPos);
        mDurationView = (TextView)findViewById(R.id.duration);

        findViewById(R.id.audio_finish).setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
    }

    /**
     * The audio file path as the same to the file
     * @param path
     * @throws IllegalStateException
     * @throws IOException
     */
    public void play(String path) throws IllegalStateException, IOException {
        play(new File(path));
    }

    /**
     * Play the audio file, the UI will be changed when audio is playing
     * @param file
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public void play(File file) throws IllegalArgumentException, IllegalStateException, IOException {
        mUri = Uri.fromFile(file);
        innerPlay();
    }

    /**
     * Play the audio from the resource, the UI will be changed when audio is playing
     * @param uri
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public void play(Uri uri) throws IllegalArgumentException, IllegalStateException, IOException {
        mUri = uri;
        innerPlay();
    }

    /**
     * Start play the audio file and change the UI
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    private void innerPlay() throws IllegalArgumentException, IllegalStateException, IOException {
        // Releasing first makes every call replace the player. Removing queued updates keeps two
        // loops from running, since a new update is sent at the end.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        // MediaPlayer.create prepares synchronously and returns null on failure, which is turned
        // into an IOException here.
        mPlayer = MediaPlayer.create(getContext(), mUri);
        if (mPlayer == null) {
            throw new IOException("Cannot create player for " + mUri);
        }
        // This is cleared once the player is created, so isClosed() reports false even if a
        // later step throws.
        mIsClosed = false;
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        // The bar's maximum is the duration in ms, so progress equals position. For example, in a
        // 90000 ms clip, progress 45000 is the midpoint.
        mSeekBar.setMax(getDuration());
        mDurationView.setText(UnitUtils.getDuration(getDuration()));
        mPlayer.start();
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);
        // The first refresh runs at once; later ones come through postUpdateSeekBar at one-second
        // intervals.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
    }

    private void postUpdateSeekBar() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 1000);
    }

    /**
     * Stop playing and change UI, you need to play it later.
     */
    public void pause() {
         // Does nothing without a player. Cancelling the loop keeps the label showing the paused
         // text rather than a time.
         if (mPlayer != null) {
            mPlayer.pause();
            mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
            mCurPosView.setText(R.string.paused);
            mPauseButton.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Continue play the audio file
     */
    public void resume() {
        // Needs an existing player. The loop restarts through the delayed post, so the first
        // refresh comes about a second later.
        if (mPlayer == null) {
            throw new IllegalStateException("You have not start any audio now.");
        }
        mPlayer.start();
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);
        postUpdateSeekBar();
    }
    
    /**
     * Stop and release audio player
     */
    public void stop() {
        // Queued updates are left pending, but the handler checks mPlayer for null, so they do
        // nothing. Setting progress to 0 also resets the label through onProgressChanged.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mSeekBar.setProgress(0);
        mPauseButton.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Change the position of the audio file to play
     * @param msec
     */
    public void seekTo(int msec) {
        // Precondition: a player must exist, as with getDuration below; neither method checks
        // mPlayer.
        mPlayer.seekTo(msec);
    }
    
    /**
     * Set the listener for the order event
     * @param listener
     */
    public void setAudioPlayListener(AudioPlayListener listener) {
       mListener = listener;
    }

    
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mListener != null) {
            mListener.onError(mp, what, extra);
        }
        stop();
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onSeekComplete(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onCompletion(mp);
        }
        stop();
        mSeekBar.setProgress(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setNewCreate(boolean isNewCreate) {
        mIsNewCreate = isNewCreate;
    }

    @Override
    public void onClick(View v) {
        // Resumes the existing player or, after a stop, completion or error, recreates one from
        // the stored mUri; any failure goes to stop, which puts the play button back.
        if (v.getId() == R.id.audio_play) {
            if (mIsNewCreate) {
                mIsNewCreate = false;
            }
            if (mPlayer != null) {
                resume();
            } else {
                try {
                    innerPlay();
                } catch (Exception e) {
                    stop();
                }
            }
        } else if (v.getId() == R.id.audio_pause) {
            pause();
        } else if (v.getId() == R.id.audio_finish) {
            if (mIsNewCreate) {
                mIsNewCreate = false;
            }
            close();
        }
    }

    private void close() {
        stop();
        mIsClosed = true;
        if (mListener != null) {
            mListener.onClose();
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mNextSeekTo = progress;
        mCurPosView.setText(UnitUtils.getDuration(mNextSeekTo));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mSeekBarStatus = SEEK_BAR_STATUS_TRACK;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // If no player exists when the drag ends, playback restarts from mUri and then jumps to
        // the dragged position. Failures are only printed.
        if (mPlayer == null) {
            try {
                innerPlay();
                mPlayer.seekTo(mNextSeekTo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            mPlayer.seekTo(mNextSeekTo);
        }
        // This happens, for example, after a drag while paused, since seeking does not start
        // playback.
        if (mPlayer == null || !mPlayer.isPlaying()) {
            mCurPosView.setText(R.string.paused);
        }
        // Lets the loop update the bar again, although the loop is only running if playback is
        // active.
        mSeekBarStatus = SEEK_BAR_STATUS_UNTRACK;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

}
