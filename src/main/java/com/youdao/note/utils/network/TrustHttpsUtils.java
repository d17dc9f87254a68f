package com.youdao.note.utils.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.youdao.note.yz.R;

/**
 * Https helpers: the shared client (certificates checked as usual) and the question put to the
 * user when a web page's certificate fails.
 */
public class TrustHttpsUtils {

    public static YNoteHttpClient getYNoteHttpClient() {
        return new YNoteHttpClient();
    }

    /**
     * Asks whether to go on loading a page whose certificate failed; going back or cancelling
     * stops the load.
     */
    public static void alertUserWhenReceivedSSLErrorFromWebViewClient(Context context,
            final SslErrorHandler handler, SslError error) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.ssl_error_warning)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                })
                .show();
    }
}
