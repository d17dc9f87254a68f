/*
 * Carries the push binding credentials from the server answer into memory and persists them as one
 * JSON string under a single Configs key. read is the only place fields are set, so
 * fromJsonObject, restore and clear all go through it, and a missing key always resets its field
 * to null or 0. isEmpty tells callers whether host and domain are there to use.
 */
package com.youdao.note.data.group;

import android.text.TextUtils;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.Configs;

import org.json.JSONObject;

/**
 * What binding to the push service takes: host, port, domain, product key and the signed
 * nonce with its expiry. The server gives {host, port, domain, productKey, sign, nonce,
 * expireTime}; store/restore keep it in Configs.
 */
public class GroupPushAuthMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    private static final String CONFIG_KEY = "group_push_auth_meta";

    private String mHost;
    private String mPort;
    private String mDomain;
    private String mProductKey;
    private String mSign;
    private String mNonce;
    private long mExpireTime;

    public String getHost() {
        return mHost;
    }

    public String getPort() {
        return mPort;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getProductKey() {
        return mProductKey;
    }

    public String getSign() {
        return mSign;
    }

    public String getNonce() {
        return mNonce;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public boolean isEmpty() {
        // Null or "" in either field counts as empty; port, product key and sign are not checked.
        return TextUtils.isEmpty(mDomain) || TextUtils.isEmpty(mHost);
    }

    /**
     * Every field is overwritten, so read(new JSONObject()) wipes the whole object.
     */
    private void read(JSONObject json) {
        mHost = json.optString("host", null);
        mPort = json.optString("port", null);
        mDomain = json.optString("domain", null);
        mProductKey = json.optString("productKey", null);
        mSign = json.optString("sign", null);
        mNonce = json.optString("nonce", null);
        mExpireTime = json.optLong("expireTime", 0);
    }

    /**
     * Null fields are dropped by JSONObject.put, so restore reads them back as null; if any put
     * throws, nothing is written and the old stored value stays.
     */
    public void store() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", mHost);
            json.put("port", mPort);
            json.put("domain", mDomain);
            json.put("productKey", mProductKey);
            json.put("sign", mSign);
            json.put("nonce", mNonce);
            json.put("expireTime", mExpireTime);
        } catch (Exception e) {
            return;
        }
        Configs.getInstance().set(CONFIG_KEY, json.toString());
    }

    public void restore() {
        try {
            // An unset key falls back to "{}" and unreadable stored text is caught, both leaving
            // every field cleared.
            read(new JSONObject(Configs.getInstance().getString(CONFIG_KEY, "{}")));
        } catch (Exception e) {
            read(new JSONObject());
        }
    }

    public void clear() {
        // Resets memory first, then stores "{}", so a later restore also gives an empty meta for
        // which isEmpty is true.
        read(new JSONObject());
        Configs.getInstance().set(CONFIG_KEY, "{}");
    }

    public static GroupPushAuthMeta fromJsonObject(JSONObject json) {
        GroupPushAuthMeta meta = new GroupPushAuthMeta();
        meta.read(json);
        return meta;
    }
}
