/*
 * Saves a debt payment transaction. It first re-reads the selected invoice's unpaid remainder and
 * aborts with a warning if the invoice is gone or the remainder has moved. It then saves the
 * transaction, records an outgoing giro entry for the bg method, starts a background upload, tries
 * the cash drawer, and resets the form. It runs with the view model as receiver and writes results
 * into its state. The finally block clears isSaving on every path, including the early return.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.models.HutangModel
import snr.keikopos.shared.repository.AppErrorLog

// ==========================
// Aksi: Save Transaction
// ==========================
internal class PembayaranHutangSaveTask(
    private val fakturIdTerpilih: String?,
    private val supplierKodeTerpilih: String?,
    private val viewModel: PembayaranHutangViewModel,
    private val finalTrx: HutangModel,
    private val nowStr: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        with(viewModel) {
            try {
                // Re-validasi sisa karena faktur dapat berubah oleh perangkat lain pada DB yang sama.
                if (fakturIdTerpilih != null && !supplierKodeTerpilih.isNullOrBlank()) {
                    val terkini = hutangRepository.getUnpaidInvoices(supplierKodeTerpilih)
                        .firstOrNull { it.id == fakturIdTerpilih }
                    // An invoice that is no longer in the unpaid list counts as a remainder of
                    // 0.0.
                    val sisaTerkini = terkini?.sisaFaktur ?: 0.0
                    // The tolerance of 0.005 applies in both directions, so tiny floating-point
                    // drift is ignored. For example, a start value of 150000.0 against a fresh
                    // 149999.999 counts as unchanged, but a fresh 149000.0 triggers the warning.
                    val berubah = sisaTerkini - state.sisaFakturAwal > 0.005 ||
                        state.sisaFakturAwal - sisaTerkini > 0.005
                    if (terkini == null || berubah) {
                        state = state.copy(
                            isSaving = false,
                            selectedFaktur = terkini,
                            sisaFakturAwal = sisaTerkini,
                            toastMessage = if (terkini == null) {
                                "Faktur ini sudah lunas atau diubah perangkat lain. Pilih faktur lagi."
                            } else {
                                "Sisa faktur berubah menjadi Rp ${formatThousandSeparator(sisaTerkini)}. Periksa nominal bayar."
                            },
                            toastLevel = ToastLevel.Warning
                        )
                        // Returning here skips the save, and finally still sets isSaving to false.
                        return
                    }
                }

                hutangRepository.saveTransaction(finalTrx)

                // If BG method, create BilyetGiro entry
                if (finalTrx.metodeBayar == "bg" && finalTrx.noBG != null) {
                    // A failure to create the giro record is logged and swallowed, so the payment
                    // saved above stands and success is still reported.
                    try {
                        val bgDao = DatabaseHelper.database.bilyetGiroDao()
                        val bgEntity = BilyetGiroEntity(
                            id = UUID.randomUUID().toString(),
                            noBG = finalTrx.noBG,
                            tanggal = finalTrx.tglBG ?: nowStr,
                            jatuhTempo = finalTrx.jatuhTempoBG ?: nowStr,
                            nilai = finalTrx.bayar ?: 0.0,
                            bank = finalTrx.bankBG ?: "",
                            status = "BEREDAR",
                            tipe = "KELUAR",
                            sumber = "BAYAR_HUTANG",
                            noTrx = finalTrx.noTrx,
                            userId = sessionManager.userId,
                            timestamp = System.currentTimeMillis(),
                            isSynced = 0, // Queue for sync
                            isDeleted = 0,
                            lastSyncAt = null,
                            keterangan = null
                        )
                        // The giro entry is stored with isSynced 0 and the status BEREDAR. Its
                        // value falls back to 0.0 when bayar is null, and its dates fall back to
                        // nowStr.
                        bgDao.upsert(bgEntity)
                    } catch (e: Exception) {
                        println("Error creating BilyetGiro: ${e.message}")
                        AppErrorLog.lapor(
                            sumber = "UI", fungsi = "saveTransaction",
                            pesan = "Error creating BilyetGiro: ${e.message}", stackInfo = e::class.simpleName
                        )
                    }
                }

                // Trigger immediate sync
                scope.launch {
                    try {
                        // The upload is launched on the view model's scope without being awaited,
                        // so success is shown before it finishes. Its errors are only logged.
                        hutangRepository.uploadUnsynced()
                    } catch (e: Exception) {
                        // Log sync failure but don't fail the save
                        println("Immediate sync failed: ${e.message}")
                        AppErrorLog.lapor(
                            sumber = "UI", fungsi = "saveTransaction",
                            pesan = "Immediate sync failed: ${e.message}", stackInfo = e::class.simpleName
                        )
                    }
                }
                // Buka laci kas bila dikonfigurasi; kegagalan diabaikan.
                try {
                    // The cash amount passed here is 0.0 when tunai is null. Any exception is
                    // silently ignored.
                    PeripheralManager.openCashDrawerIfConfigured(finalTrx.tunai ?: 0.0, sessionManager)
                } catch (e: Exception) {
                }

                // Reset untuk transaksi baru
                state = state.copy(
                    toastMessage = "Transaksi berhasil disimpan",
                    toastLevel = ToastLevel.Success
                )
                // The form is reset only after the save, and the history is reloaded so the new
                // entry shows up.
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                // Failures from revalidation or saveTransaction land here with the exception
                // message in the toast. Giro and drawer errors never reach this point because they
                // are caught inside.
                state = state.copy(toastMessage = "Gagal menyimpan: ${e.message}", toastLevel = ToastLevel.Danger)
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }
}
