package com.youdao.note.data;

/**
 * Progress of a sync or download (0..100) with the text shown in the bar.
 */
public class ProgressData extends BaseData {
    private static final long serialVersionUID = 1L;

    private int mProgress;

    private String mBarText;

    public ProgressData(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setBarText(String barText) {
        mBarText = barText;
    }
}
