/*
 * Gives scan-text fragments a common base: onCreate stores ScanTextProcessContext.getInstance()
 * for subclasses to use, and dispatchBackPress finishes the host activity unless a subclass
 * overrides it.
 */
package com.youdao.note.scantext;

import android.os.Bundle;

import com.youdao.note.fragment.YNoteFragment;

public class BaseScanTextFragment extends YNoteFragment {

    protected ScanTextProcessContext mScanTextProcessContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanTextProcessContext = ScanTextProcessContext.getInstance();
    }

    public void dispatchBackPress() {
        getActivity().finish();
    }
}
