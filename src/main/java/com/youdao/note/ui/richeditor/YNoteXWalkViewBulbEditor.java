/*
 * Hosts a web-page rich text editor inside an Android view and relays JSON messages between native
 * code and the page's JavaScript. Native requests become Message objects sent through
 * callJsHandler, which holds them in a queue until onBulbEditorReady marks the page ready. After
 * that, each one is evaluated as a single Base64 string argument to a fixed JS entry point. In the
 * other direction, a bridge object exposed to the page under NativeApi dispatches synchronous
 * calls by name to handler instances, each of which is given this view. Content fetches are
 * two-step: getNoteContent or getDraftContent sends a request tagged with a callback id, and the
 * page's reply arrives in handleResponseFromWebView, which posts the content to the
 * RichEditCallback.
 */
package com.youdao.note.ui.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.INote;
import com.youdao.note.data.TodoGroup;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.HandwriteCharacter;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.richeditor.bulbeditor.BaseJsHandler;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorCommandFactory;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorJsHandlerInterface;
import com.youdao.note.ui.richeditor.bulbeditor.TableCellData;
import com.youdao.note.ui.richeditor.bulbeditor.YNoteXWalkView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.editor.EditorUtils;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.utils.image.ImageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class YNoteXWalkViewBulbEditor extends FrameLayout implements IYNoteEditor {

    private static final String TAG = "YNoteXWalkViewBulbEditor";

    /**
     * Embedded web view that loads the editor page and carries the bridge; it is destroyed in
     * onDetachedFromWindow and is not recreated.
     */
    private YNoteXWalkView mYNoteXWalkView;

    private static final String BULBEDITOR_URL = "bulbeditor/bulb.html";

    private static final String NATIVEAPI_NAME = "NativeApi";

    /**
     * Entry point for calls that native code starts; callJsHandler passes it one Base64-encoded
     * JSON string built by evaluateJavascript(api, para).
     */
    private static final String CALL_JS_API = "window.WebViewApi.handleCallFromNative";

    /**
     * Entry point for native replies to the page; used only by sendResponseToWebView.
     */
    private static final String SEND_RESPONSE_API = "window.WebViewApi.handleResponseFromNative";

    /**
     * Set only by onBulbEditorReady. Until then callJsHandler queues messages instead of
     * evaluating them, because the page's API may not exist yet.
     */
    private boolean isBulbEditorReady = false;

    /**
     * Set by showKeyboardIfNeeded and read once, in onBulbEditorReady, so the keyboard toggle
     * waits until the page has loaded.
     */
    private boolean mNeedShowKeyboard = false;

    /**
     * FIFO of messages sent before the page was ready; onBulbEditorReady drains it in insertion
     * order.
     */
    private Queue<Message> msgQueue = new LinkedList<Message>();

    /**
     * Default instance, so resource lookups work before setEditorDataSource is called; that setter
     * ignores null, so this field is never null.
     */
    private YNoteRichEditor.EditorDataSource mEditorDS = new YNoteRichEditor.EditorDataSource();

    private YNoteRichEditor.RichEditCallback mRichEditCallback;

    /**
     * Bound to the looper of the thread that constructs this view; runOnUiThread and content
     * replies are posted here.
     */
    private Handler mHandler = new Handler();

    private static final String COPY_SUCCESS_MSG = "内容已复制到剪贴板";

    private Clipboard mClipboard;

    public YNoteXWalkViewBulbEditor(Context context) {
        super(context);
        mClipboard = new Clipboard(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initXWalkView(context);
    }

    private void initXWalkView(Context context) {
        mYNoteXWalkView = new YNoteXWalkView(context);
        mYNoteXWalkView.init(this);
        // The bridge is registered before the page loads, so the page's script can find NativeApi
        // when it first runs.
        mYNoteXWalkView.addJavascriptInterface(getBulbJavaScriptBridge(BulbEditorJsHandlerInterface.values()), NATIVEAPI_NAME);
        // Loads the editor page from the app assets. Readiness is reported later through
        // onBulbEditorReady, and messages queue until then.
        loadUrl("file:///android_asset/" + BULBEDITOR_URL);
    }

    private void loadUrl(String url) {
        mYNoteXWalkView.loadUrl(url);
    }

    /**
     * An empty para produces a call such as api(). Otherwise the para is Base64-encoded inside
     * single quotes, e.g. para "hi" becomes handleCallFromNative('aGk='). Base64 output holds only
     * letters, digits, '+', '/' and '=', so no quote in the data can end the string literal early.
     */
    private void evaluateJavascript(String api, String para) {
        L.i(TAG, "evaluateJavascript api: " + api + " with para: " + para);
        if (TextUtils.isEmpty(para)) {
            evaluateJavascript(api + "()");
        } else {
            evaluateJavascript(api + "('" + encodeJsParameter(para) + "')");
        }
    }

    private void evaluateJavascript(String script) {
        mYNoteXWalkView.evaluateJavascript("javascript:" + script);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mYNoteXWalkView != null) {
            mYNoteXWalkView.destroy();
        }
    }

    @Override
    public void setEditorDataSource(YNoteRichEditor.EditorDataSource editorDataSource) {
        if (editorDataSource != null) {
            this.mEditorDS = editorDataSource;
        }
    }

    @Override
    public void setEditCallback(YNoteRichEditor.RichEditCallback callback) {
        this.mRichEditCallback = callback;
    }

    @Override
    public void loadNote(INote note, boolean isDraft) {
        if (TextUtils.isEmpty(note.getBody())) {
            L.i(TAG, "空笔记");
        } else if (EditorUtils.isXMLNote(note.getBody())) {
            L.w(TAG, "加载XML类型的笔记");
            setNoteContent(note.getBody(), false);
        } else {
            L.w(TAG, "加载Html类型的笔记");
            if (isDraft) {
                setNoteContent(note.getBody(), true);
            } else {
                setNoteContent(convertLocalToEditor(note), true);
            }
        }
    }

    public void loadContentFromThirdParty(String content) {
        setNoteContent(content, true);
    }


    private String convertLocalToEditor(INote note) {
        return HTMLUtils.convertLocalToEditorHtml(note.getBody(), note.getNoteId(), note.getGroupId(), mEditorDS.getTodoGroupMap());
    }

    /**
     * Wraps the content in a "setContent" message. A JSONException is only printed, so the message
     * is still sent with whatever fields were added.
     */
    private void setNoteContent(String content, boolean isHtml) {
        JSONObject data = new JSONObject();
        try {
            data.put("content", content);
            data.put("isHtml", isHtml);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message("setContent", data);
        callJsHandler(msg);
    }

    public void getNoteContent() {
        // The string "getXmlContent" is the callbackId that handleResponseFromWebView matches; the
        // reply for this id is delivered with isSave true.
        callJsHandler(new Message("getContent", false, "getXmlContent"));
    }

    public void getDraftContent() {
        // Reply is matched by "getXmlContentDraft" and delivered with isSave false.
        callJsHandler(new Message("getContent", false, "getXmlContentDraft"));
    }

    public void onTextEditMenuStateChanged(boolean show) {
        Log.d(TAG, String.format("call onTextEditMenuStateChanged(%b)", show));
        callJsHandler(new Message("onTextEditMenuStateChanged", show));
    }

    public void onImagePickerMenuStateChanged(boolean show) {
        Log.d(TAG, String.format("call onImagePickerMenuStateChanged(%b)", show));
        callJsHandler(new Message("onImagePickerMenuStateChanged", show));
    }

    public BaseResourceMeta getResourceMeta(String resourceId) {
        return mEditorDS.getResourceMeta(resourceId);
    }

    /**
     * Keyed by resource id, so registering the same id again replaces the earlier meta.
     */
    public void registerResource(BaseResourceMeta meta) {
        mEditorDS.getResourceMap().put(meta.getResourceId(), meta);
    }

    @Override
    public void addResource(BaseResourceMeta meta) {
        registerResource(meta);
        // Every resource is registered, but only type 0 is inserted into the page, as an image
        // pointing at its thumbnail path. Other types are registered and logged but nothing is
        // inserted. onRemoveResource also counts type 0 as a photo.
        switch (meta.getType()) {
            case 0:
                String src = YNoteApplication.getInstance().getDataSource().getThumbnailPath(meta);
                String resId = meta.getResourceId();
                execCommand(BulbEditorCommandFactory.createInsertImageCommand(src, resId));
                break;
            default:
                L.w(TAG, "不支持的资源类型");
        }
    }

    @Override
    public void updateResource(BaseResourceMeta res) {
        L.e(TAG, "不支持updateResource");
    }

    @Override
    public void toggleSoftKeyboard() {
        mYNoteXWalkView.toggleSoftKeyboard();
    }

    @Override
    public void hideSoftKeyboard() {
        mYNoteXWalkView.hideSoftKeyboard();
    }

    /**
     * Writes an HTML clip when the clipboard supports it, otherwise plain text only. The toast is
     * posted through mHandler so it runs on that thread even when this is reached from a bridge
     * call.
     */
    public void setClipboardData(String html, String plainText) {
        if (mClipboard.isHTMLClipboardSupported()) {
            mClipboard.setHtmlDataPrimaryClip(html, null, plainText);
        } else {
            mClipboard.setTextDataPrimaryClip(null, plainText);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), COPY_SUCCESS_MSG, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public String getTextClipboardData() {
        return mClipboard.getCoercedText();
    }

    public String getHtmlClipbardData() {
        return mClipboard.getHTMLTextPrimaryClip();
    }

    @Override
    public void execCommand(JSONObject cmd) {
        // Commands must carry a "name" key; null or nameless commands are logged and dropped
        // without reaching the page.
        if (cmd != null && cmd.has("name")) {
            callJsHandler(new Message("exeCmd", cmd, null));
        } else {
            L.w(TAG, "无效的Command: " + cmd);
        }
    }

    public void runOnUiThread(Runnable r) {
        mHandler.post(r);
    }

    /**
     * Central send path. Before readiness the message is queued. After readiness it is evaluated
     * directly on the main thread, or posted to mHandler from any other thread, since the web view
     * is driven from the UI thread.
     */
    private void callJsHandler(final Message msg) {
        if (isBulbEditorReady) {
            if (isMainThread()) {
                evaluateJavascript(CALL_JS_API, msg.toJSONString());
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(CALL_JS_API, msg.toJSONString());
                    }
                });
            }
        } else {
            msgQueue.add(msg);
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Replies are only valid after readiness. Unlike callJsHandler, the evaluation is always
     * posted, even when already on the main thread.
     */
    private void sendResponseToWebView(final String response) {
        if (!isBulbEditorReady) {
            L.e(this, "BulbEditor未初始化完成之前不应执行到此处");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(SEND_RESPONSE_API, response);
                }
            });
        }
    }

    /**
     * The flag is set before the queue is drained so each drained callJsHandler call evaluates
     * instead of requeueing; otherwise the loop would never empty. The callback is used without a
     * null check, so setEditCallback must be called before the page reports readiness.
     */
    public void onBulbEditorReady() {
        isBulbEditorReady = true;
        mRichEditCallback.onReady();
        while (!msgQueue.isEmpty()) {
            callJsHandler(msgQueue.poll());
        }
        if (mNeedShowKeyboard) {
            toggleSoftKeyboard();
        }
    }

    /**
     * Unknown ids are ignored. For type 0 a photo deletion is counted and logged before the
     * callback is told about the removal.
     */
    public void onRemoveResource(String rid) {
        BaseResourceMeta meta = mEditorDS.getResourceMeta(rid);
        if (meta != null) {
            L.i(TAG, "removeResource: " + rid);
            if (meta.getType() == 0) {
                YNoteApplication.getInstance().getLogRecorder().addDeletePhotoTimes();
                LogReporter.getInstance().addLog(LogType.ACTION, "DeletePhoto");
            }
            mRichEditCallback.onAttachmentRemoved(meta);
        }
    }

    public void onInsertResource(String rid) {
        BaseResourceMeta meta = mEditorDS.getResourceMeta(rid);
        if (meta != null) {
            L.i(TAG, "insertResource: " + rid);
            mRichEditCallback.onAttachmentAdded(meta);
        } else {
            L.w(TAG, "onInsertResource() can't find meta");
        }
    }

    /**
     * For each id with a known meta, draws an attachment bitmap, saves it as PNG and maps id to
     * file path. Unknown ids are skipped, and failed saves are logged and left out. The map is
     * sent even when empty.
     */
    public void onRequestAttachmentImage(List<String> rids) throws JSONException {
        JSONObject idSrcMap = new JSONObject();
        String src;
        for (String rid : rids) {
            BaseResourceMeta resMeta = mEditorDS.getResourceMeta(rid);
            if (resMeta != null) {
                src = generateAttachmentImage(resMeta);
                if (src != null) {
                    idSrcMap.put(rid, src);
                } else {
                    L.e(TAG, "绘制附件的显示图片失败");
                }
            }
        }
        callJsHandler(new Message("updateAttachmentImage", idSrcMap));
    }

    /**
     * The path is the note's editor cache directory plus resource id plus ".png", e.g. cache "/c/"
     * and id "r1" give "/c/r1.png". An IOException while saving makes this return null.
     */
    private String generateAttachmentImage(BaseResourceMeta resMeta) {
        Bitmap bitmap = ImageUtils.generateAttachmentBitmap(resMeta);
        String noteCache = mEditorDS.getYNoteDataSource().getEditorNoteCache(mEditorDS.getNoteId());
        String result = noteCache + resMeta.getResourceId() + ".png";
        try {
            ImageUtils.savePNG(result, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Copies every top-level key into a map; an empty state object is not forwarded to the
     * callback.
     */
    public void onEditorStateChange(JSONObject state) throws JSONException {
        Iterator<String> keys = state.keys();
        Map<String, Object> stateMap = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            stateMap.put(key, state.get(key));
        }
        if (!stateMap.isEmpty()) {
            mRichEditCallback.onBulbEditorStateChange(stateMap);
        }
    }

    public void onClickImage(List<String> urls, int clickIndex) {
        L.i(this, "onClickImage with resIds: " + urls.toString() + " index :" + clickIndex);
        mRichEditCallback.onClickImage(urls, clickIndex);
    }

    public void onClickAttachment(String resId) {
        L.i(this, "onClickAttachment with resId: " + resId);
        mRichEditCallback.onClickAttachment(resId);
    }

    public void onClickTable(String tableId) {
        L.i(this, "onClickTable At : " + tableId);
        mRichEditCallback.onClickTable(tableId);
    }

    public void deleteImages(List<String> resIds) {
        L.i(this, "deleteImage with resIds: " + resIds.toString());
        callJsHandler(new Message("deleteImages", new JSONArray(resIds)));
    }

    public void deleteAttachment(String resId) {
        L.i(this, "deleteAttachment with resId: " + resId);
        callJsHandler(new Message("deleteAttachment", resId));
    }

    public void deleteTable(String tableId) {
        L.i(this, "deleteTable At " + tableId);
        callJsHandler(new Message("deleteTable", tableId));
    }

    public void onCommandExec() {
        mRichEditCallback.onTextChanged();
    }

    public void onTextClick() {
        mRichEditCallback.onTextClick();
    }

    public void onCellSelected(TableCellData data) {
        mRichEditCallback.onCellSelected(data);
    }

    public void onLeaveTable() {
        mRichEditCallback.onLeaveTable();
    }

    /**
     * Sends the cell value, table id, cell uid and whether to move to the next cell. Any exception
     * while building the payload is only printed, and nothing is sent.
     */
    public void setCellValue(TableCellData tableCellData, boolean moveToNext) {
        try {
            JSONObject object = new JSONObject();
            object.put("stringValue", tableCellData.getValue());
            object.put("tableId", tableCellData.getTableId());
            object.put("uid", tableCellData.getUid());
            object.put("moveToNext", moveToNext);
            callJsHandler(new Message("setCellValue", object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBackground(String path) {
        callJsHandler(new Message("setBackground", path));
    }

    /**
     * On Android N and above the bridge carries android.webkit annotations; below that it carries
     * chromium annotations. Both subclasses share the dispatch logic in BulbJavaScriptBridge.
     */
    private Object getBulbJavaScriptBridge(BulbEditorJsHandlerInterface... jsHandlerInterfaces) {
        Object bridge;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bridge = new BulbWebkitJavaScriptBridge(jsHandlerInterfaces);
        } else {
            bridge = new BulbXWalkJavaScriptBridge(jsHandlerInterfaces);
        }
        return bridge;
    }

    private class BulbJavaScriptBridge {
        /**
         * Maps a handler name from the page to its handler; a duplicate name replaces the earlier
         * handler.
         */
        private Map<String, BaseJsHandler> mJsHandlerMap = new HashMap<String, BaseJsHandler>();

        private static final String TAG = "JavaScriptBridge";

        /**
         * Each enum entry's handler class is created through its no-argument constructor. The
         * first failure ends the loop, so handlers registered before it stay and later ones are
         * missing.
         */
        public BulbJavaScriptBridge(BulbEditorJsHandlerInterface... jsHandlerInterfaces) {
            try {
                for (BulbEditorJsHandlerInterface handler : jsHandlerInterfaces) {
                    addJsHandler(handler.getName(), (BaseJsHandler) handler.getHandler().newInstance());
                }
            } catch (Exception e) {
                L.e(TAG, "BulbEditor JsHandler初始化失败");
                e.printStackTrace();
            }
        }

        private void addJsHandler(String name, BaseJsHandler handler) {
            handler.setBulbEditor(YNoteXWalkViewBulbEditor.this);
            mJsHandlerMap.put(name, handler);
        }

        /**
         * The message must be JSON with a "name" key, or a JSONException is thrown. A handler's
         * non-null result is wrapped as {"data": result}; if the name has no handler or the
         * handler returns null, the page gets null.
         */
        public String callNativeApiSync(String message) throws JSONException {
            JSONObject raw = new JSONObject(message);
            String name = raw.getString("name");
            L.i(TAG, name + "接口调用, 调用参数: " + message);
            BaseJsHandler handler = mJsHandlerMap.get(name);
            JSONObject data = null;
            String result = null;
            if (handler != null) {
                data = handler.handle(raw);
            } else {
                L.e(TAG, "不支持的接口调用: " + message);
            }
            if (data != null) {
                JSONObject response = new JSONObject();
                response.put("data", data);
                result = response.toString();
            }
            return result;
        }

        public void callNativeApiAsync(String message) throws JSONException {
            L.w(TAG, "暂时不支持异步调用, " + message);
        }

        /**
         * The response must carry a "callbackId". Only the two content ids are acted on; any other
         * id is only logged. For those two, "data" must hold "content" and "summary". isSave is
         * true only for "getXmlContent". Delivery is posted to mHandler because bridge methods can
         * be invoked off the UI thread.
         */
        public void handleResponseFromWebView(String response) throws JSONException, XmlPullParserException, IOException {
            JSONObject rawResponse = new JSONObject(response);
            String callbackId = rawResponse.getString("callbackId");
            L.i(TAG, callbackId + "调用的返回结果： " + response);
            if ("getXmlContent".equals(callbackId) || "getXmlContentDraft".equals(callbackId)) {
                JSONObject data = rawResponse.getJSONObject("data");
                final String content = data.getString("content");
                final String summary = data.getString("summary");
                final boolean isSave = "getXmlContent".equals(callbackId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRichEditCallback.onNoteContentFetched(content, summary, isSave);
                    }
                });
            }
        }
    }

    /**
     * Overrides exist only to add the chromium JavascriptInterface annotation, which that web
     * engine requires before the page can call a method.
     */
    private class BulbXWalkJavaScriptBridge extends BulbJavaScriptBridge {
        public BulbXWalkJavaScriptBridge(BulbEditorJsHandlerInterface... jsHandlerInterfaces) {
            super(jsHandlerInterfaces);
        }

        @org.chromium.content.browser.JavascriptInterface
        @Override
        public String callNativeApiSync(String message) throws JSONException {
            return super.callNativeApiSync(message);
        }

        @org.chromium.content.browser.JavascriptInterface
        @Override
        public void callNativeApiAsync(String message) throws JSONException {
            super.callNativeApiAsync(message);
        }

        @org.chromium.content.browser.JavascriptInterface
        @Override
        public void handleResponseFromWebView(String response) throws JSONException, XmlPullParserException, IOException {
            super.handleResponseFromWebView(response);
        }
    }

    /**
     * Same delegation as the chromium variant, annotated for android.webkit, which exposes only
     * annotated methods to the page on newer Android versions.
     */
    private class BulbWebkitJavaScriptBridge extends BulbJavaScriptBridge {

        public BulbWebkitJavaScriptBridge(BulbEditorJsHandlerInterface[] jsHandlerInterfaces) {
            super(jsHandlerInterfaces);
        }

        @android.webkit.JavascriptInterface
        @Override
        public String callNativeApiSync(String message) throws JSONException {
            return super.callNativeApiSync(message);
        }

        @android.webkit.JavascriptInterface
        @Override
        public void callNativeApiAsync(String message) throws JSONException {
            super.callNativeApiAsync(message);
        }

        @android.webkit.JavascriptInterface
        @Override
        public void handleResponseFromWebView(String response) throws JSONException, XmlPullParserException, IOException {
            super.handleResponseFromWebView(response);
        }
    }

    @Override
    public void addBlank() {
    }

    @Override
    public void addReturn() {
    }

    @Override
    public void addCharacter(HandwriteCharacter character) {
    }

    @Override
    public void undo() {
    }

    @Override
    public void addTodoGroup(TodoGroup tg) {
    }

    @Override
    public void updateTodoGroup(TodoGroup tg) {
    }

    @Override
    public void showKeyboardIfNeeded() {
        // Only records the request; if the page is already ready, nothing toggles the keyboard
        // here.
        mNeedShowKeyboard = true;
    }

    @Override
    public float getPosYPercent() {
        return 0;
    }

    @Override
    public void toggleCursor() {
    }

    @Override
    public void finishEdit(String content) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void checkHrSpan() {
    }

    @Override
    public void toggleKeyboardOnHandwriteExit() {
    }

    @Override
    public void toggleKeyboardOnActivityResult() {
    }

    @Override
    public void loadNote(String content, boolean forceRefresh) {
        setNoteContent(content, true);
    }

    @Override
    public void getNoteContent(boolean isAutoSave, boolean forceSave) {
        // isAutoSave true fetches with the save callback id, false with the draft id; forceSave is
        // not used.
        if (isAutoSave) {
            getNoteContent();
        } else {
            getDraftContent();
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public String getNoteOwnerId() {
        // Null when no callback has been set.
        return mRichEditCallback != null ? mRichEditCallback.getOwnerId() : null;
    }

    /**
     * Null or empty input gives "". Otherwise the UTF-8 bytes are Base64-encoded without line
     * breaks; if UTF-8 were unavailable, the platform default charset is used instead.
     */
    public String encodeJsParameter(String str) {
        String result;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            try {
                result = new String(Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP));
            } catch (UnsupportedEncodingException e) {
                result = new String(Base64.encode(str.getBytes(), Base64.NO_WRAP));
            }
        }
        return result;
    }
}
