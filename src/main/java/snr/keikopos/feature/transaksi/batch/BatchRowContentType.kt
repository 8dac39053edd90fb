package snr.keikopos.feature.transaksi.batch

import snr.keikopos.db.entities.BatchStockEntity

/**
 * Content type of each batch row: all rows are alike, so every index gets null.
 */
internal class BatchRowContentType(
    private val items: List<BatchStockEntity>
) : (Int) -> Any? {
    /**
     * Every row shares one content type, so any row can reuse another row's composition.
     */
    override fun invoke(index: Int): Any? = null
}
