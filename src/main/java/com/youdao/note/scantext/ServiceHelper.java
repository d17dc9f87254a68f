/*
 * Static helper that sends a result code and optional data back through a caller-supplied
 * PendingIntent. It logs under the service's class name instead of throwing when the PendingIntent
 * is null or sending fails.
 */
package com.youdao.note.scantext;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.youdao.note.utils.L;

public class ServiceHelper {

    private ServiceHelper() {
    }

    public static void sendResult(Service service, PendingIntent pendingResult, int resultCode, Intent data) {
        if (pendingResult == null) {
            L.w(service.getClass().getName(), "Can't send result: pendingResult is null");
        } else {
            try {
                L.d(service.getClass().getName(), "send result: " + service.getClass().getName());
                // Without data, the send(int) overload is used; with data, the service is the
                // Context used to fill in the intent.
                if (data == null) {
                    pendingResult.send(resultCode);
                } else {
                    pendingResult.send(service, resultCode, data);
                }
            } catch (PendingIntent.CanceledException e) {
                L.w(service.getClass().getName(), "Failed to send result to calling activity " + e.toString());
            } catch (Exception e) {
                L.w(service.getClass().getName(), "Failed to send result to calling activity " + e.toString());
            }
        }
    }
}
