package snr.keikopos.feature.transaksi.expedisi

// Default content type for list items: none.
object ExpedisiHistorySheetExpedisiHistorySheetLambdaInlinedItemsDefaultClosure17x2x0x1 : (Any?)->Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
