package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("PrivatePropertyName", "PropertyName", "ClassName", "ObjectPropertyName")
internal object ComposableSingletonsUangMukaSupplierScreen {
    /**
     * Shared label content for a RowScope slot, held once so every row that shows the deleted
     * marker reuses the same lambda.
     */
    internal val `lambda$1423029330`: @Composable RowScope.() -> Unit = {
        Text(
            text = "DELETED",
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
