package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.shared.expedisi.saldoExpedisi

/**
 * Muat nota biaya hutang ekspedisi lalu hitung saldo hutang tiap ekspedisi — total hutang
 * (nota biaya hutang ekspedisi) dikurangi total yang sudah dibayar.
 */
internal class MuatSaldoExpedisi(
    private val hutangDao: HutangExpedisiDao,
    private val list: MutableState<List<ExpedisiEntity>>,
    private val saldoPerExpedisi: MutableState<Map<String, Double>>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs one report query for all nota, then one sumByExpedisi call per listed expedisi. If that
     * call fails, that expedisi gets 0.0 paid and the others still load. Nota with a null
     * expedisiId are grouped under an empty id. Example: nota of 300000 and 100000 for one
     * expedisi give 400000 hutang, which is set against its paid sum.
     */
    override suspend fun invoke(launchScope: CoroutineScope) {
        // A failed report query is logged and treated as no nota, so every saldo falls back to
        // minus the amount paid instead of the load aborting.
        val notaHutangExpedisi: List<BeliHeadEntity> =
            try {
                RepositoryHelper.sumberDataLaporan.beliBiayaHutangExpedisi()
            } catch (t: Throwable) {
                // This is logged to standard output only; nothing is shown to the user.
                println("[ExpedisiScreen] gagal memuat nota biaya hutang expedisi: ${t.message}")
                emptyList()
            }
        // Nota dikelompokkan per expedisiId lalu dijumlahkan biaya hutangnya.
        val totalHutangPerExpedisi =
            notaHutangExpedisi
                .groupBy { it.expedisiId.orEmpty() }
                .mapValues { (_, nota) -> nota.sumOf { it.biayaPerolehanHutang ?: 0.0 } }
        // The map is built fully before assignment so observers see one state change, never a
        // half-filled map.
        val saldoMap = mutableMapOf<String, Double>()
        // Only expedisi in the current list get an entry; nota whose expedisiId matches no listed
        // expedisi are ignored.
        list.value.forEach { exp ->
            val totalBayar = try { hutangDao.sumByExpedisi(exp.id) ?: 0.0 } catch (e: Exception) { println("[ExpedisiScreen] gagal memuat total bayar ${exp.id}: ${e.message}"); 0.0 }
            // Saldo bertanda = total dibayar − total hutang (negatif = masih berhutang).
            saldoMap[exp.id] = saldoExpedisi(totalHutangPerExpedisi[exp.id] ?: 0.0, totalBayar)
        }
        // Replaces the whole map, dropping saldo of expedisi no longer in the list.
        saldoPerExpedisi.value = saldoMap
    }
}
