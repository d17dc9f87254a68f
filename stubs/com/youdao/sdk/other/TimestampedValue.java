// Stand-in for the ad SDK's TimestampedValue (com.youdao.sdk.other), whose code is not in this project:
// a value with the uptime at which it was made.
package com.youdao.sdk.other;

import android.os.SystemClock;

public class TimestampedValue<T> {
    public final T value;
    public final long timestamp;

    public TimestampedValue(T value) {
        this.value = value;
        this.timestamp = SystemClock.uptimeMillis();
    }
}
