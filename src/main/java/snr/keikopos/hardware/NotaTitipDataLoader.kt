/*
 * Looks up a production order (SPK) by its number, then resolves its partner, product name and the
 * material rows sent out for it. These are assembled into one NotaTitipData, with a default notice
 * and a footer read from app settings.
 */
package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import kotlin.coroutines.cancellation.CancellationException

/**
 * Returns null both when no SPK matches noSpk and when any step throws; the exception is only
 * printed, so callers cannot tell the two cases apart. A cancellation is passed on.
 */
suspend fun loadNotaTitipData(noSpk: String): NotaTitipData? = try {
    val db = DatabaseHelper.getDatabase()
    val sumberStok = DatabaseHelper.getSumberDataStok()
    val sumberProduksi = DatabaseHelper.getSumberDataProduksi()
    val spk = sumberProduksi.spkByNoSpk(noSpk)
    if (spk == null) null
    else {
        // The partner stays null when rekananId is null or no partner matches it; its name,
        // address and phone then become empty strings.
        val rekanan = spk.rekananId?.let { rid -> sumberProduksi.rekananSemua().firstOrNull { it.id == rid } }
        // A missing product, or a failed lookup, falls back to the product code as its name.
        val namaProduk = runCatching { db.barangDao().selectByKode(spk.kodeProduk)?.nama }.getOrNull() ?: spk.kodeProduk

        // Barang yang dikirim ke toko (filter per SPK)
        val bahanSpk = sumberProduksi.bahanSemua().filter { it.noSpk == noSpk }
        // A unit whose lookup throws counts as no unit.
        val barang = bahanSpk.map { b ->
            val unit = b.unitId?.let { uid -> runCatching { sumberStok.unitById(uid) }.getOrNull() }
            // For quantity, a positive qtyDikirim wins, then the unit's stok, then b.qty. For
            // example, qtyDikirim 0 with no unit and qty 5 gives 5. Price follows hargaSerah, then
            // hpp, then 0.
            NotaTitipRow(
                unit?.nama ?: unit?.barcode ?: b.kodeBahan,
                b.kodeBahan,
                b.satuan ?: "",
                if (b.qtyDikirim > 0.0) b.qtyDikirim else unit?.stok ?: b.qty,
                if (b.hargaSerah > 0.0) b.hargaSerah else unit?.hpp ?: 0.0,
                unit?.kodeProduksi ?: "",
            )
        }

        // A null or blank keterangan is replaced by the fixed notice text.
        NotaTitipData(
            spk.noNota ?: "",
            spk.tglKirim ?: "",
            spk.noSpk,
            spk.kodeProduk,
            namaProduk,
            rekanan?.nama ?: "",
            rekanan?.alamat ?: "",
            rekanan?.telepon ?: "",
            barang,
            spk.keterangan?.ifBlank { null } ?: "Barang titipan tetap milik Toko sampai ada serah terima kembali.\nMohon periksa jumlah & kondisi saat menerima.",
            AppSettingService().getNotaTitipFooter(),
        )
    }
} catch (e: CancellationException) { throw e } catch (e: Exception) { println("[NotaTitip] loadNotaTitipData: ${e.message}"); null }
