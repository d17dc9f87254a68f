package com.youdao.note.activity2.group;

/**
 * Browses a group's files (extra "group"); a search opens it at a folder
 * ("EXTRA_GO_TO_DIR_META").
 */
public class GroupFileBrowserActivity extends GroupFilesTargetModeActivity {
}
