package com.youdao.note.data;

/**
 * Answer of the account server's rp step: the pc and pci values that the login page takes.
 */
public class AccountServerRpResult extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mPc;
    private String mPci;

    public String getPc() {
        return mPc;
    }

    public void setPc(String pc) {
        mPc = pc;
    }

    public String getPci() {
        return mPci;
    }

    public void setPci(String pci) {
        mPci = pci;
    }
}
