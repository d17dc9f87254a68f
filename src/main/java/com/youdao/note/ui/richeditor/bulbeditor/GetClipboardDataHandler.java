/*
 * Answers the getClipboardData message with the editor's clipboard text and a processed copy of
 * its HTML. If the HTML ends with a marked comment holding encoded JSON blocks, each image block
 * is saved as a new resource registered with the editor, and the comment is rebuilt with the new
 * ids and paths. Otherwise every <img> tag that has a quoted src is stripped.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import android.net.Uri;
import android.util.Log;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.image.ImageUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClipboardDataHandler extends BaseJsHandler {
	private static final String TAG = "GetClipboardDataHandler";

	/**
	 * Markers around the encoded JSON at the end of clipboard HTML; both extraction and
	 * re-encoding depend on these exact strings.
	 */
	private static final String JSON_COMMENT_START = "<!--[[yne-json-1439286771489]]";
	private static final String JSON_COMMENT_END = "[[yne-json-1439286771489]]-->";

    
    public GetClipboardDataHandler() {
        super();
    }
    
    public GetClipboardDataHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

	/**
	 * 复制html中的图片
	 */
	private String copyImageForClipboard(String html) {
		try {
			if (html == null) {
				return null;
			}
			// 判断是否有JSON
			JSONArray jsonArray = extractJSONFromHTML(html);
			if (jsonArray != null) {
				// 有，则copy其中的图片
				if (copyImageForJSON(jsonArray)) {
					// Keeps everything before the first start marker and appends a freshly encoded
					// comment in place of the old payload; if no image block was found, the HTML
					// is returned untouched.
					html = html.substring(0, html.indexOf(JSON_COMMENT_START))
							+ convertJson2Comment(jsonArray);
				}
			} else {
				// 没有，则去掉其中的<img>标签
				html = copyImageForHTML(html);
			}
		} catch (Exception e) {
			// On failure the value held so far is returned, so an error before reassignment yields
			// the input unchanged.
			e.printStackTrace();
			Log.e(TAG, "拷贝html或json中的图片出错", e);
		}
		return html;
	}

	/**
	 * 去掉html代码中的<img>标签
	 */
	private String copyImageForHTML(String html) {
		int now = 0;
		String newHtml = "";
		Pattern p = Pattern.compile(
				"<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(html);
		// Appends the text between matches and skips each matched tag, e.g. "a<img src='x.png'>b"
		// becomes "ab"; tags without a quoted src do not match and stay.
		while (m.find()) {
			newHtml += html.substring(now, m.start());
			now = m.end();
		}
		newHtml += html.substring(now);
		Log.i(TAG, String.format("copyImageForHTML(%s) => %s", html, newHtml));
		return newHtml;
	}

	/**
	 * 将注释中的json转换为jsonArray
	 */
	private JSONArray extractJSONFromHTML(String html) {
		// The HTML must end with the end marker, and the text between the first start marker and
		// that end is decoded and parsed. A missing start marker or invalid JSON yields null.
		if (html.endsWith(JSON_COMMENT_END)) {
			int index = html.indexOf(JSON_COMMENT_START);
			if (index != -1) {
				String result = EncryptUtils.decodeWithBase64(html.substring(
						index + JSON_COMMENT_START.length(),
						html.length() - JSON_COMMENT_END.length()));
				try {
					return new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "字符串转JSONArray失败", e);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 将json转换为注释
	 */
	private String convertJson2Comment(JSONArray jsonArray) {
		return EncryptUtils.formatAndEncodeWithBase64(JSON_COMMENT_START
				+ "%s" + JSON_COMMENT_END, jsonArray.toString());
	}

	/**
	 * 复制json中的图片
	 */
	private boolean copyImageForJSON(JSONArray jsonArray) {
		boolean result = false;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				// getString throws on a block lacking blockType, id or source; the catch then ends
				// the loop, keeping edits already made and returning true if an earlier image
				// block was handled.
				if (json.getString("blockType").equals("image")) {
					String id = json.getString("id");
					String source = json.getString("source");
					String[] returnValues = copyImage(id, source);
					id = returnValues[0];
					source = returnValues[1];
					json.put("id", id);
					json.put("source", source);
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 复制图片并注册为新资源，返回新的id和路径
	 */
	private String[] copyImage(String id, String source) {
		try {
			File sourceFile = new File(source);
			Uri uri = Uri.fromFile(sourceFile);
			ImageResourceMeta irm = ImageUtils.saveImage(uri,
					mBulbEditor != null ? mBulbEditor.getNoteOwnerId() : null,
					2, 0, false);
			irm.setDownloaded(true);
			irm.setDirty(true);
			source = YNoteApplication.getInstance().getDataSource()
					.getThumbnailPath(irm);
			id = irm.getResourceId();
			mBulbEditor.registerResource(irm);
			Log.d(TAG,
					String.format(
							"copyImage(...) [new] id: %s, source: %s",
							id, source));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "拷贝图片失败", e);
		}
		// Returns the new id and thumbnail path on success; if saving the image fails, the
		// original id and source come back.
		return new String[] { id, source };
	}

	@Override
	public JSONObject handle(JSONObject message) throws JSONException {
		JSONObject responseData = new JSONObject();
		responseData.put("text", mBulbEditor.getTextClipboardData());
		responseData.put("html", copyImageForClipboard(mBulbEditor.getHtmlClipbardData()));
		return responseData;
	}
}
