package snr.keikopos.hardware

import android.content.Context
import java.io.File

/**
 * STAND-IN for the printer device, which is not part of this fragment: each job's ESC/POS text is
 * encoded as windows-1252 (single bytes, so the ESC/POS control bytes pass unchanged; "—" and "×"
 * have a byte there, characters it lacks become "?") and appended to `printer-<name>.bin` in the
 * app's files folder, one file per printer name.
 */
object PrinterManager {
    private lateinit var context: Context

    /** Called at the app's start. */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun file(printerName: String): File =
        File(context.filesDir, "printer-${printerName.replace(Regex("[^A-Za-z0-9._-]"), "_")}.bin")

    fun printReceipt(printerName: String, text: String) {
        file(printerName).appendBytes(text.toByteArray(charset("windows-1252")))
    }
}

fun getPrinterManager(): PrinterManager = PrinterManager
