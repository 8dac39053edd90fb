package snr.keikopos.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (grid layouts, printer settings), kept in SharedPreferences.
 * Written in Java so that callers may read a setting as a property or through its getter.
 */
public class AppSettingService {
    /**
     * This is shared by every instance. Every getter throws a NullPointerException until init has
     * run.
     */
    private static SharedPreferences prefs;

    /** Opens the store; called once at the app's start. */
    public static void init(Context context) {
        // The application context keeps the store from holding an activity.
        prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getItem(String key) {
        // Returns null for a key never set.
        return prefs.getString(key, null);
    }

    public void setItem(String key, String value) {
        // apply writes to disk in the background. The new value is readable through getItem at
        // once.
        prefs.edit().putString(key, value).apply();
    }

    // ---- Printer settings (read by hardware/): stored as text under these keys ----

    /** Layout of the receipt: "MEDIUM", "WARTEL" or "POS" (anything else prints as POS). */
    public String getReceiptFormat() { return teks("receipt_format", "POS"); }

    /** Surat pesanan layout: "POS" or another value (medium); "" follows [getReceiptFormat]. */
    public String getSuratPesananFormat() { return teks("surat_pesanan_format", ""); }

    /** "FAKTUR" prints the nota titip on the invoice printer; anything else on the receipt printer. */
    public String getNotaTitipPrinter() { return teks("nota_titip_printer", ""); }

    /** The receipt printer's name; "" or "none" = no printer. */
    public String getPrinterName() { return teks("printer_name", ""); }

    /** The invoice printer's name, or the receipt printer when none is set. */
    public String getEffectiveFakturPrinterName() {
        String faktur = teks("faktur_printer_name", "");
        // A name of only spaces counts as unset.
        return faktur.trim().isEmpty() ? getPrinterName() : faktur;
    }

    /** Paper width of the receipt printer in mm (58 or 80). */
    public int getPrinterWidth() { return angka("printer_width", 58); }

    /** Characters per line of the invoice printer (medium layout). */
    public int getMediumCpl() { return angka("medium_cpl", 80); }

    /** The faktur layout of the nota titip prints on the same invoice printer: same width. */
    public int getFakturCpl() { return getMediumCpl(); }

    public int getWartelCpl() { return angka("wartel_cpl", 40); }

    public int getWartelLenNama() { return angka("wartel_len_nama", 20); }

    /** Item rows per page; shorter notes are padded with blank rows (0 = no padding). */
    public int getMediumIpp() { return angka("medium_ipp", 0); }

    public int getWartelIpp() { return angka("wartel_ipp", 0); }

    /** Line feeds after a job, per layout. */
    public int getMediumLf() { return angka("medium_lf", 3); }

    public int getWartelLf() { return angka("wartel_lf", 3); }

    public int getPosLf() { return angka("pos_lf", 3); }

    /**
     * Only "true", in any letter case, enables autocut; anything else reads as false.
     */
    public boolean isPrinterSupportAutocut() { return Boolean.parseBoolean(teks("printer_autocut", "false")); }

    /** Opens the cash drawer on the receipt printer after a cash payment. */
    public boolean isCashDrawerEnabled() { return Boolean.parseBoolean(teks("cash_drawer_enabled", "false")); }

    public String getPromoText() { return teks("promo_text", ""); }

    public String getStoreName() { return teks("store_name", ""); }

    public String getStoreAddress() { return teks("store_address", ""); }

    public String getStorePhone() { return teks("store_phone", ""); }

    public String getStoreNpwp() { return teks("store_npwp", ""); }

    public String getNotaTitipFooter() { return teks("nota_titip_footer", ""); }

    /**
     * A stored empty string is returned as is; only an unset key gives the default.
     */
    private String teks(String key, String bawaan) {
        String value = getItem(key);
        return value == null ? bawaan : value;
    }

    private int angka(String key, int bawaan) {
        // Unset, blank or non-numeric values give the default. " 80 " gives 80 after the trim,
        // while "80.0" or a number beyond int range gives the default.
        try { return Integer.parseInt(teks(key, "").trim()); } catch (NumberFormatException e) { return bawaan; }
    }
}
