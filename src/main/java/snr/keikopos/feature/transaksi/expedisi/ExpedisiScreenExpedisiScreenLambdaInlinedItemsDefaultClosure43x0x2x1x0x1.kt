package snr.keikopos.feature.transaksi.expedisi

// Default content type for list items: none.
object ExpedisiScreenExpedisiScreenLambdaInlinedItemsDefaultClosure43x0x2x1x0x1 : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        // Null for every item, whatever it is, so all items share no declared content type.
        return null
    }
}
