/*
 * Tests TransactionStorage, which keeps TransactionRecord entries in transactions.dat under the
 * pastboard path in an encoded form. It drops records that are six days old, and isExist matches
 * on both transaction id and user. A second instance reads the same file, so the records outlive
 * the object that wrote them.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.MRGS
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.utils.MRGSFileManager
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TransactionStorageTest {
    /**
     * Runs in the constructor, before any test calls MRGSFileManager.
     */
    init {
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication())
    }

    private val file get() = File(MRGSFileManager.getPastboardPath() + "transactions.dat")

    /**
     * age is in seconds, subtracted from MRGS.timeUnix(), which matches sixDays below.
     */
    private fun record(id: String, user: String, age: Long) = TransactionRecord(
        JSONObject().put("transactionId", id).put("userId", user).put("transactionTime", MRGS.timeUnix() - age)
    )

    @Test
    fun keepsTransactionsInItsEncodedFileForSixDaysPerUser() {
        val sixDays = TimeUnit.DAYS.toSeconds(6)
        TransactionStorage().apply {
            write(record("t1", "u1", 0))
            // Exactly six days old is not kept, while a record 60 s younger is kept.
            write(record("old", "u1", sixDays))
            write(record("young", "u1", sixDays - 60))
            write(record("", "u1", 0))
        }
        // The id does not appear as plain text in the file bytes.
        assertFalse(String(file.readBytes()).contains("t1"))

        val restarted = TransactionStorage()
        assertTrue(restarted.isExist("t1", "u1"))
        assertFalse(restarted.isExist("t1", "u2"))
        assertFalse(restarted.isExist("old", "u1"))
        assertTrue(restarted.isExist("young", "u1"))
        // Four records were written and the six-day-old one is not kept, so three are read back.
        assertEquals(3, restarted.read().size)
    }

    @Test
    fun aFileThatDoesNotDecodeHoldsNothingAndAnEmptyListLeavesIt() {
        // A file that does not decode is read as holding no records.
        MRGSFileManager.writeFile("not a list".toByteArray(), file.path)
        val storage = TransactionStorage()
        assertFalse(storage.isExist("t1", "u1"))
        // Saving an empty list leaves the file's bytes as they were.
        storage.save(emptyList())
        assertArrayEquals("not a list".toByteArray(), file.readBytes())
    }
}
