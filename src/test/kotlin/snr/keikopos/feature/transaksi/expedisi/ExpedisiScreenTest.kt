/*
 * Drives the expedisi screen inside MainActivity. It covers the debt on each card, two cards a row
 * on a wide screen, search, the add and edit form, delete and restore, a payment with PPh as a
 * rate, and the ledger sheet with its totals and notes. The helpers wait up to ten seconds for
 * text to appear, scroll the list until a card can be reached, and press the first button with a
 * given description. In the seed, Dakota Logistik owes 250 000 and JNE Cargo 175 000.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import snr.keikopos.MainActivity
import snr.keikopos.db.DatabaseHelper

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ExpedisiScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun buka() = rule.onNodeWithText("Expedisi").performClick()
    /**
     * Waits for any node with the text, including one inside a text field.
     */
    private fun tampil(teks: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty() }
    // The narrow list shows about two cards: scroll to the one asked for (once the reload has it).
    private fun gulirKe(teks: String) = rule.waitUntil(10_000) {
        // runCatching turns a failed scroll, made while the card is not yet in the list, into
        // false, so waitUntil tries again.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(teks)) }.isSuccess
    }
    /**
     * Presses the first match in list order; with cards sorted by name, that is Dakota Logistik.
     */
    private fun tekan(aksi: String) = rule.onAllNodesWithContentDescription(aksi)[0].performClick()

    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun wideListShowsDebtTwoCardsARowAndSearchFilters() {
        buka()
        tampil("Berhutang Rp 175.000")
        tampil("Berhutang Rp 250.000") // under the tests' dispatcher the saldo is set from the database's thread: a card may show it a frame later
        val dakota = rule.onNodeWithText("Dakota Logistik").getUnclippedBoundsInRoot()
        val indah = rule.onNodeWithText("Indah Cargo").getUnclippedBoundsInRoot()
        // Equal tops mean the cards share a row.
        assertEquals(dakota.top, indah.top)
        rule.onNodeWithText("Cari expedisi...").performTextInput("jne")
        // Typing into the search narrows the list.
        rule.onNodeWithText("Dakota Logistik").assertDoesNotExist()
        rule.onNodeWithText("JNE Cargo").assertExists()
    }

    @Test fun addRefusesARegisteredNameEnterMovesOnAndEditSaves() {
        buka()
        tampil("Dakota Logistik")
        tekan("Edit") // Dakota Logistik, first by name
        rule.onNodeWithText("Telepon").performTextReplacement("021-999")
        rule.onNodeWithText("Simpan").performClick()
        // The card shows address and phone joined by a dot, so the new phone proves the edit
        // saved.
        tampil("Jl. Raya Bogor 45, Jakarta · 021-999")
        rule.onAllNodesWithContentDescription("Tambah")[0].performClick()
        rule.onNodeWithText("Nama Expedisi").performTextInput("jne cargo")
        rule.onNodeWithText("Nama Expedisi").performKeyInput { pressKey(Key.Enter) }
        // Enter moves focus from the name to Alamat.
        rule.onNodeWithText("Alamat").assertIsFocused()
        rule.onNodeWithText("Tambah").performClick()
        // The name is refused even though its case differs from JNE Cargo.
        tampil("Expedisi \"jne cargo\" sudah terdaftar.")
        rule.onNodeWithText("Nama Expedisi").performTextReplacement("Lion Parcel")
        rule.onNodeWithText("Tambah").performClick()
        // The new card is checked only by scrolling to it.
        gulirKe("Lion Parcel")

    }

    @Test fun deleteAfterConfirmationAndRestore() {
        buka()
        tampil("Dakota Logistik")
        tekan("Hapus")
        rule.onNodeWithText("HAPUS").performClick()
        gulirKe("DELETED") // a deleted expedisi goes to the end of the list
        tekan("Pulihkan")
        // Afterwards no stored expedisi is still deleted.
        rule.waitUntil(10_000) { runBlocking { DatabaseHelper.database.expedisiDao().selectRiwayat() }.none { it.isDeleted == 1 } }
        // the list reloads after the restore: wait for the badge to go
        rule.waitUntil(10_000) { rule.onAllNodesWithText("DELETED").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun payingWithPphRateStoresThePaymentAndLowersTheDebt() {
        buka()
        tampil("Berhutang Rp 250.000")
        tekan("Bayar") // Dakota Logistik (E2)
        rule.onNodeWithText("Jumlah Bayar (bruto)").performTextInput("100000")
        // Switches the PPh input to a percentage.
        rule.onAllNodesWithContentDescription("PPh dalam persen")[0].performClick()
        rule.onNodeWithText("Tarif PPh (%)").performTextInput("2")
        rule.onNodeWithText("No. Ref").performTextInput("TRF-9")
        rule.onNodeWithText("Bayar").performClick()
        // 250 000 less the 100 000 gross leaves 150 000.
        tampil("Berhutang Rp 150.000")
        val bayar = runBlocking { DatabaseHelper.database.hutangExpedisiDao().selectAll() }.single { it.expedisiId == "E2" }
        // 2 % of 100 000 is stored as pph 2 000, beside the rate itself.
        assertEquals(listOf<Any?>(100_000.0, 2_000.0, 2.0, "TRF-9"), listOf(bayar.jumlah, bayar.pph, bayar.tarifPph, bayar.noRef))
    }

    @Config(qualifiers = "w360dp-h800dp") // a phone: the default 470dp leaves the sheet's list no room
    @Test fun ledgerShowsDebitsCreditsBalanceSearchAndOpensANote() {
        buka()
        rule.onNodeWithText("Cari expedisi...").performTextInput("jne")
        // Only JNE Cargo remains, so Riwayat opens its ledger.
        tampil("Berhutang Rp 175.000")
        tekan("Riwayat")
        tampil("Rp 225.000") // total debet: 150 000 + 75 000
        rule.onNodeWithText("Rp 50.000").assertExists() // total kredit
        // Worked: 50 000 less 225 000. The saldo may show in more than one place, so the first is
        // taken.
        rule.onAllNodesWithText("Rp -175.000")[0].assertExists() // saldo akhir
        rule.onNodeWithText("Cari no. nota / keterangan...").performTextInput("0003")
        // Searching 0003 keeps only the matching notes.
        rule.onNodeWithText("BL-250106-0001").assertDoesNotExist()
        rule.onAllNodesWithContentDescription("Buka nota pembelian")[0].performClick()
        // Opening the remaining note shows its purchase note.
        tampil("Nota Pembelian BL-250112-0003")
    }
}
