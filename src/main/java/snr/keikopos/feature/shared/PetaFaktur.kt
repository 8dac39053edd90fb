package snr.keikopos.feature.shared

import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

/** Each payment's purchase note, keyed by the payment's id; payments without one are left out. */
fun petaFakturHutang(items: List<HutangModel>, heads: List<BeliHeadModel>): Map<String, BeliHeadModel> {
    // If two heads share an id, the later one in the list is kept.
    val perId = heads.associateBy { it.id }
    // If a payment id repeats, the pair that comes last is kept.
    return items.mapNotNull { h -> h.beliId?.let(perId::get)?.let { h.id to it } }.toMap()
}

/** Each receipt's sales note, keyed by the receipt's id; receipts without one are left out. */
fun petaFakturPiutang(items: List<PiutangModel>, heads: List<JualHeadModel>): Map<String, JualHeadModel> {
    val perId = heads.associateBy { it.id }
    return items.mapNotNull { p -> p.jualId?.let(perId::get)?.let { p.id to it } }.toMap()
}
