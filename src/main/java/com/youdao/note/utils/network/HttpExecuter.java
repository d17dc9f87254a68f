/*
 * Sends OkHttp requests through one shared static client, synchronously or with a callback, and
 * reads the proxy and port of the preferred mobile APN. resetClient swaps in a new client from
 * TrustHttpsUtils, and later calls use it.
 */
package com.youdao.note.utils.network;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpExecuter {
    private static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String[] APN_PROJECTION = {"apn", "proxy", "port"};
    private static int sLastNetworkType = -1;
    /**
     * Built when the class loads and replaced only by resetClient.
     */
    private static YNoteHttpClient mYNoteHttpClient = TrustHttpsUtils.getYNoteHttpClient();

    public static void resetClient() {
        mYNoteHttpClient = TrustHttpsUtils.getYNoteHttpClient();
    }

	/**
	 * Returns {proxy, port} from the first preferred-APN row, or null when the query gives no
	 * cursor, no row or an empty proxy.
	 */
	protected static String[] getApn() {
        Cursor cursor = YNoteApplication.getInstance().getContentResolver().query(APN_URI, APN_PROJECTION, null, null, null);
        String[] apn = null;
        if(cursor != null) {
        	try {
        		if (cursor.moveToFirst()) {
            		// Indexes 1 and 2 select the proxy and port columns of APN_PROJECTION.
            		String apnProxy = cursor.getString(1);
            		String apnPort = cursor.getString(2);
            		if (TextUtils.isEmpty(apnPort)) {
            			// An empty port falls back to 80, so a row with proxy p and no port gives
            			// {p, "80"}.
            			apnPort = "80";
            		}
            		if (!TextUtils.isEmpty(apnProxy)) {
            			apn = new String[] { apnProxy, apnPort };
            		}
            	}
        	} finally {
        		if (cursor != null) {
        			cursor.close();
        		}
        	}
        }
        
		return apn;
	}
	
    public static Response syncExecute(Request request) throws IOException {
        return mYNoteHttpClient.syncExecute(request);
    }

    public static void asyncExecute(Request request, Callback callback) {
        mYNoteHttpClient.execute(request, callback);
    }
}
