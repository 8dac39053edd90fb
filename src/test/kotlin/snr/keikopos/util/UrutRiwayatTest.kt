package snr.keikopos.util

import org.junit.Assert.assertEquals
import org.junit.Test

class UrutRiwayatTest {
    @Test fun nomorTransaksiTerminalSendiriDuluLaluAngkaPerBagian() {
        val nomor = listOf("BH-T02-260101-0010", "BH-T01-260101-0009", "BH-T01-260101-0010", "BH-T02-260101-9")
        // The comparator treats "T01" as this terminal; the map key is the sort key passed to
        // urutkanRiwayat.
        val pembanding = mapOf("noTrx" to Comparator<String> { a, b -> bandingNomorTransaksi(a, b, "T01") })
        // descending (the history's default): this terminal's numbers first, "…-0010" above "…-0009", "…-10" above "…-9"
        assertEquals(
            listOf("BH-T01-260101-0010", "BH-T01-260101-0009", "BH-T02-260101-0010", "BH-T02-260101-9"),
            urutkanRiwayat(nomor, "noTrx", false, pembanding),
        )
        // an unknown sort key keeps the loaded order
        assertEquals(nomor, urutkanRiwayat(nomor, "lain", true, pembanding))
    }
}
