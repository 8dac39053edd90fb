/*
 * Drives BatchDialog directly with three fixed batches and records what its onSelect callback
 * receives. In purchase mode the user types a new batch number and expiry; in sales mode the user
 * picks an existing batch by search, click or arrow keys and confirms with Simpan. Each test
 * asserts the pair of batch number and expiry date that reached the callback.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import snr.keikopos.MainActivity
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snr.keikopos.db.entities.BatchStockEntity

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BatchDialogTest {
    // BatchDialog has no caller in this fragment: it is shown in the app's activity on its own.
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Set by onSelect as batch number to expiry; stays null if the dialog never selects.
     */
    private var dipilih: Pair<String, String>? = null

    /**
     * By the argument order seen in BatchStockSyncTest, each batch holds stock 3.0 at hpp 100.0 in
     * location GD1, with an id built as barang_batch_lokasi.
     */
    private fun batch(no: String, exp: String?) = BatchStockEntity("X_${no}_GD1", "X", no, exp, "GD1", 3.0, 100.0, 0, 0)
    /**
     * XB2 also contains "B2", so a search for "B2" matches two rows and tests that an exact match
     * wins over a partial one.
     */
    private val batches = listOf(batch("B1", "2027-01-01"), batch("B2", "2027-02-02"), batch("XB2", "2027-03-03"))

    /**
     * setContent has to run on the main thread, and replacing the activity content leaves the
     * dialog as the only thing on screen.
     */
    private fun tampil(isPembelian: Boolean) = rule.runOnUiThread {
        rule.activity.setContent {
            BatchDialog(true, isPembelian, "", "", batches, onSelect = { n, t -> dipilih = n to t }, onDismiss = {})
        }
    }

    @Test fun pembelianEnterMovesToExpiryAndEnterThereSelects() {
        tampil(isPembelian = true)
        rule.onNodeWithText("No Batch").performTextInput("NB-9")
        rule.onNodeWithText("No Batch").performKeyInput { pressKey(Key.Enter) }
        // Typed as bare digits; the assertion expects the dialog to turn "20270415" into
        // "2027-04-15".
        rule.onNodeWithText("Expired (yyyy-MM-dd)").performTextInput("20270415")
        rule.onNodeWithText("Expired (yyyy-MM-dd)").performKeyInput { pressKey(Key.Enter) }
        assertEquals("NB-9" to "2027-04-15", dipilih)
    }

    /**
     * Search "B2" keeps B2 and XB2 ("2 batch tersedia"); Enter then selects B2, the exact match,
     * and Simpan reports it.
     */
    @Test fun penjualanExactMatchSelectsThatRowOfTheFilteredList() {
        tampil(isPembelian = false)
        val cari = rule.onNode(hasSetTextAction())
        cari.performTextInput("B2")
        rule.onNodeWithText("2 batch tersedia").assertExists()
        cari.performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("Simpan").performClick()
        assertEquals("B2" to "2027-02-02", dipilih)
    }

    @Test fun penjualanClickAndKeyboardPickABatch() {
        tampil(isPembelian = false)
        rule.onNodeWithTag("batch-B1").performClick()
        rule.onNodeWithText("Simpan").performClick()
        assertEquals("B1" to "2027-01-01", dipilih)
        val cari = rule.onNode(hasSetTextAction())
        // With the search cleared the list again holds all three batches, so the last one is XB2.
        cari.performTextClearance()
        // Up from no selection wraps to the last batch
        cari.performKeyInput { pressKey(Key.DirectionUp); pressKey(Key.Enter) }
        rule.onNodeWithText("Simpan").performClick()
        assertEquals("XB2" to "2027-03-03", dipilih)
    }
}
