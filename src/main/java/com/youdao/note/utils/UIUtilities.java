/*
 * Small view helpers for toasts, the soft keyboard and visibility changes that ignore null input.
 * Every toast overload funnels into the CharSequence version, which drops a null context or text
 * and shows the toast through the application context. showToastInService and checkException add a
 * hop to the main looper for callers on other threads. The keyboard helpers fetch
 * InputMethodManager from the given context and act on a view or a window token.
 */
package com.youdao.note.utils;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.youdao.note.yz.R;

/**
 * 界面上常用的小操作：提示、软键盘、显隐
 */
public class UIUtilities {

    /**
     * Bound to the main looper, so posted toasts run on the UI thread.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        showToast(context, resId, false);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, false);
    }

    public static void showToast(Context context, int resId, boolean longDuration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), longDuration);
    }

    public static void showToast(Context context, CharSequence text, boolean longDuration) {
        if (context == null || text == null) {
            return;
        }
        // The application context keeps the toast from holding a reference to an activity that may
        // finish.
        Toast.makeText(context.getApplicationContext(), text,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 可在任意线程（如服务的工作线程）调用，在主线程显示
     */
    public static void showToastInService(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        // Already on the main thread: show now; otherwise post, because a Toast needs a thread
        // with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, resId);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, resId);
                }
            });
        }
    }

    /**
     * 读写文件出错时提示检查存储卡
     */
    public static void checkException(Context context, IOException e) {
        // Logs the exception before asking the user to check the storage card; callable from any
        // thread through showToastInService.
        L.e(UIUtilities.class, "io error", e);
        showToastInService(context, R.string.please_check_sdcard);
    }

    public static void makeViewVisiable(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void makeViewGone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setNeverOverScroll(View view) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT requests
        // the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token, so the keyboard
        // can be hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view.getWindowToken());
    }

    public static void hideInputMethod(Context context, View view) {
        // Hides by the view's window token; a null view does nothing.
        if (view != null) {
            hideSoftKeyboard(context, view.getWindowToken());
        }
    }
}
