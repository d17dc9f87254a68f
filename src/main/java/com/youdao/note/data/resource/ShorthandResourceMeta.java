package com.youdao.note.data.resource;

/**
 * Meta of a shorthand (recording with text) resource (type 11).
 */
public class ShorthandResourceMeta extends BaseResourceMeta {
    private static final long serialVersionUID = 1L;

    public ShorthandResourceMeta() {
        super(11);
    }

    public long getDurationTimeMs() {
        return getLongProp("durationTimeMs");
    }

    public void setDurationTimeMs(long durationTimeMs) {
        putProp("durationTimeMs", durationTimeMs);
    }
}
