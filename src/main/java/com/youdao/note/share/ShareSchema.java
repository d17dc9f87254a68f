package com.youdao.note.share;

/**
 * Names of the share targets as the server's publish call takes them, and the keys of the Weibo
 * share screen's bundle.
 */
public interface ShareSchema {

    enum TO_VALUE {
        VALUE_TO_WEB("web"),
        VALUE_TO_YIXIN("yixin"),
        VALUE_TO_YIXINF("yixinf"),
        VALUE_TO_WEIXIN("weixin"),
        VALUE_TO_WEIXINF("weixinf"),
        VALUE_TO_TSINA("tsina"),
        VALUE_TO_WQQ("wqq"),
        VALUE_TO_MAIL("mail"),
        VALUE_TO_COPY("copy"),
        VALUE_TO_QRCODE("qrcode");

        private final String mValue;

        TO_VALUE(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    interface WB_BUNDLE_CONSTS {
    }
}
