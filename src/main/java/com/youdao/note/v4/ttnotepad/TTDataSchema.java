/*
 * Constants for the notepad app's data on disk. They give the root folder on external storage, the
 * attachment subfolder, the image extensions tried for attachments, the four note type codes, and
 * the table and column names. Importers implement this interface to use the names unqualified.
 */
package com.youdao.note.v4.ttnotepad;

import java.io.File;

import android.os.Environment;

/**
 * 记事本应用的数据：存储卡上 .notepad/&lt;帐号&gt;/ 目录中的 .notepad.db 与附件文件。
 * 笔记的图片、手写页与涂鸦放在帐号目录下 /res/&lt;笔记 id&gt;_&lt;序号&gt;.&lt;扩展名&gt;。
 */
interface TTDataSchema {

    /**
     * Computed once, when the interface is first initialized.
     */
    String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + ".notepad" + File.separator;

    /** 帐号目录下的附件目录 */
    String RES_DIR = "/res/";

    String[] SUPPORTED_IMG_EXTENSION = {".jpg", ".jpeg", ".png", ".bmp", ".gif"};

    /** 笔记类型：普通、清单、手写页、涂鸦动画 */
    int TYPE_COMMON = 0;

    int TYPE_ITEM = 1;

    int TYPE_PAGE = 2;

    /**
     * The type codes are bound as the type filter in each importer's query, one importer per code.
     */
    int TYPE_GIF = 3;

    interface NOTE_TABLE {
        String TABLE_NAME = "notes";
        String ID = "_id";
        String TITLE = "title";
        String CONTENT = "content";
        String TYPE = "type";
        String FOLDER_ID = "folder_id";
        /** 逗号分隔的标签 id */
        String LABELS = "labels";
        /** 附件个数，附件文件依次为 _0、_1 ... */
        String RES_COUNT = "res_count";
        String CREATE_TIME = "create_time";
        String MODIFY_TIME = "modify_time";
        /** 导入后置 1，便于中断后接着导入；导入前由导入程序加上这一列 */
        String IMPORTED = "ynote_imported";
    }

    interface ITEM_TABLE {
        String TABLE_NAME = "items";
        String NOTE_ID = "note_id";
        String CONTENT = "content";
        String CHECKED = "checked";
        String POSITION = "position";
    }

    interface FOLDER_TABLE {
        String TABLE_NAME = "folders";
        String ID = "_id";
        String NAME = "name";
    }

    interface LABEL_TABLE {
        String TABLE_NAME = "labels";
        String ID = "_id";
        String NAME = "name";
    }
}
