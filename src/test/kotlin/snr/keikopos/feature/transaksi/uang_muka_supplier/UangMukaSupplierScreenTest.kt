/*
 * Drives the Uang Muka Supplier screen of the running MainActivity under Robolectric. Each test
 * opens the screen from its menu text and waits for the seeded CV Jaya Abadi row before acting.
 * The tests cover the wide grid with a layout saved in AppSettingService beforehand, adding a
 * record through the keyboard's Enter path and then editing it, and deleting then restoring a row.
 * Every step finds nodes by their shown text or content description, so a changed label breaks
 * these tests.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import snr.keikopos.MainActivity
import snr.keikopos.data.AppSettingService

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class UangMukaSupplierScreenTest {
    /**
     * Launches MainActivity for each test, and every node lookup below goes through this rule.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun buka() = rule.onNodeWithText("Uang Muka Supplier").performClick()
    /**
     * Polls for up to 10 seconds until at least one node shows the text, because the list fills
     * only after loading. If the text never appears, the test fails with a timeout rather than an
     * assertion.
     */
    private fun tampil(teks: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A 1280 by 800 dp landscape screen, wide enough for the list to be drawn as the grid.
     */
    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun wideListIsTheGridWithItsSavedLayout() {
        // a saved layout that shows No. Ref (hidden by default) as the first column
        AppSettingService().setItem("desktop_grid_layout_uang_muka_supplier", "kolom=noRef:1;urut=")
        buka()
        tampil("CV Jaya Abadi")
        rule.onNodeWithText("No. Ref").assertExists()
        rule.onNodeWithText("AKTIF").assertExists()
        rule.onNodeWithText("Terpakai").assertExists()
        // The amount is shown twice, which would make a single-node lookup fail, so the first
        // match is enough.
        rule.onAllNodesWithText("1.000.000")[0].assertExists() // nilai DP and sisa
    }

    @Test fun recordWithKeysThenEditShowsTheSavedRowAtOnce() {
        buka()
        tampil("CV Jaya Abadi")
        rule.onNodeWithContentDescription("Tambah").performClick()
        rule.onNodeWithContentDescription("Pilih supplier").performClick()
        tampil("S001 — PT Sumber Makmur")
        rule.onNodeWithText("S001 — PT Sumber Makmur").performClick()
        rule.onNodeWithText("Nominal").performTextInput("500000")
        // Enter on Nominal must move focus to No. Ref, and Enter there must move it to Keterangan,
        // as the next asserts check.
        rule.onNodeWithText("Nominal").performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("No. Ref").assertIsFocused()
        rule.onNodeWithText("No. Ref").performTextInput("TRF-7")
        rule.onNodeWithText("No. Ref").performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("Keterangan").assertIsFocused()
        rule.onNodeWithText("Tambah").performClick()
        tampil("Nilai DP Rp 500.000")
        rule.onNodeWithText("PT Sumber Makmur").assertExists()

        rule.onAllNodesWithContentDescription("Edit")[0].performClick() // the newest first
        rule.onNodeWithText("Nominal").performTextReplacement("600000")
        rule.onNodeWithText("Simpan").performClick()
        tampil("Nilai DP Rp 600.000")
        // After the edit nothing has been used yet, so the remaining amount equals the new nominal
        // of 600.000.
        rule.onNodeWithText("Terpakai Rp 0 · Sisa Rp 600.000").assertExists()
    }

    @Test fun deleteThenRestore() {
        buka()
        tampil("CV Jaya Abadi")
        // The row is not removed but changes its status to DELETED, which is what leaves Pulihkan
        // on screen to click.
        rule.onNodeWithContentDescription("Hapus").performClick()
        tampil("DELETED")
        rule.onNodeWithContentDescription("Pulihkan").performClick()
        tampil("AKTIF")
        rule.onNodeWithText("DELETED").assertDoesNotExist()
    }
}
