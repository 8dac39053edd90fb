package snr.keikopos.shared.repository

import snr.keikopos.db.dao.CoADao

/** The chart of accounts (groups, headers, akun), each as a flow of the whole table. */
class CoARepository(private val dao: CoADao) {
    fun getAllGroups() = dao.getAllGroups()
    fun getAllHeaders() = dao.getAllHeaders()
    fun getAllAkun() = dao.getAllAkun()
}
