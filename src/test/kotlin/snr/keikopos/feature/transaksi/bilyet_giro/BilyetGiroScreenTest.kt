/*
 * Drives the Bilyet Giro screen inside MainActivity with the Compose test rule. It covers the
 * status filters over the list, the add form's Enter order and validation, edit, cairkan and
 * delete with their confirmations, restore, the wide two-column layout, and the desktop grid shown
 * on its own. Every test but the last opens the screen from the menu through buka, which waits for
 * BG1's card. Outcomes are checked in the database through the DAO (rows, bg) as well as on
 * screen. rows includes the deleted row, so the seed counts as four.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import snr.keikopos.MainActivity
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity

/** The Bilyet Giro jobs, opened from the menu; the seed holds BG1..BG3 and a deleted BG4, none TOLAK. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BilyetGiroScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use asks DatabaseHelper for the DAO afresh.
     */
    private val dao get() = DatabaseHelper.getDatabase().bilyetGiroDao()
    private fun rows() = runBlocking { dao.selectRiwayat() }
    /**
     * Fails unless exactly one stored row has that id.
     */
    private fun bg(id: String) = rows().single { it.id == id }
    /**
     * Checks once, without waiting; callers wrap it in waitUntil where the screen may lag.
     */
    private fun ada(teks: String) = rule.onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Matches only editable nodes. A label such as Jatuh Tempo, which is also a status filter, or
     * Tambah, which is also a button, therefore resolves to the form field.
     */
    private fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasText(label) and hasSetTextAction())

    private fun buka() {
        rule.onNodeWithText("Bilyet Giro").performClick()
        // BG-100201 is BG1's number.
        rule.waitUntil(10_000) { ada("BG #BG-100201") }
    }

    @Test fun listMarksDeletedRowsAndFiltersByStatus() {
        buka()
        // Beredar shows the deleted BG4 (BG-100199) with its DELETED badge and Pulihkan action,
        // while BG-100202, which has another status, is hidden.
        rule.onNodeWithText("Beredar").performClick()
        rule.onNodeWithText("BG #BG-100199").assertExists()
        rule.onNodeWithText("DELETED").assertExists()
        rule.onNodeWithContentDescription("Pulihkan").assertExists()
        rule.onNodeWithText("BG #BG-100202").assertDoesNotExist()
        rule.onNodeWithText("Jatuh Tempo").performClick()
        rule.onNodeWithText("BG #BG-100202").assertExists()
        rule.onNodeWithText("BG #BG-100201").assertDoesNotExist()
        rule.onNodeWithText("Cair").performClick()
        rule.onNodeWithText("BG #BG-200101").assertExists()
        rule.onNodeWithText("Tolak").performClick()
        // No seeded giro is TOLAK, so the empty text shows.
        rule.onNodeWithText("Belum ada data Bilyet Giro").assertExists()
        rule.onNodeWithText("Semua").performClick()
        rule.onNodeWithText("BG #BG-100201").assertExists()
    }

    @Test fun addThroughTheFormAndRefusalsSaveNothing() {
        buka()
        rule.onNodeWithContentDescription("Tambah").performClick()
        // Enter goes No. BG -> Bank -> Nama Penulis -> Keterangan
        field("No. BG").performTextInput("BG-300001")
        field("No. BG").performKeyInput { pressKey(Key.Enter) }
        field("Bank").assertIsFocused().performTextInput("BCA")
        field("Bank").performKeyInput { pressKey(Key.Enter) }
        field("Nama Penulis").assertIsFocused().performKeyInput { pressKey(Key.Enter) }
        field("Keterangan").assertIsFocused()
        // The date is typed as bare digits and stored as 2025-03-01.
        field("Jatuh Tempo").performTextInput("20250301")
        field("Nilai").performTextInput("1250000")
        rule.onNodeWithText("Tipe").performScrollTo().performClick()
        // The popup ancestor picks the dropdown's KELUAR item rather than any other KELUAR text on
        // screen.
        rule.onNode(hasText("KELUAR") and hasAnyAncestor(isPopup())).performClick()

        // field, refused value, its message, the good value back
        val salah = listOf(
            listOf("No. BG", "", "No. BG wajib diisi", "BG-300001"),
            listOf("Nilai", "0", "Nilai harus lebih dari 0", "1250000"),
            listOf("Jatuh Tempo", "", "Jatuh tempo wajib diisi", "20250301"),
        )
        // For each field, the refused value shows its message before any click. Tambah then keeps
        // the dialog open and the table at four rows, and putting the good value back clears the
        // message.
        for ((label, isi, pesan, baik) in salah) {
            field(label).performTextReplacement(isi)
            rule.onNodeWithText(pesan).assertExists()
            // Found by text, this is the dialog's button; the list's add action carries Tambah
            // only as a content description.
            rule.onNodeWithText("Tambah").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("Tambah Bilyet Giro").assertExists()
            assertEquals(4, rows().size)
            field(label).performTextReplacement(baik)
            rule.onNodeWithText(pesan).assertDoesNotExist()
        }
        rule.onNodeWithText("Tambah").performClick()
        rule.waitUntil(10_000) { rows().size == 5 }
        val baru = rows().single { it.noBG == "BG-300001" }
        // This test sets neither status nor sumber, so BEREDAR and PENJUALAN are what a new giro
        // gets by default.
        assertEquals(listOf<Any?>("2025-03-01", 1_250_000.0, "BCA", "BEREDAR", "KELUAR", "PENJUALAN"),
            listOf(baru.jatuhTempo, baru.nilai, baru.bank, baru.status, baru.tipe, baru.sumber))
        // The dialog closes and the new card appears in the list.
        rule.waitUntil(10_000) { !ada("Tambah Bilyet Giro") && ada("BG #BG-300001") }
    }

    /**
     * Tambah after an edit must open a blank form. The second save creates a fifth row, and BG1
     * keeps its number.
     */
    @Test fun editThenAddCreatesANewRow() {
        buka()
        rule.onAllNodesWithContentDescription("Edit")[0].performClick() // BG1, the latest
        field("Bank").performTextReplacement("BCA Syariah")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitUntil(10_000) { bg("BG1").bank == "BCA Syariah" }
        rule.waitUntil(10_000) { !ada("Edit Bilyet Giro") }

        rule.onNodeWithContentDescription("Tambah").performClick()
        field("No. BG").performTextInput("BG-300002")
        field("Jatuh Tempo").performTextInput("20250401")
        field("Nilai").performTextInput("500000")
        rule.onNodeWithText("Tambah").performClick()
        rule.waitUntil(10_000) { rows().size == 5 }
        assertEquals("BG-100201", bg("BG1").noBG)
    }

    @Test fun cairkanAfterConfirmationSetsStatusCair() {
        buka()
        rule.onNodeWithText("Beredar").performClick() // BG1 and the deleted BG4: one Cairkan button
        rule.onNodeWithContentDescription("Cairkan").performClick()
        // The confirmation names the giro by its number before anything changes.
        rule.onNodeWithText("BG #BG-100201 akan ditandai sebagai CAIR. Yakin?").assertExists()
        rule.onNodeWithText("CAIRKAN").performClick()
        rule.waitUntil(10_000) { bg("BG1").status == BilyetGiroEntity.STATUS_CAIR }
        rule.waitUntil(10_000) { !ada("BG #BG-100201") } // no longer BEREDAR
    }

    @Test fun deleteAfterConfirmationAndRestore() {
        buka()
        rule.onNodeWithText("Beredar").performClick()
        // Only one Hapus button exists under Beredar, since the deleted BG4 offers none. HAPUS in
        // capitals confirms.
        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.onNodeWithText("HAPUS").performClick()
        rule.waitUntil(10_000) { bg("BG1").isDeleted == 1 }
        // Two Pulihkan buttons show once BG1 has joined BG4 among the deleted rows.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Pulihkan").fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithContentDescription("Pulihkan")[0].performClick() // BG1, the latest
        rule.waitUntil(10_000) { bg("BG1").isDeleted == 0 }
        // Only the clicked row is restored; BG4 stays deleted.
        assertEquals(1, bg("BG4").isDeleted)
    }

    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun wideScreenShowsTwoCardsPerRow() {
        buka()
        val a = rule.onNodeWithText("BG #BG-100201").getUnclippedBoundsInRoot()
        val b = rule.onNodeWithText("BG #BG-100202").getUnclippedBoundsInRoot()
        // Same top and different left means the two cards sit side by side.
        assertEquals(a.top, b.top)
        assertNotEquals(a.left, b.left)
        rule.onNodeWithContentDescription("Atur kolom").assertDoesNotExist() // the desktop grid is for the desktop build
    }

    /** The desktop grid has no caller on Android (gated by !isAndroid): shown on its own. */
    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun desktopGridRestoresAndKeepsItsColumnLayout() {
        val kunci = "desktop_grid_layout_bilyet_giro"
        // The saved layout lists columns with a flag each. bank:0 is what the test later finds
        // hidden.
        AppSettingService().setItem(kunci, "kolom=noBG:1,status:1,bank:0;urut=")
        // Held in Compose state, so the restore callback can swap in the reloaded list and the
        // grid recomposes.
        val list = mutableStateOf(rows())
        rule.runOnUiThread {
            // Replaces MainActivity's content with the grid alone, inside a MaterialTheme.
            rule.activity.setContent {
                val scope = rememberCoroutineScope()
                MaterialTheme {
                    // onRestore launches BilyetGiroRestoreAndReload as the coroutine block in the
                    // composition's scope. It gets the DAO, the clicked row and the list state it
                    // refills.
                    BilyetGiroDesktopGrid(list.value, {}, {}, {}, onRestore = { scope.launch(block = BilyetGiroRestoreAndReload(dao, it, list)) })
                }
            }
        }
        rule.onNodeWithText("Bank").assertDoesNotExist() // the saved layout hides it
        rule.onNodeWithText("DELETED").assertExists()
        rule.onNodeWithContentDescription("Pulihkan").performClick()
        // The restore wrote BG4 back as not deleted, and the reloaded grid has no DELETED badge
        // left.
        rule.waitUntil(10_000) { bg("BG4").isDeleted == 0 && !ada("DELETED") }

        rule.onNodeWithContentDescription("Atur kolom").performClick()
        // Clicking Penulis in the column popup hides that column, and the choice is saved under
        // the same key.
        rule.onNode(hasText("Penulis") and hasAnyAncestor(isPopup())).performClick()
        rule.waitUntil(10_000) { AppSettingService().getItem(kunci).orEmpty().contains("namaPenulis:0") }
        // The saved columns keep their order and flags, and namaPenulis is appended after them.
        assertTrue(AppSettingService().getItem(kunci)!!.startsWith("kolom=noBG:1,status:1,bank:0,"))
    }
}
