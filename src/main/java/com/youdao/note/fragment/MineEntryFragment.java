package com.youdao.note.fragment;

/**
 * The main screen's "mine" tab: the account and the settings hub.
 */
public class MineEntryFragment extends SettingEntryFragment {
}
