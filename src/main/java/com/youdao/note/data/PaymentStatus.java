package com.youdao.note.data;

/**
 * The user's payment state from payment/status: the service bought and when it ends.
 */
public class PaymentStatus extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * 0: none; 1: paid user; 2: refunding.
     */
    public int service;

    /**
     * When the paid service ends (ms); -1 when none.
     */
    public long end = -1;

    /**
     * Paid user whose service has not ended.
     */
    public boolean isPU() {
        return service == 1 && end > System.currentTimeMillis();
    }

    public boolean isRefunding() {
        return service == 2;
    }
}
