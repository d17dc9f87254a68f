/*
 * Rewrites note body HTML in several ways: it escapes plain text, builds a short text summary,
 * wraps bare URLs in anchors and wraps a fragment into a full page. Resource images are img tags
 * carrying the android-resource-img class. For each one, its id is looked up through the
 * application's DataSource, and localizeResources swaps its src for a local file path, drawing an
 * attachment card PNG when the thumbnail file is missing. serilizeHtml builds such a tag.
 * extractYNoteContent splits a body at those tags into an ordered run of HTML text, image and
 * attachment pieces. All matching is by regex, so attributes are only found when double-quoted.
 */
package com.youdao.note.utils.editor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.text.Html;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.TodoGroup;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.sdk.openapi.YNoteAttachment;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.sdk.openapi.YNoteImageContent;
import com.youdao.note.utils.image.ImageUtils;

/**
 * 笔记正文的 HTML 处理。
 * 正文里的资源是 &lt;img ... id="资源id" class="android-resource-img" src="本地缩略图路径" .../&gt;，
 * 图片的 src 是它的缩略图，其他资源的 src 是生成的附件卡片图（也放在缩略图处）。
 */
public class HTMLUtils {

    /**
     * Marker class that RESOURCE_IMG looks for as a substring inside a double-quoted class
     * attribute, so a tag listing several classes still matches.
     */
    private static final String RESOURCE_CLASS = "android-resource-img";

