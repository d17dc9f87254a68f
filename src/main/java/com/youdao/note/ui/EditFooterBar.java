/*
 * Footer toolbar of the note editor. It switches between four child bars inflated from one layout:
 * the action buttons, the handwriting keys, the audio recorder and the audio player. Clicks from
 * the action bar, the handwriting bar and the pop-up menu all land in onClick, which forwards them
 * to EditActionListener or HandWriteListener. Recording runs startRecord, then innerStartRecord,
 * then the recorder bar, which calls back onRecordFinished; that hands the audio meta to the
 * listener and then shows the player, records again or closes. Each mode method hides the other
 * child bars itself, and isExpanded follows the width toggle animation.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.AudioResource;
import com.youdao.note.data.resource.AudioResourceMeta;
import com.youdao.note.ui.audio.AudioPlayerBar;
import com.youdao.note.ui.audio.AudioRecordBar;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;

public class EditFooterBar extends FrameLayout implements View.OnClickListener,
        AudioRecordBar.AudioRecordListener, AudioPlayerBar.AudioPlayListener, Animation.AnimationListener {
    private Context mContext;
    private EditActionListener mActionListener;

    private View mActionBar;
    private HandWriteListener mHandWriteListener;
    private ImageView mToggleButton;
    private MoreMenuPopUpWindow mPopMenu;
    private AudioRecordBar mRecorderBar;
    private AudioPlayerBar mPlayerBar;
    private LinearLayout mHandWriteBar;
    /**
     * Audio resource for the recording in progress. It is created lazily in innerStartRecord and
     * cleared only once a finished recording file exists, so a recording whose file never appeared
     * keeps the same resource id for the next attempt.
     */
    private AudioResourceMeta audioMeta;
    /**
     * Owner id handed to ResourceUtils when a new empty audio resource is generated; set it before
     * the first recording.
     */
    private String mOwnerId;

    /**
     * Optional; while null, startRecord skips the permission step and records at once.
     */
    private IAudioPermissionChecker mAudioPermissionChecker = null;

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    public void setAudioPermissionChecker(IAudioPermissionChecker checker) {
        mAudioPermissionChecker = checker;
    }

    /**
     * Inflates the layout into this frame and starts with the player and recorder hidden. Java
     * runs the field initializers, such as mYNote, isExpanded and mPadHandwriteLandScape, before
     * this body, so they are already set when it runs.
     */
    public EditFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.edit_footer_bar, this,
                true);
        mActionBar = findViewById(R.id.actions);
        mRecorderBar = (AudioRecordBar) findViewById(R.id.audio_recorder);
        mPlayerBar = (AudioPlayerBar) findViewById(R.id.audio_player);
        mHandWriteBar = (LinearLayout) findViewById(R.id.handwrite_footer);
        mPlayerBar.setVisibility(GONE);
        mRecorderBar.setVisibility(GONE);
        init();
    }

    public EditFooterBar(Context context) {
        this(context, null);
    }

    public void showTodo() {
        mActionBar.findViewById(R.id.todo).setVisibility(View.VISIBLE);
    }

    public void hideHandWrite() {
        mActionBar.findViewById(R.id.handwriting).setVisibility(View.GONE);
    }

    public void hideRerord() {
        mActionBar.findViewById(R.id.record).setVisibility(View.GONE);
    }

    public void hideScanText() {
        mActionBar.findViewById(R.id.scan_text).setVisibility(View.GONE);
    }

    public void showHandWrite() {
        mActionBar.findViewById(R.id.handwriting).setVisibility(View.VISIBLE);
    }

    public void setActionListener(EditActionListener l) {
        mActionListener = l;
    }

    public void setHandWriteListener(HandWriteListener listener) {
        mHandWriteListener = listener;
    }

    public void setToggleButton(ImageView view) {
        mToggleButton = view;
    }

    /**
     * Routes every action-bar and handwriting-bar button to onClick, and registers this view for
     * recorder and player callbacks.
     */
    private void init() {
        mActionBar.findViewById(R.id.camera).setOnClickListener(this);
        mActionBar.findViewById(R.id.gallery).setOnClickListener(this);
        mActionBar.findViewById(R.id.handwriting).setOnClickListener(this);
        mActionBar.findViewById(R.id.scan_text).setOnClickListener(this);
        mActionBar.findViewById(R.id.record).setOnClickListener(this);
        mActionBar.findViewById(R.id.todo).setOnClickListener(this);

        mHandWriteBar.findViewById(R.id.handwrite_exit).setOnClickListener(this);
        mHandWriteBar.findViewById(R.id.handwrite_blank).setOnClickListener(this);
        mHandWriteBar.findViewById(R.id.handwrite_delete).setOnClickListener(this);
        mHandWriteBar.findViewById(R.id.handwrite_return).setOnClickListener(this);
        mHandWriteBar.findViewById(R.id.handwrite_paint).setOnClickListener(this);
        mHandWriteBar.findViewById(R.id.handwrite_switch).setOnClickListener(this);

        mRecorderBar.setAudioRecordListener(this);
        mPlayerBar.setAudioPlayListener(this);
    }

    /**
     * Stops any current playback and then starts the file. If play throws, the exception
     * propagates before any visibility change, so the layout stays as it was. On success the
     * footer shows expanded with only the player bar visible.
     */
    public void play(String fileName) throws IllegalStateException, IOException {

        mPlayerBar.stop();
        mPlayerBar.play(fileName);
        mActionBar.setVisibility(View.GONE);
        EditFooterBar.this.setVisibility(View.VISIBLE);
        isExpanded = true;
        mHandWriteBar.setVisibility(View.GONE);
        mRecorderBar.setVisibility(View.GONE);
        UIUtilities.makeViewVisiable(mPlayerBar);

    }

    public void recoverPos() {
    }

    @Override
    public void onClick(View v) {
        // Doodle, vedio and attachment are registered only by MoreMenuPopUpWindow, which is why
        // those branches also dismiss the pop-up. A click is dropped when the matching listener is
        // null.
        if (v.getId() == R.id.camera) {
            if (null != mActionListener) {
                mActionListener.onTakePhoto();
            }
        } else if (v.getId() == R.id.scan_text) {
            if (null != mActionListener) {
                mActionListener.onScanImage();
            }
        } else if (v.getId() == R.id.gallery) {
            if (null != mActionListener) {
                mActionListener.onPickPhoto();
            }
        } else if (v.getId() == R.id.doodle) {
            if (null != mActionListener) {
                mActionListener.onDoodle();
            }
            dismissPopMenu();
        } else if (v.getId() == R.id.handwriting) {
            if (null != mActionListener) {
                mActionListener.onHandwrite();
                mActionListener.onHandwritePreCheck();
            }
        } else if (v.getId() == R.id.vedio) {
            if (null != mActionListener) {
                mActionListener.onPickVideo();
            }
            dismissPopMenu();
        } else if (v.getId() == R.id.attachment) {
            if (null != mActionListener) {
                mActionListener.onAttachment();
            }
            dismissPopMenu();
        } else if (v.getId() == R.id.todo) {
            if (null != mActionListener) {
                mActionListener.onTodo();
            }
            dismissPopMenu();
        } else if (v.getId() == R.id.record) {
            // Record is handled even without an action listener, because the footer drives the
            // recorder itself.
            startRecord();
            dismissPopMenu();
        } else if (v.getId() == R.id.handwrite_exit) {
            if (mHandWriteListener != null) {
                mHandWriteListener.onHandWriteExit();
            }
        } else if (v.getId() == R.id.handwrite_blank) {
            if (mHandWriteListener != null) {
                mHandWriteListener.addHandWriteBlank();
            }
        } else if (v.getId() == R.id.handwrite_delete) {
            if (mHandWriteListener != null) {
                mHandWriteListener.deleteHandWriteCharacter();
            }
        } else if (v.getId() == R.id.handwrite_return) {
            if (mHandWriteListener != null) {
                mHandWriteListener.addHandWriteReturn();
            }
        } else if (v.getId() == R.id.handwrite_paint) {
            if (mHandWriteListener != null) {
                mHandWriteListener.changeHandWritePaint();
            }
        } else if (v.getId() == R.id.handwrite_switch) {
            if (mHandWriteListener != null) {
                mHandWriteListener.onHandWriteSwitch();
            }
        }
    }

    /**
     * Does nothing while no pop-up menu is held.
     */
    private void dismissPopMenu() {
        if (null != mPopMenu) {
            mPopMenu.dismiss();
        }
    }

    /**
     * Three gates in order: an SD card must exist, the recording library must have loaded, and the
     * permission checker, if one is set, must return false. A true result means this call does not
     * start recording.
     */
    public void startRecord() {
        if (!mYNote.hasSdCard()) {
            UIUtilities.showToast(mYNote, R.string.please_check_sdcard, true);
        } else if (mYNote.isLoadRecortLibSuccess()) {
            if (mAudioPermissionChecker != null) {
                if (!mAudioPermissionChecker.startAudioPermissionCheck()) {
                    innerStartRecord();
                }
            } else {
                innerStartRecord();
            }
        } else {
            Toast.makeText(mContext, R.string.load_record_lib_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void innerStartRecord() {
        // Refuses while the application reports a recording, so a second tap cannot start another
        // one.
        if (mYNote.isRecording()) {
            UIUtilities.showToast(getContext(), R.string.record_busy);
        } else {
            mYNote.getTaskManager().updateResult(47, null, true);
            // Hides every child bar and expands the footer before revealing only the recorder.
            mRecorderBar.setVisibility(GONE);
            mActionBar.setVisibility(View.GONE);
            mHandWriteBar.setVisibility(View.GONE);
            mPlayerBar.setVisibility(View.GONE);
            EditFooterBar.this.setVisibility(View.VISIBLE);
            isExpanded = true;
            UIUtilities.makeViewVisiable(mRecorderBar);
            try {
                // Reuses a meta left over from a recording whose file never appeared, so no new
                // resource is generated until a recording completes.
                if (audioMeta == null) {
                    AudioResource audioResource = ResourceUtils.genEmptyAudioResource(mOwnerId);
                    audioMeta = audioResource.getMeta();
                }
                // Registers the resource id as the current recording, and the recorder writes to
                // the data source's path for this meta. An IOException in these steps reports
                // ERROR_RECORD_INIT (-1) to the action listener.
                mYNote.setCurrentRecordId(audioMeta.getResourceId());
                String fileName = mYNote.getDataSource().getResourcePath(audioMeta);

                mRecorderBar.init(fileName);
            } catch (IOException e) {
                nofityError(EditActionListener.ERROR_RECORD_INIT);
            }
        }
    }

    public void pauseRecord() {
        mRecorderBar.pauseRecord();
    }

    public void stopRecord() {
        // Acts only while the application reports a recording.
        if (mYNote.isRecording()) {
            mRecorderBar.stopRecord(true, true, 3);
        }
    }

    private void nofityError(int code) {
        if (null != mActionListener) {
            mActionListener.onError(code);
        }
    }

    @Override
    public void onRecordFinished(File recordFile, int nextAction) {
        mRecorderBar.setVisibility(GONE);
        if (null != recordFile && recordFile.exists()) {
            if (null != mActionListener) {
                if (audioMeta != null) {
                    audioMeta.setLength(recordFile.length());
                }
                mActionListener.onRecordFinished(audioMeta);
            }
            audioMeta = null;
        }
        // 1: insert the recording and show it in the player
        if (1 == nextAction) {
            // Playing and then pausing loads the new file so the player shows it ready to start,
            // and the return skips the close below. If this throws, the error is reported and
            // control reaches the else branch, which closes the audio bars.
            try {
                mPlayerBar.play(recordFile);
                mPlayerBar.pause();
                mPlayerBar.setNewCreate(true);
                UIUtilities.makeViewVisiable(mPlayerBar);
                return;
            } catch (Exception e) {
                L.e(this, "Failed to play audio.", e);
                nofityError(EditActionListener.ERROR_AUDIO_PLAY);
            }
        }

        // 2: continue with a new recording
        if (2 == nextAction) {
            startRecord();
        } else {
            onClose();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onClose() {
        mRecorderBar.setVisibility(GONE);
        mPlayerBar.setVisibility(GONE);
        mHandWriteBar.setVisibility(GONE);
        if (!mPadHandwriteLandScape) {
            UIUtilities.makeViewVisiable(mActionBar);
        }
    }

    public void pause() {
        mPlayerBar.pause();
    }

    /**
     * Stops playback, and stops the recorder only if its bar is showing.
     */
    public void destroy() {
        mPlayerBar.stop();
        if (isRecording()) {
            mRecorderBar.stopRecord(false, 3);
        }
    }

    /**
     * Based on the recorder bar's visibility, not on the application recording state that
     * startRecord and stopRecord check.
     */
    public boolean isRecording() {
        return mRecorderBar.getVisibility() == VISIBLE;
    }

    /**
     * True while either audio bar is on screen.
     */
    public boolean inAudioState() {
        return mRecorderBar.getVisibility() == VISIBLE
                || mPlayerBar.getVisibility() == VISIBLE;
    }

    /**
     * Application singleton used for the SD card, recording library and recording state checks,
     * the task manager and the data source.
     */
    private YNoteApplication mYNote = YNoteApplication.getInstance();

    @Override
    public void onPlay(MediaPlayer player) {

    }

    /**
     * Follows the toggle animation: every method that shows the footer sets it true, and toggle
     * flips it when an animation starts.
     */
    private boolean isExpanded = true;

    /**
     * Handwriting mode: only the handwriting bar shows, and the footer is marked expanded.
     */
    public void startHandwrite() {
        mHandWriteBar.setVisibility(View.VISIBLE);
        mActionBar.setVisibility(View.GONE);
        mPlayerBar.setVisibility(View.GONE);
        mRecorderBar.setVisibility(View.GONE);
        EditFooterBar.this.setVisibility(View.VISIBLE);
        isExpanded = true;
    }

    /**
     * Switches the key icon between the single-character and double-character handwriting
     * drawables.
     */
    public void updateHandwriteSwitchIcon(boolean isSingleCharacterPaint) {
        ImageView imgView = (ImageView) mHandWriteBar.findViewById(R.id.handwrite_switch);
        if (isSingleCharacterPaint) {
            imgView.setImageResource(R.drawable.single_handwrite_icon);
        } else {
            imgView.setImageResource(R.drawable.double_handwrite_icon);
        }
    }

    /**
     * While true, onClose leaves the action bar hidden.
     */
    private boolean mPadHandwriteLandScape = false;

    /**
     * Turning the flag on hides the whole footer unless an audio bar is showing, so playback or
     * recording stays reachable. Turning it off always shows the footer.
     */
    public void setHandwritePadLandScape(boolean isPadHandWrite) {
        mPadHandwriteLandScape = isPadHandWrite;
        if (mPadHandwriteLandScape) {
            if (!(mPlayerBar.getVisibility() == View.VISIBLE || mRecorderBar.getVisibility() == View.VISIBLE)) {
                EditFooterBar.this.setVisibility(View.GONE);
            }
        } else {
            EditFooterBar.this.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Leaves handwriting mode: clears the landscape flag and restores the action bar. It also
     * restores the player if that is not closed, otherwise the recorder if that is not closed, so
     * the player wins when both are open.
     */
    public void stopHandwrite() {
        mPadHandwriteLandScape = false;
        mHandWriteBar.setVisibility(View.GONE);
        mActionBar.setVisibility(View.VISIBLE);
        if (!mPlayerBar.isClosed()) {
            mPlayerBar.setVisibility(View.VISIBLE);
        } else if (!mRecorderBar.isClosed()) {
            mRecorderBar.setVisibility(View.VISIBLE);
        }
        EditFooterBar.this.setVisibility(View.VISIBLE);
    }

    /**
     * Only the x scale changes: 1 to 0 when expanded, 0 to 1 when collapsed. The pivot is the
     * right edge at mid-height, so the footer shrinks toward or grows from its right side; for a
     * 720 by 96 px footer the pivot is (720, 48).
     */
    public void toggle(ImageView imgView) {
        ScaleAnimation ani;
        if (isExpanded) {
            ani = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, this.getWidth(), this.getHeight() / 2);
        } else {
            ani = new ScaleAnimation(0f, 1.0f, 1.0f, 1.0f, this.getWidth(), this.getHeight() / 2);
            // Made visible first so the growing animation can be seen.
            this.setVisibility(View.VISIBLE);
        }
        // Cancels a running toggle so that rapid taps restart in the new direction.
        this.clearAnimation();
        ani.setDuration(500);
        ani.setAnimationListener(this);
        this.startAnimation(ani);
        // Flipped now, before the animation ends, so onAnimationEnd reads the target state.
        isExpanded = !isExpanded;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A collapsing footer hides only here, so it stays VISIBLE while it shrinks over
        // the 500 ms.
        if(isExpanded){
            EditFooterBar.this.setVisibility(View.VISIBLE);
        }else{
            EditFooterBar.this.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Pop-up of extra actions whose clicks go to the footer's onClick. Its offsets are 5 dp
     * horizontally and the tracker's height plus 1 dp vertically; at density 2 with an 80 px
     * tracker that gives x 10 px and y 82 px.
     */
    private class MoreMenuPopUpWindow extends PopUpWindow<View> {
        private static final int XOFFSET = 5;
        private static final int YOFFSET = 1;

        public MoreMenuPopUpWindow(View view, View parent, View tracker, int gravity) {
            super(view, parent, tracker, gravity);
        }

        @Override
        protected void initListener(View contentView) {
            contentView.findViewById(R.id.record).setOnClickListener(EditFooterBar.this);
            contentView.findViewById(R.id.todo).setOnClickListener(EditFooterBar.this);
            contentView.findViewById(R.id.doodle).setOnClickListener(EditFooterBar.this);
            contentView.findViewById(R.id.vedio).setOnClickListener(EditFooterBar.this);
            contentView.findViewById(R.id.attachment).setOnClickListener(EditFooterBar.this);
        }

        @Override
        protected int xOffset(View tracker) {
            return ScreenUtils.dip2px(EditFooterBar.this.getContext(), XOFFSET);
        }

        @Override
        protected int yOffset(View tracker) {
            return tracker.getHeight() + ScreenUtils.dip2px(EditFooterBar.this.getContext(), YOFFSET);
        }
    }

    /**
     * Callbacks for editor actions. onError receives ERROR_RECORD_INIT when recorder setup fails
     * and ERROR_AUDIO_PLAY when showing a finished recording fails.
     */
    public interface EditActionListener {
        public static final int ERROR_RECORD_INIT = -1;
        public static final int ERROR_AUDIO_PLAY = -2;

        public void onDoodle();

        public void onTodo();

        public void onHandwrite();

        public void onHandwritePreCheck();

        public void onTakePhoto();

        public void onPickPhoto();

        public void onScanImage();

        public void onPickVideo();

        public void onAttachment();

        public void onRecordFinished(AudioResourceMeta audioResourceMeta);

        public void onMore();

        public void onError(int code);

        public String getOwnerId();
    }

    /**
     * One method per handwriting-bar key, each forwarded by onClick only when a listener is set.
     */
    public interface HandWriteListener {
        public void onHandWriteExit();

        public void addHandWriteBlank();

        public void deleteHandWriteCharacter();

        public void addHandWriteReturn();

        public void changeHandWritePaint();

        public void onHandWriteSwitch();
    }

    /**
     * Consulted by startRecord before each recording.
     */
    public interface IAudioPermissionChecker {
        /**
         * Starts the audio permission check.
         *
         * @return false if recording may start right away
         */
        public boolean startAudioPermissionCheck();
    }
}
