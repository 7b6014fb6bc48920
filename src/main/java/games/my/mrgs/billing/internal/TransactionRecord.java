/*
 * Turns one stored transaction to and from JSON under three fixed keys, so what toJson writes the
 * constructor reads back.
 */
package games.my.mrgs.billing.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction kept by TransactionStorage; its time is in seconds.
 */
public final class TransactionRecord {
    private static final String KEY_TRANSACTION_ID = "transactionId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_TRANSACTION_TIME = "transactionTime";

    private final String transactionId;
    private final String userId;
    private final long transactionTime;

    /**
     * Ids are optional and become empty strings when missing; the time is required, and a missing
     * or non-numeric value throws JSONException. Example: {"transactionTime": 60} gives empty ids
     * and time 60.
     */
    public TransactionRecord(JSONObject json) throws JSONException {
        transactionId = json.optString(KEY_TRANSACTION_ID);
        userId = json.optString(KEY_USER_ID);
        transactionTime = json.getLong(KEY_TRANSACTION_TIME);
    }

    /**
     * A record read without ids writes them back as empty strings, not as missing keys.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_TRANSACTION_ID, transactionId)
                .put(KEY_USER_ID, userId)
                .put(KEY_TRANSACTION_TIME, transactionTime);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserId() {
        return userId;
    }

    public long getTransactionTime() {
        return transactionTime;
    }
}