    /** 带资源 id 的 img 标签 */
    private static final Pattern RESOURCE_IMG = Pattern.compile(
            "<img\\b[^>]*\\bclass\\s*=\\s*\"[^\"]*" + RESOURCE_CLASS + "[^\"]*\"[^>]*>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 captures the double-quoted value; attr reads it from the first match in a tag.
     */
    private static final Pattern ID_ATTR = Pattern.compile("\\bid\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static final Pattern SRC_ATTR = Pattern.compile("\\bsrc\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Used by extractSummary to delete whatever tags are left once script and style blocks are
     * gone.
     */
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /**
     * Non-greedy with DOTALL, so each block is removed up to its own closing tag even across
     * newlines; the backreference makes the closing name match the opening one.
     */
    private static final Pattern SCRIPT_STYLE = Pattern.compile("<(script|style)\\b[^>]*>.*?</\\1>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern URL = Pattern.compile(
            "(?i)\\b((?:https?://|www\\.)[\\w\\-]+(?:\\.[\\w\\-]+)+(?::\\d+)?(?:[/?#][^\\s<>\"']*)?)");

    /** 链接之外的文字片段：不在标签内，也不在 a 元素内 */
    private static final Pattern TEXT_OR_ANCHOR = Pattern.compile("(<a\\b[^>]*>.*?</a>)|(<[^>]*>)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // ---------------------------------------------------------------- text

    /**
     * 纯文本转为可放进 HTML 的文字：转义特殊字符，换行变为 &lt;br/&gt;，空格保留
     */
    public static String escAndEncodeHTMLForPlaneText(String text) {
        if (text == null) {
            return "";
        }
        // Encoding runs first so the inserted <br/> and &nbsp; are not escaped themselves. CRLF is
        // folded to LF first so a Windows line end gives a single <br/>. Each pair of spaces
        // becomes "&nbsp; ", so four spaces become "&nbsp; &nbsp; " and keep their width where
        // HTML would collapse them.
        String escaped = TextUtils.htmlEncode(text);
        return escaped.replace("\r\n", "\n").replace("\n", "<br/>").replace("  ", "&nbsp; ");
    }

    /**
     * 去掉标签与脚本后的纯文字，连续空白并成一个空格，最多 maxLength 个字符
     */
    public static String extractSummary(String html, int maxLength) {
        if (html == null) {
            return "";
        }
        // Scripts and styles are removed together with their content; otherwise their code text
        // would survive the tag stripping below.
        String text = SCRIPT_STYLE.matcher(html).replaceAll(" ");
        // Breaks and closing paragraph or div tags become spaces, so words from adjacent blocks do
        // not run together once tags are deleted.
        text = text.replaceAll("(?i)<br\\s*/?>|</p>|</div>", " ");
        text = TAG.matcher(text).replaceAll("");
        // Decodes entities such as &amp; that are left behind after the tags are gone.
        text = Html.fromHtml(text).toString();
        // Non-breaking spaces become plain spaces before every whitespace run collapses to one, so
        // "a<br/>\n b" ends as "a b".
        text = text.replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
        // Truncation counts chars after trimming: maxLength 0 gives "", and a negative maxLength
        // makes substring throw.
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return text;
    }

    /**
     * 去掉 pattern 匹配的部分
     */
    public static String stripMatcher(Pattern pattern, String html) {
        // Null passes through as null, unlike the text helpers above, which return "".
        if (html == null) {
            return null;
        }
        return pattern.matcher(html).replaceAll("");
    }

    /**
     * 文字中的网址变为链接；标签内部与已有的链接不动
     */
    public static String addLinkToHtml(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each match is either a whole a element or any other single tag. Matches are copied
        // verbatim and only the text between them goes through linkify, so URLs inside attributes
        // or existing links stay as they are.
        Matcher m = TEXT_OR_ANCHOR.matcher(html);
        int last = 0;
        while (m.find()) {
            sb.append(linkify(html.substring(last, m.start())));
            sb.append(m.group());
            last = m.end();
        }
        // The text after the last tag is linkified too; a string with no tags goes through linkify
        // whole.
        sb.append(linkify(html.substring(last)));
        return sb.toString();
    }

    public static String addLink(String content) {
        return addLinkToHtml(content);
    }

    private static String linkify(String text) {
        Matcher m = URL.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = m.group(1);
            String href = url.toLowerCase().startsWith("www.") ? "http://" + url : url;
            // quoteReplacement keeps any $ or \ in the URL from being read as a group reference by
            // appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + href + "\">" + url + "</a>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 补成完整的 HTML 文档，带上查看页的脚本（assets/reader/note-view.js，相对 file:///android_asset/）
     */
    public static String getHtml(String body) {
        if (body == null) {
            body = "";
        }
        // A body that already starts with <html or <!doctype, in any case and after leading
        // whitespace, is returned unchanged; anything else, including an empty body, is wrapped
        // with the viewer script head.
        if (body.trim().toLowerCase().startsWith("<html") || body.trim().toLowerCase().startsWith("<!doctype")) {
            return body;
        }
        return "<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<script src=\"reader/note-view.js\"></script></head><body>"
                + body + "</body></html>";
    }

    // ---------------------------------------------------------------- resources

    private static String attr(Pattern pattern, String tag) {
        Matcher m = pattern.matcher(tag);
        // Null when the attribute is absent, which callers treat as an unresolvable tag.
        return m.find() ? m.group(1) : null;
    }

    /**
     * 资源在本机的显示图：图片用缩略图（没有时用原图），其他资源用附件卡片图
     */
    private static String displayPath(DataSource dataSource, BaseResourceMeta meta) {
        // For type 0, the type handled as an image, a missing thumbnail falls back to the full
        // resource file if that exists; if neither exists, the missing thumbnail path is still
        // returned.
        String thumb = dataSource.getThumbnailPath(meta);
        if (meta.getType() == 0 && !new File(thumb).exists()) {
            String path = dataSource.getResourcePath(meta);
            if (new File(path).exists()) {
                return path;
            }
        }
        // For any other type, a missing card image is drawn and written to the thumbnail path on
        // demand, and an existing one is reused as is. A write failure returns null, so the caller
        // keeps the tag's current src.
        if (meta.getType() != 0 && !new File(thumb).exists()) {
            try {
                ImageUtils.savePNG(thumb, ImageUtils.generateAttachmentBitmap(meta));
            } catch (IOException e) {
                // keep the old src
                return null;
            }
        }
        return thumb;
    }

    /**
     * 把正文中各资源 img 的 src 换成本机上的路径
     */
    private static String localizeResources(String body, String noteId) {
        if (body == null) {
            return null;
        }
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        Matcher m = RESOURCE_IMG.matcher(body);
        StringBuffer sb = new StringBuffer();
        // Each marked img tag is handled on its own; a tag with no id, an unknown resource or no
        // display path is copied unchanged.
        while (m.find()) {
            String tag = m.group();
            String id = attr(ID_ATTR, tag);
            BaseResourceMeta meta = id == null ? null : dataSource.getResourceMeta(id, noteId);
            String src = meta == null ? null : displayPath(dataSource, meta);
            if (src != null) {
                Matcher s = SRC_ATTR.matcher(tag);
                if (s.find()) {
                    // Only the first src attribute is replaced in place, keeping the other
                    // attributes and their order; the path goes in without HTML escaping.
                    tag = tag.substring(0, s.start()) + "src=\"" + src + "\"" + tag.substring(s.end());
                } else {
                    // A tag with no src gets one right after the img name; (?i) also catches <IMG.
                    tag = tag.replaceFirst("(?i)<img", "<img src=\"" + src + "\"");
                }
            }
            // quoteReplacement keeps any $ or \ in the path literal for appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 下载下来的正文转为本地格式
     */
    public static String convertToLocal(String noteId, String body) {
        // Same rewrite as convertLocalToEditorHtml and convertLocalToReaderHtml: only resource src
        // values change.
        return localizeResources(body, noteId);
    }

    /**
     * 本地正文交给编辑器；待办组由编辑器自己按 todoGroupMap 维护
     */
    public static String convertLocalToEditorHtml(String body, String noteId, long groupId,
            Map<String, TodoGroup> todoGroupMap) {
        return localizeResources(body, noteId);
    }

    public static String convertLocalToReaderHtml(String body, String noteId) {
        return localizeResources(body, noteId);
    }

    /**
     * 资源在正文中的标签；src、title 为空时用附件卡片图与文件名
     */
    public static String serilizeHtml(BaseResourceMeta meta, String src, String title) throws IOException {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // With no src, the thumbnail path is used, and for a type other than 0 the card PNG is
        // drawn again there on every call; an IOException from writing it reaches the caller.
        if (src == null) {
            src = dataSource.getThumbnailPath(meta);
            if (meta.getType() != 0) {
                ImageUtils.savePNG(src, ImageUtils.generateAttachmentBitmap(meta));
            }
        }
        // Falls back to the file name; if that is also null, an empty title is written.
        if (title == null) {
            title = meta.getFileName();
        }
        // The tag carries the marker class and the resource id, so localizeResources and
        // extractYNoteContent can find and resolve it later. Clicking calls
        // window.View.viewResource with the id. Only the title is HTML-encoded; src and id go in
        // as given.
        return String.format("<img border=\"0\" src=\"%s\" filelength=\"%d\" id=\"%s\" title=\"%s\" class=\"%s\""
                        + " onclick=\"window.View.viewResource('%s')\" />",
                src, meta.getLength(), meta.getResourceId(), TextUtils.htmlEncode(title == null ? "" : title),
                RESOURCE_CLASS, meta.getResourceId());
    }

    /**
     * 把笔记拆成依次的内容段：资源之间的 HTML、图片、附件
     */
    public static void extractYNoteContent(Note note, YNoteContent content, DataSource dataSource) {
        String body = note.getBody();
        if (body == null) {
            return;
        }
        // Tags are walked in order and the HTML before each tag is emitted before the resource
        // itself, so pieces keep body order: "a<img …r1…>b" yields text "a", the resource for r1,
        // then text "b".
        Matcher m = RESOURCE_IMG.matcher(body);
        int last = 0;
        while (m.find()) {
            addHtml(content, body.substring(last, m.start()));
            // last moves past the tag even when the resource is unknown, so unresolved tags are
            // dropped rather than kept as HTML.
            last = m.end();
            String id = attr(ID_ATTR, m.group());
            BaseResourceMeta meta = id == null ? null : dataSource.getResourceMeta(id, note.getNoteId());
            if (meta == null) {
                continue;
            }
            // Pieces point at the full resource file, not the thumbnail shown in the body.
            String path = dataSource.getResourcePath(meta);
            if (meta.getType() == 0) {
                content.addObject(new YNoteImageContent(path, null));
            } else {
                content.addObject(new YNoteAttachment(path, null, meta.getFileName()));
            }
        }
        addHtml(content, body.substring(last));
    }

    private static void addHtml(YNoteContent content, String html) {
        // Whitespace-only runs, such as those between adjacent resources, add no text piece.
        if (html.trim().length() > 0) {
            content.addObject(new YNoteHtmlTextContent(html));
        }
    }
}
