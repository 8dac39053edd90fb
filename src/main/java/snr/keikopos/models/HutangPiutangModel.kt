package snr.keikopos.models

import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.SupplierEntity

// The screens' models of hutang and piutang are the stored rows themselves.
typealias HutangModel = HutangEntity
typealias PiutangModel = PiutangEntity
/**
 * These are aliases, not copies. A change to an entity's fields changes the matching model
 * everywhere.
 */
typealias SupplierModel = SupplierEntity
typealias CustomerModel = CustomerEntity
typealias BeliHeadModel = BeliHeadEntity
typealias JualHeadModel = JualHeadEntity
