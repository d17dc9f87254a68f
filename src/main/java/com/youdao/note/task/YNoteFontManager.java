/*
 * Applies the typeface chosen in settings, a .ttf file in the store directory's fonts folder, to
 * views, action bars and text. getTypeface reads the setting on every call and keeps the last
 * loaded Typeface in static fields. It loads a file again only when the chosen name changes. Every
 * public method goes through it, and when no font is chosen or it cannot be loaded, each one does
 * nothing or returns the text unchanged.
 */
package com.youdao.note.task;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;

import java.io.File;

/**
 * 按设置中选用的字体 (存储目录 fonts/ 下的字体文件) 设置界面文字的字体; 未选用字体时保持系统字体.
 */
public class YNoteFontManager {
    private static final String FONT_DIR = "fonts";
    private static final String FONT_SUFFIX = ".ttf";

    /**
     * The name last tried and its result. The name is kept even when loading failed, so a missing
     * or bad file is not tried again until the setting changes.
     */
    private static String sLoadedFont = null;
    private static Typeface sTypeface = null;

    /**
     * 当前选用的字体, 没有选用或字体文件不存在时为 null.
     */
    private static synchronized Typeface getTypeface() {
        // With no application instance the font counts as not chosen.
        YNoteApplication app = YNoteApplication.getInstance();
        String font = app == null ? null : app.getUsedFontParam();
        if (TextUtils.isEmpty(font)) {
            sLoadedFont = null;
            sTypeface = null;
        } else if (!font.equals(sLoadedFont)) {
            sLoadedFont = font;
            // For the font "kai" this is <store dir>/fonts/kai.ttf.
            File file = new File(new File(app.getStoreDir(), FONT_DIR), font + FONT_SUFFIX);
            try {
                // A missing file gives null without a load. A file the platform cannot read
                // throws, is logged below, and also leaves null.
                sTypeface = file.exists() ? Typeface.createFromFile(file) : null;
            } catch (RuntimeException e) {
                L.e(YNoteFontManager.class, "failed to load font " + font, e);
                sTypeface = null;
            }
        }
        return sTypeface;
    }

    public static void setTypeface(View view) {
        Typeface typeface = getTypeface();
        if (typeface != null) {
            setTypeface(view, typeface);
        }
    }

    public static void setTypeface(View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        // Only TextView and ViewGroup are handled; a ViewGroup is walked depth-first, so each
        // nested TextView gets the typeface and other views are left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    public static void setTypeface(ActionBar actionBar) {
        if (actionBar == null || getTypeface() == null) {
            return;
        }
        setTypeface(actionBar.getCustomView());
        if (actionBar.getTitle() != null) {
            actionBar.setTitle(getSpannableString(actionBar.getTitle()));
        }
    }

    public static CharSequence getSpannableString(CharSequence text) {
        Typeface typeface = getTypeface();
        if (text == null || typeface == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // INCLUSIVE_INCLUSIVE lets text later typed at either end of the span take the typeface
        // too.
        spannable.setSpan(new TypefaceSpan(typeface), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Same length and order as the input; null entries stay null.
     */
    public static CharSequence[] getSpannableStringArray(CharSequence[] texts) {
        CharSequence[] result = new CharSequence[texts.length];
        for (int i = 0; i < texts.length; i++) {
            result[i] = getSpannableString(texts[i]);
        }
        return result;
    }
}
