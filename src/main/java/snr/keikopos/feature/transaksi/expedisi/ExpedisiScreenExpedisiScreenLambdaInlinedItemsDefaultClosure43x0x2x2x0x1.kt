package snr.keikopos.feature.transaksi.expedisi

/**
 * Default key function that always returns null for any element.
 */
object ExpedisiScreenExpedisiScreenLambdaInlinedItemsDefaultClosure43x0x2x2x0x1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
