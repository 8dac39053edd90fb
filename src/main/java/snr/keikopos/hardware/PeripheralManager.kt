package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager

/** Devices beside the printers; today the cash drawer, which hangs on the receipt printer. */
object PeripheralManager {
    /** ESC p 0 25 250: pulse on drawer pin 2 for 50 ms, then 500 ms off. */
    private const val BUKA_LACI = "\u001Bp\u0000\u0019\u00FA"

    /**
     * Opens the cash drawer after a save when the setting enables it and cash was taken
     * ([cashAmount] > 0); otherwise, or without a receipt printer, nothing happens.
     */
    fun openCashDrawerIfConfigured(cashAmount: Double, sessionManager: SessionManager) {
        val setting = AppSettingService()
        // Checked before the printer name, so a zero or negative amount never opens the drawer.
        if (!setting.isCashDrawerEnabled || cashAmount <= 0.0) return
        val printer = setting.printerName
        // "none" in any letter case means no receipt printer is chosen.
        if (printer.isBlank() || printer.equals("none", ignoreCase = true)) return
        getPrinterManager().printReceipt(printer, BUKA_LACI)
    }
}
