package com.youdao.note.data;

/**
 * An item of a pop menu. An item with two states shows its second text and icon while its
 * checker says the state is on.
 */
public class StatePopMenuItem {
    public interface StateChecker {
        boolean getStateOn();
    }

    public final int menuId;

    private final int mTextRes;
    private final int mIconRes;
    private final int mOnTextRes;
    private final int mOnIconRes;
    private final StateChecker mChecker;

    public StatePopMenuItem(int menuId, int textRes, int iconRes) {
        this(menuId, textRes, iconRes, textRes, iconRes, null);
    }

    public StatePopMenuItem(int menuId, int textRes, int iconRes, int onTextRes, int onIconRes,
                            StateChecker checker) {
        this.menuId = menuId;
        mTextRes = textRes;
        mIconRes = iconRes;
        mOnTextRes = onTextRes;
        mOnIconRes = onIconRes;
        mChecker = checker;
    }

    private boolean isOn() {
        return mChecker != null && mChecker.getStateOn();
    }

    public int getTextRes() {
        return isOn() ? mOnTextRes : mTextRes;
    }

    public int getIconRes() {
        return isOn() ? mOnIconRes : mIconRes;
    }
}
