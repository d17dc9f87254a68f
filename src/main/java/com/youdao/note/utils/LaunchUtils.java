/*
 * Holds the most recently set activity in a weak reference and uses it to tell whether the app is
 * on screen, to bring the app back to the front and to start its screens. The same launch intent
 * backs pinned home-screen shortcuts and the broadcast that removes an old shortcut. The answers
 * stay right only while callers keep setTopActivity current; a collected, finishing or foreign
 * activity counts as none.
 */
package com.youdao.note.utils;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.YDocShorthandActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.yz.R;

/**
 * 启动界面、前台判断与桌面快捷方式
 */
public class LaunchUtils {

    /** 快捷方式类型 */
    private static final int SHORTCUT_NOTE = 0;

    /**
     * Shortcut type values for addShortcut. They also prefix the shortcut id, and any value other
     * than 0 or 2 takes the app-launch branch.
     */
    private static final int SHORTCUT_GROUP = 2;

    private static final int SHORTCUT_APP = 3;

    /**
     * Broadcast action that asks a launcher to delete an old-style shortcut given by name and
     * intent.
     */
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * The weak reference lets an activity be collected after it is destroyed. It starts empty, so
     * getTopActivity returns null until setTopActivity is first called.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<Activity>(null);

    public static void setTopActivity(Activity activity) {
        sTopActivity = new WeakReference<Activity>(activity);
    }

    public static Activity getTopActivity() {
        Activity activity = sTopActivity.get();
        // Only an activity of the running application counts.
        if (activity == null || activity.isFinishing() || activity.getApplication() != YNoteApplication.getInstance()) {
            return null;
        }
        return activity;
    }

    /** The app's last resumed screen while the app is in the foreground, else null. */
    private static Activity getShownActivity() {
        return YNoteApplication.getInstance().inBackground() ? null : getTopActivity();
    }

    /**
     * True only while the application is not in the background and the tracked activity is alive,
     * unfinished and belongs to this application.
     */
    public static boolean isYNoteActivityOnTop(Context context) {
        return getShownActivity() != null;
    }

    public static boolean isYnoteGroupActivityOnTop(Context context) {
        Activity top = getShownActivity();
        // Matching is by simple class name, so a class named exactly GroupActivity in any package
        // counts, and a subclass with another name does not.
        return top != null && "GroupActivity".equals(top.getClass().getSimpleName());
    }

    public static boolean isYnoteP2PActivityOnTop(Context context) {
        Activity top = getShownActivity();
        // Any tracked activity whose simple name contains "P2P", in that case, counts.
        return top != null && top.getClass().getSimpleName().contains("P2P");
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 某个应用的启动界面，未安装时返回 null
     */
    public static ComponentName getAppComponentName(Context context, String packageName) {
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // entry, and both read as not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null ? null : intent.getComponent();
    }

    /**
     * Falls back to an explicit MainActivity intent, so callers always get a non-null intent even
     * when the package manager reports no launcher entry.
     */
    private static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        return intent;
    }

