package snr.keikopos.global.portrait

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Layout of the receipt-style (struk) forms on a portrait screen. */
object StrukTokens {
    /** Background around the receipt sheet. */
    val bgOutside = Color(0xFFECEFF1)
    /** Side margin of the sheet on a narrow screen. */
    val gutter = 8.dp
}

/** Colours of the receipt-style forms. */
object StrukPalette {
    /**
     * Filled action controls of the struk forms; onPrimaryAction is the colour for content drawn
     * over it.
     */
    val primaryAction = Color(0xFF1565C0)
    val onPrimaryAction = Color.White
}
