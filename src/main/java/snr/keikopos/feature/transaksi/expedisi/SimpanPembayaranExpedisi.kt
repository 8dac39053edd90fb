/*
 * Records one payment to an expedisi as a HutangExpedisiEntity. The entity is built from the
 * payment dialog's state and the PPh figures given at construction. It is upserted, then the
 * screen reloads and the payment dialog closes. Every call creates a fresh UUID, so running it
 * twice records two separate payments.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.util.DateTimeUtils

internal class SimpanPembayaranExpedisi(
    private val pphVal: Double,
    private val dasarPph: Double,
    private val pphRateVal: Double,
    private val hutangDao: HutangExpedisiDao,
    private val expedisiId: String,
    private val loadData: suspend () -> Unit,
    private val metodeState: MutableState<String>,
    private val noRefState: MutableState<String>,
    private val keteranganBayarState: MutableState<String>,
    private val notaOpsiState: MutableState<List<Pair<String, String>>>,
    private val notaTerpilihState: MutableState<String>,
    private val showBayarDialogState: MutableState<ExpedisiEntity?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val idPembayaran = UUID.randomUUID().toString()
        val nowMs = System.currentTimeMillis()
        // PPh is kept within 0 to dasarPph, so pphVal 150,000 on a base of 100,000 saves 100,000.
        // dasarPph must not be negative, because coerceIn throws when its maximum is below its
        // minimum.
        val pph = pphVal.coerceIn(0.0, dasarPph)
        // Without an explicit rate, derive the percentage from the PPh amount (two decimals)
        val tarifSimpan = if (pphRateVal > 0) {
            pphRateVal
        } else if (pph > 0.001 && dasarPph > 0) {
            // Two-decimal percentage: pph 1,234 on dasarPph 100,000 gives 0.01234 × 10000 = 123.4,
            // which rounds to 123 and divides to 1.23. Amounts of 0.001 or less are treated as no
            // PPh.
            round(pph / dasarPph * 10000) / 100.0
        } else {
            0.0
        }
        val hutang = HutangExpedisiEntity(
            idPembayaran,
            expedisiId,
            DateTimeUtils.getCurrentDateTimeString(),
            dasarPph,
            pph,
            tarifSimpan,
            getMetode(metodeState),
            getNoRef(noRefState).takeIf { it.isNotBlank() },
            getKeteranganBayar(keteranganBayarState).takeIf { it.isNotBlank() },
            getNotaOpsi(notaOpsiState).find { it.second == getNotaTerpilih(notaTerpilihState) }?.first,
            null,
            nowMs,
            0,
            0,
            null,
            null
        )
        hutangDao.upsert(hutang)
        loadData()
        setShowBayarDialog(showBayarDialogState, null)
    }
}
