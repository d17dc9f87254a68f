/*
 * Shows the notification center list from the local notification cache, which is read once into an
 * array when the activity is created. The activity itself supplies the row views to the
 * ListDataAdapter, and getView indexes that same array by position, so the adapter list and the
 * array must keep one order. A row click logs the action, cancels the matching status-bar
 * notification, and opens either a single-notification page for text content or a web view for its
 * URL. When the cache is empty, an empty list is bound and a placeholder area is shown instead.
 */
package com.youdao.note.activity2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.data.NotificationData;
import com.youdao.note.data.adapter.IGetView;
import com.youdao.note.data.adapter.ListDataAdapter;
import com.youdao.note.datasource.localcache.NotificationCache;
import com.youdao.note.log.LogType;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class NotificationListActivity extends LockableActivity implements IGetView, ActivityConsts.INTENT_EXTRA {

    private ListView mListView;
    private ListDataAdapter<NotificationData> mNotificationAdapter;
    private View mListArea;
    private View mEmptyArea;
    private NotificationCache mNotificationCache;
    private NotificationData[] mDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sets the app-level notification-center flag whenever it is not yet set.
        if (!mYNote.getNotificationCenterArea()) {
            mYNote.setNotificationCenterArea(true);
        }
        setContentView(R.layout.activity2_notification_list);
        setTitle(R.string.notification_center);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mNotificationCache = mYNote.getDataSource().getNotificationCache();
        mDatas = mNotificationCache.getAllData();
        mListView = (ListView)findViewById(android.R.id.list);
        UIUtilities.setNeverOverScroll(mListView);
        mListArea =  findViewById(R.id.list_area);
        mEmptyArea =  findViewById(R.id.empty_area);
        // A null or empty cache result binds an empty list, so getView is never asked for a row
        // and mDatas is never indexed.
        if (mDatas != null && mDatas.length > 0) {
            mNotificationAdapter = ListDataAdapter.createAdapter(Arrays.asList(mDatas), this);
            mListArea.setVisibility(View.VISIBLE);
            mEmptyArea.setVisibility(View.GONE);      
        }
        else {
            mNotificationAdapter = ListDataAdapter.createAdapter(new ArrayList<NotificationData>(), this);
            mListArea.setVisibility(View.GONE);
            mEmptyArea.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(mNotificationAdapter);
    }

    /**
     * The date, without the hour, is shown in blue and the summary in grey. The summary is
     * HTML-escaped first, so "a<b" becomes "a&lt;b" and Html.fromHtml renders it as literal text
     * instead of markup.
     */
    public Spanned getFormattedSummary (long time, String summary) {
        return Html.fromHtml("<font color='#1D93DD'>" + StringUtils.getDateWithoutHour(time)
                + "</font>  <font color='#666666'>" + TextUtils.htmlEncode(summary) + "</font>");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: inflation, view lookup and font setup happen only for new rows, while
        // reused rows read their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this).inflate(R.layout.notification_list, null);
            holder.line = (LinearLayout) convertView.findViewById(R.id.line);
            holder.title = (TextView) convertView.findViewById(R.id.note_title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            convertView.setTag(holder);
            YNoteFontManager.setTypeface(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mDatas[position].getTitle());
        holder.summary.setText(getFormattedSummary(mDatas[position].getPostTime(), mDatas[position].getSummary()));
        final LinearLayout line = holder.line;
        // The listener is replaced on every bind so it captures this row's position rather than
        // the one the recycled view last showed.
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                mLogRecorder.addTime("ViewMessageCenterPushTimes");
                mLogReporter.addLog(LogType.ACTION, "ViewMessageCenterPush");
                Intent intent;
                NotificationData data = mDatas[position];
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The cancel uses a tag built from the cache data path and the notification id,
                // plus the id narrowed to int, which keeps only its low 32 bits. Android matches a
                // notification only when both tag and id equal those it was posted with.
                final String tag = "tag" + mNotificationCache.getDataPath()
                        + File.separatorChar + data.getId();
                manager.cancel(tag, (int) data.getId());
                
                // Text content wins over a URL. The web view opens only when the network is
                // available; otherwise a toast appears and nothing starts.
                if (!TextUtils.isEmpty(data.getContentText())) {
                    intent = new Intent(NotificationListActivity.this, SingleNotificationActivity.class);
                    intent.putExtra("notification_title", data.getTitle());
                    intent.putExtra("notification_id", data.getId());
                    intent.putExtra("notification_text", data.getContentText());
                }
                else {
                    intent = new Intent(NotificationListActivity.this, SharedWebViewActivity.class);
                    // check network
                    if (mYNote.isNetworkAvailable()) {
                        intent.putExtra("key_url", data.getContentUrl());
                    }
                    else {
                        UIUtilities.showToast(getBaseContext(), R.string.network_error);
                        return;
                    }
                }
                
                startActivity(intent);
            }
        });

        // Highlights the row with the pressed drawable while it has focus and restores white when
        // focus leaves.
        holder.line.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) { // 焦点发生变化时的事件
                if (hasFocus) {
                    line.setBackgroundResource(R.drawable.item_pressed);
                } else {
                    line.setBackgroundColor(Color.WHITE);
                }
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Keeps a row's views in the row's tag so that findViewById runs only once per inflated row.
     */
    public final class ViewHolder {

        public LinearLayout line;
        public TextView title;
        public TextView summary;

    }
}
