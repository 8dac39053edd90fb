/*
 * Saves a receivable payment after checking that the chosen invoice's remaining balance still
 * matches the value recorded when it was picked. It then records a bilyet giro for "bg" payments,
 * starts a background upload, tries to open the cash drawer, and resets the form. All results go
 * through copies of the view model's state, and isSaving is cleared in finally on every exit.
 * Failures in the giro record, upload or drawer are logged or swallowed, so they do not undo the
 * saved transaction.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.models.PiutangModel
import snr.keikopos.shared.repository.AppErrorLog

internal class PenerimaanPiutangSaveTask(
    private val fakturIdTerpilih: String?,
    private val customerKodeTerpilih: String?,
    private val viewModel: PenerimaanPiutangViewModel,
    private val finalTrx: PiutangModel,
    private val nowStr: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        with(viewModel) {
            try {
                // Validasi ulang: jika sisa faktur terkini berbeda dari saat dipilih, BATALKAN.
                if (fakturIdTerpilih != null && !customerKodeTerpilih.isNullOrBlank()) {
                    // The check runs only when both an invoice id and a non-blank customer code
                    // were chosen; otherwise the payment is saved without it.
                    val unpaid = piutangRepository.getUnpaidInvoices(customerKodeTerpilih)
                    val terkini = unpaid.firstOrNull { it.id == fakturIdTerpilih }
                    // A vanished invoice counts as 0.0 here, but the null check below aborts the
                    // save anyway.
                    val sisaTerkini = terkini?.sisaFaktur ?: 0.0
                    // The 0.005 tolerance absorbs floating-point noise: 150000.0 against
                    // 150000.004 passes, while 150000.0 against 149000.0 aborts.
                    val berubah = kotlin.math.abs(sisaTerkini - state.sisaFakturAwal) > 0.005
                    if (terkini == null || berubah) {
                        // This stores the fresh invoice and balance, so the next save compares
                        // against them. selectedFaktur becomes null when the invoice is gone.
                        state = state.copy(
                            isSaving = false,
                            selectedFaktur = terkini,
                            sisaFakturAwal = sisaTerkini,
                            toastMessage = if (terkini == null)
                                "Faktur ini sudah lunas atau diubah perangkat lain. Pilih faktur lagi."
                            else
                                "Sisa faktur berubah menjadi Rp ${formatThousandSeparator(sisaTerkini)}. Periksa nominal bayar.",
                            toastLevel = ToastLevel.Warning
                        )
                        // The return still passes through finally, which resets isSaving.
                        return
                    }
                }

                piutangRepository.saveTransaction(finalTrx)

                // Buat BG untuk pembayaran via Bilyet Giro piutang
                val bgNoBG = finalTrx.noBG
                // Missing giro dates fall back to nowStr, a missing amount to 0.0 and a missing
                // bank to an empty string.
                if (finalTrx.metodeBayar == "bg" && bgNoBG != null) {
                    try {
                        val bgDao = DatabaseHelper.database.bilyetGiroDao()
                        val bgId = UUID.randomUUID().toString()
                        val bgEntity = BilyetGiroEntity(
                            id = bgId,
                            noBG = bgNoBG,
                            tanggal = finalTrx.tglBG ?: nowStr,
                            jatuhTempo = finalTrx.jatuhTempoBG ?: nowStr,
                            nilai = finalTrx.bayar ?: 0.0,
                            bank = finalTrx.bankBG ?: "",
                            status = "BEREDAR",
                            tipe = "MASUK",
                            sumber = "TERIMA_PIUTANG",
                            noTrx = finalTrx.noTrx,
                            userId = sessionManager.getUserId(),
                            timestamp = System.currentTimeMillis(),
                            isSynced = 0,
                            isUpdated = 0,
                            lastSyncAt = null,
                            noGiro = null
                        )
                        bgDao.upsert(bgEntity)
                    } catch (e: Exception) {
                        // The transaction is already saved at this point, so a giro failure is
                        // only logged and the success path continues.
                        println("Error creating BilyetGiro: ${e.message}")
                        AppErrorLog.lapor("UI", "saveTransaction", "Error creating BilyetGiro: ${e.message}", e::class.simpleName)
                    }
                }

                // Background sync (fire and forget)
                scope.launch {
                    // This is launched on the view model's scope, not the coroutineScope
                    // parameter, so the save does not wait for the upload.
                    try {
                        piutangRepository.uploadUnsynced()
                    } catch (e: Exception) {
                        println("Immediate sync failed: ${e.message}")
                        AppErrorLog.lapor("UI", "saveTransaction", "Immediate sync failed: ${e.message}", e::class.simpleName)
                    }
                }

                // Open cash drawer if configured
                try {
                    // Only the cash part of the payment is passed to the drawer logic, and any
                    // drawer error is ignored.
                    val cashAmount = finalTrx.tunai ?: 0.0
                    PeripheralManager.openCashDrawerIfConfigured(cashAmount, sessionManager)
                } catch (_: Exception) { }

                // If newTransaction or loadHistory throws after this, the catch below replaces
                // this toast with a failure message even though the transaction was saved.
                state = state.copy(toastMessage = "Transaksi berhasil disimpan", toastLevel = ToastLevel.Success)
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Gagal menyimpan: ${e.message}", toastLevel = ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }
}
