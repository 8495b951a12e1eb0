/*
 * Callbacks for loading order records and sending an order, which yields its ID.
 */
package com.brinonex.listener;

public interface RecordListener {
    public void getRecordSuccess();
    public void sentOrderSuccess(String orderID);
    public void getRecordFail(String err);
    public void sentOrderFailed(String err);
}
