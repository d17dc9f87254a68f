/*
 * Holds one selected table cell as read from the page: its text, table id, uid and whether it sits
 * in the last row.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

/**
 * 编辑器中选中的表格单元格：所在表格、单元格 uid 和文字。
 */
public class TableCellData {

    private String mValue;
    private String mTableId;
    private String mUid;
    private boolean mIsLastRow;

    public TableCellData(String value, String tableId, String uid, boolean isLastRow) {
        mValue = value;
        mTableId = tableId;
        mUid = uid;
        mIsLastRow = isLastRow;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Only the text can change after construction; the table id, uid and row flag stay fixed.
     */
    public void setValue(String value) {
        mValue = value;
    }

    public String getTableId() {
        return mTableId;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isLastRow() {
        return mIsLastRow;
    }
}
