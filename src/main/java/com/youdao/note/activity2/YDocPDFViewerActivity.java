package com.youdao.note.activity2;

/**
 * Shows a stored PDF file (extra "noteid") and opens it in a PDF reader.
 */
public class YDocPDFViewerActivity extends YDocFileViewerActivity {
}
