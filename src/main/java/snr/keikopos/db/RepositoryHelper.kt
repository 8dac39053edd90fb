/*
 * Each property is a getter, so every read builds a new repository over a DAO of the database
 * opened by DatabaseHelper.init; reading one before init throws.
 */
package snr.keikopos.db

import snr.keikopos.shared.repository.HutangExpedisiRepository
import snr.keikopos.shared.repository.SumberDataLaporan

/** Repositories reached without a [snr.keikopos.shared.repository.RepositorySwitcher], over the app's database. */
object RepositoryHelper {
    val sumberDataLaporan: SumberDataLaporan get() = SumberDataLaporan(DatabaseHelper.database.beliHeadDao())
    val hutangExpedisiRepository: HutangExpedisiRepository get() = HutangExpedisiRepository(DatabaseHelper.database.hutangExpedisiDao())
}