    /**
     * 回到本应用最上面的界面；没有时打开启动界面
     */
    public static void bringTopActivityToFront(Activity activity) {
        Activity top = getTopActivity();
        // When nothing is tracked, or the tracked activity is the caller itself, reordering would
        // only show the caller again, so the app's launch intent is used instead. On both paths
        // the caller finishes afterwards, leaving the chosen screen on top.
        if (top != null && top != activity) {
            Intent intent = new Intent(activity, top.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            Intent intent = getLaunchIntent(activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public static void moveToFront(Activity activity) {
        Activity top = getTopActivity();
        Intent intent;
        if (top != null && top != activity) {
            intent = new Intent(activity, top.getClass());
            // Unlike bringTopActivityToFront, this adds NEW_TASK on the reorder path too and
            // leaves the caller running.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = getLaunchIntent(activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * 应用已在运行时把它带到前台，否则 startAnyWay 为真时打开启动界面
     */
    public static void launchYoudaoNote(Activity activity, boolean startAnyWay) {
        Activity top = getTopActivity();
        // Makes the same choice as moveToFront, except that with nothing else tracked it starts
        // the app only when startAnyWay is true and otherwise does nothing.
        if (top != null && top != activity) {
            Intent intent = new Intent(activity, top.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (startAnyWay) {
            Intent intent = getLaunchIntent(activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static void startMainActivityViewAllNote(Activity activity, boolean newTask) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(MainActivity.ACTION_VIEW_ALL_NOTE);
        // With newTask, CLEAR_TOP closes any screens stacked above an existing MainActivity in the
        // target task before it handles the intent.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * 在桌面放一个快捷方式：type 0 打开笔记 id，2 打开 action 对应的主界面页，3 打开应用
     */
    public static boolean addShortcut(Context context, String name, String action, int iconRes,
            int type, String id) {
        Intent intent;
        switch (type) {
            case SHORTCUT_NOTE:
                // a shorthand (".audio") opens in its own screen, as from the list
                NoteMeta note = YNoteApplication.getInstance().getDataSource().getNoteMetaById(id);
                boolean shorthand = note != null && note.getTitle() != null
                        && note.getTitle().endsWith(".audio");
                intent = new Intent(context, shorthand ? YDocShorthandActivity.class : SingleNoteActivity.class);
                intent.setAction(ActivityConsts.ACTION.SHORTCUT);
                // Both target screens receive the note id in the "noteid" extra.
                intent.putExtra("noteid", id);
                break;
            case SHORTCUT_GROUP:
                intent = new Intent(context, MainActivity.class);
                intent.setAction(action);
                break;
            case SHORTCUT_APP:
            default:
                intent = getLaunchIntent(context);
                // A package-manager launch intent already carries ACTION_MAIN, but the fallback
                // MainActivity intent has none, and the shortcut API rejects an intent without an
                // action.
                if (intent.getAction() == null) {
                    intent.setAction(Intent.ACTION_MAIN);
                }
                break;
        }
        // Shortcuts start from the launcher, outside any of the app's tasks, so NEW_TASK is added
        // for every type.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On launchers without pin support nothing is requested and false is returned, which
        // onShortcutSettingClick takes as not added.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            L.d(LaunchUtils.class, "pin shortcut not supported");
            return false;
        }
        // The id is the type plus the note id, or plus the name when the id is null or empty. A
        // note shortcut for id "abc" gets "0_abc", and the app shortcut, called with an empty id,
        // gets "3_" followed by the app name.
        String shortcutId = type + "_" + (id == null || id.length() == 0 ? name : id);
        // An empty name becomes a single space because the builder requires a non-empty short
        // label.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, shortcutId)
                .setIntent(intent)
                .setShortLabel(name == null || name.length() == 0 ? " " : name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .build();
        // True means only that the request reached the launcher; the user can still decline the
        // pin dialog.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    /**
     * 首次启动时去掉旧版本留下的应用快捷方式
     */
    public static void removeInneedShortCut() {
        Context context = YNoteApplication.getInstance();
        // The name and launch intent in the extras identify which shortcut the launcher should
        // remove.
        Intent remove = new Intent(ACTION_UNINSTALL_SHORTCUT);
        remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context));
        context.sendBroadcast(remove);
    }

    /**
     * 设置里的“桌面快捷方式”：放上应用的快捷方式
     */
    public static void onShortcutSettingClick(YNoteApplication app, Activity activity) {
        // The empty id makes the shortcut id fall back to the app name, and the null action is not
        // read on the app branch.
        boolean added = addShortcut(app, app.getString(R.string.app_name), null,
                R.drawable.launch_icon, SHORTCUT_APP, "");
        if (added) {
            // The installed flag and the success toast follow only a sent request; a false result
            // shows nothing.
            app.setYNoteAppShortcutInstalled();
            UIUtilities.showToast(activity, R.string.note_create_shortcut_success);
        }
    }
}
