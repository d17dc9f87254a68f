package com.youdao.note.data;

/**
 * How an account signed in on this device: its login mode ("7": ZTE account).
 */
public class AccountData extends BaseData {
    private static final long serialVersionUID = 1L;

    public String userId;

    public String loginMode;
}
