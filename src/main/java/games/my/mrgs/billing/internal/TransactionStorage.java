/*
 * Keeps billing transactions in an encoded JSON file under the MRGS pasteboard path and answers
 * whether a given user's transaction was seen recently. write() adds a record to the in-memory
 * list and rewrites the whole file. isExist() fills the list from the file when it finds it empty,
 * then matches by transaction id and user id. Records six days old or older count as absent. Read,
 * decode and parse failures fall back to an empty list instead of throwing.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionStorage implements Storage<List<TransactionRecord>> {
    /**
     * Six days in seconds (518400). It is compared against differences of MRGS.timeUnix() values,
     * so those must be in seconds too.
     */
    private static final long CACHE_TIME_MAX = TimeUnit.DAYS.toSeconds(6);
    // Placeholder value; supply the real obfuscated storage key.
    private static final int[] ENCRYPT_KEY = new int[]{
            0
    };
    /**
     * In-memory copy shared by write() and isExist(), which are both synchronized on this
     * instance. It stays empty until loadData() or a write fills it.
     */
    private List<TransactionRecord> transactions = new ArrayList<>();

    private String getStorageFile() {
        return MRGSFileManager.getPastboardPath() + "transactions.dat";
    }

    void loadData() {
        transactions = read();
    }

    @Override
    public List<TransactionRecord> read() {
        byte[] file = MRGSFileManager.readFile(getStorageFile());
        if (file == null) {
            return new ArrayList<>();
        }
        // Decoded with the same key that save() encodes with. A null result means the content
        // could not be decoded.
        byte[] decrypt = MRGS.decode(file, buildEncryptionKey().getBytes());
        if (decrypt == null) {
            MRGSLog.d("MRGSBilling couldn't decode transactions");
            return new ArrayList<>();
        }
        List<TransactionRecord> transactions = new ArrayList<>();
        String json = new String(decrypt, Charset.forName("utf-8"));
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0 ; i < array.length() ; i++) {
                JSONObject record = array.getJSONObject(i);
                // One malformed element ends the whole read: the catch below drops the records
                // already parsed and returns an empty list.
                transactions.add(new TransactionRecord(record));
            }
        } catch (JSONException e) {
            MRGSLog.error("MRGSBilling couldn't read transaction, cause: " + e);
            return new ArrayList<>();
        }
        return transactions;
    }

    public synchronized void write(TransactionRecord record) {
        // Records without a transaction id are dropped silently and never reach the file.
        if (MRGSStringUtils.isNotEmpty(record.getTransactionId())) {
            transactions.add(record);
            save(transactions);
        }
    }

    @Override
    public void save(List<TransactionRecord> list) {
        // With an empty list nothing is written, so the file on disk is left as it was.
        if (list.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (TransactionRecord transaction : list) {
            try {
                // A record that fails to serialize is logged and skipped; the others are still
                // saved.
                array.put(transaction.toJson());
            } catch (JSONException e) {
                MRGSLog.error("MRGSBilling couldn't save transaction, cause: " + e);
            }
        }

        byte[] data = MRGS.encode(array.toString().getBytes(Charset.forName("utf-8")),
                buildEncryptionKey().getBytes());
        // The whole list is written each time, replacing the previous file contents.
        MRGSFileManager.writeFile(data, getStorageFile());
    }

    public synchronized boolean isExist(String transactionId, String userId) {
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }

        // An empty list is taken to mean nothing has been loaded yet, so the file is read here. If
        // a write happened first, the list is not empty and the file is not read.
        if (transactions.isEmpty()) {
            loadData();
        }

        TransactionRecord entity = null;
        for (TransactionRecord e : transactions) {
            if (e.getTransactionId().equals(transactionId)
                    && e.getUserId().equals(userId)) {
                entity = e;
                break;
            }
        }

        return entity != null && isNotExpired(entity);
    }

    private boolean isNotExpired(TransactionRecord entity) {
        // Example: a record stamped 100000 and checked at 600000 is 500000 seconds old, below
        // 518400, so it still counts. Checked at 700000, it does not.
        return (MRGS.timeUnix() - entity.getTransactionTime()) < CACHE_TIME_MAX;
    }

    private String buildEncryptionKey() {
        StringBuilder builder = new StringBuilder();
        // Each key entry is XORed with its index plus 39 and taken as a character, so entry 0 uses
        // 39, entry 1 uses 40, and so on.
        for (int i = 0 ; i < ENCRYPT_KEY.length ; i++) {
            builder.append((char)(ENCRYPT_KEY[i] ^ (i+39)));
        }
        return builder.toString();
    }
}
