/*
 * Two thin read-only wrappers: UserRepository passes user queries, all or active only, to UserDao,
 * and HakAksesRepository returns what HakAksesDao.selectAll gives.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity

class UserRepository(private val dao: UserDao) {
    suspend fun getAllUsers(): List<UserEntity> = dao.selectAll()

    suspend fun getAllActiveUsers(): List<UserEntity> = dao.selectActive()
}

class HakAksesRepository(private val dao: HakAksesDao) {
    suspend fun getAllHakAkses(): List<HakAksesEntity> = dao.selectAll()
}
