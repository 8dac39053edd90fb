/*
 * Launches MainActivity under Robolectric and checks the start screen: the Transaksi menu shows,
 * with the seeded cashier already signed in.
 */
package snr.keikopos

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsMenuWithSeededCashierSignedIn() {
        rule.onNodeWithText("Transaksi").assertIsDisplayed()
        rule.onNodeWithText("Masuk sebagai Kiki Kasir").assertIsDisplayed()
        // Pins both the titles and their order in menuTransaksi; each title then only needs to
        // exist, not be on screen, so entries scrolled out of view still pass.
        assertEquals(
            listOf("Bilyet Giro", "Biaya Operasional", "Kas Keluar", "Kas Masuk", "Uang Muka Supplier", "Expedisi",
                "Pembayaran Hutang", "Penerimaan Piutang"),
            menuTransaksi.map { it.first },
        )
        menuTransaksi.forEach { (judul, _) -> rule.onNodeWithText(judul).assertExists() }
    }
}
