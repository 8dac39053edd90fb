package snr.keikopos.util

import snr.keikopos.data.AppSettingService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

enum class TransactionType(val prefix: String) {
    BIAYA_OPERASIONAL("BO"),
    KAS_KELUAR("KK"),
    KAS_MASUK("KM"),
    HUTANG("BH"),
    PIUTANG("TP"),
}

object IdGenerator {
    /**
     * Next transaction number of [type] for today, e.g. "KK-261213-0007": the type's prefix, the
     * date and a daily counter kept in the settings store.
     */
    @Synchronized
    fun generateTrxNo(type: TransactionType): String {
        val hari = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        // The key holds the enum name and the day, so each type's counter restarts at 1 every day,
        // whatever its prefix.
        val kunci = "trx_counter_${type.name}_$hari"
        val settings = AppSettingService()
        // A missing or non-numeric stored value counts as 0, so the day's first number ends in
        // 0001.
        val urut = (settings.getItem(kunci)?.toIntOrNull() ?: 0) + 1
        settings.setItem(kunci, urut.toString())
        return "${type.prefix}-$hari-${urut.toString().padStart(4, '0')}"
    }
}
