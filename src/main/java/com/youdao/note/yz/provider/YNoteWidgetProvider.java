/*
 * Fills every home-screen widget instance with one layout and binds five buttons to activities:
 * search from the root directory, new text note, snapshot, recording and the main screen. The
 * widget manager calls onUpdate with the ids to refresh. Each id gets its own RemoteViews, pushed
 * through updateAppWidget, so an empty id array changes nothing.
 */
package com.youdao.note.yz.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.YDocSearchActivity;
import com.youdao.note.config.PreferenceKeys;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

@SuppressWarnings("deprecation")
public class YNoteWidgetProvider extends AppWidgetProvider implements ActivityConsts, PreferenceKeys {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

            // Search opens on the root directory, which is passed as the "directory" extra.
            Intent searchIntent = new Intent(context, YDocSearchActivity.class);
            searchIntent.putExtra("directory", YdocUtils.getRootDirID());
            PendingIntent searchPendingIntent = PendingIntent.getActivity(context, 0, searchIntent, 0);
            views.setOnClickPendingIntent(R.id.button_search, searchPendingIntent);

            // One intent serves all three create buttons, so all keep the "WidgetAddTimes" entry
            // source and differ only in action. The action is part of intent matching, so each
            // getActivity call still yields its own PendingIntent even though all use request code
            // 0.
            Intent intent = new Intent(context, TextNoteActivity.class);
            intent.putExtra("entry_from", "WidgetAddTimes");
            intent.setAction("com.youdao.note.action.CREATE_TEXT");
            PendingIntent newTextNoewPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.button_new, newTextNoewPendingIntent);

            // The previous PendingIntent was already made from the CREATE_TEXT action, so changing
            // the action here makes a separate one for the photo button.
            intent.setAction("com.youdao.note.action.CREATE_SNAPSHOT");
            PendingIntent newSnapshotPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.button_photo, newSnapshotPendingIntent);

            intent.setAction("com.youdao.note.action.CREATE_RECORD");
            PendingIntent newGallaryPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.button_record, newGallaryPendingIntent);
            
            Intent MainIntent = new Intent(context, MainActivity.class);
            PendingIntent MainPendingIntent = PendingIntent.getActivity(context, 0, MainIntent, 0);
            views.setOnClickPendingIntent(R.id.MainActivity, MainPendingIntent);


            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
