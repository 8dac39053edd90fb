package snr.keikopos.shared.repository

import snr.keikopos.db.dao.CoADao

/** The chart of accounts as flows: groups (categoryId 1 = aktiva), headers within groups, accounts within headers. */
class CoARepository(private val dao: CoADao) {
    /**
     * Returns the DAO's flows as they are; nothing is cached or combined here.
     */
    fun getAllGroups() = dao.selectAllGroups()
    fun getAllHeaders() = dao.selectAllHeaders()
    fun getAllAkun() = dao.selectAllAkun()
}
