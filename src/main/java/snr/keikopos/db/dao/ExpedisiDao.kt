package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity

/**
 * Upserts, soft deletes and restores of expedisi rows; rows are never removed here, only marked
 * deleted.
 */
@Dao
interface ExpedisiDao {
    @Upsert
    suspend fun upsert(e: ExpedisiEntity)

    /**
     * Sets rowVersion to the given time and syncFlag to 0, so the deletion is sent on the next
     * sync; the row stays listed in selectRiwayat.
     */
    @Query("UPDATE Expedisi SET isDeleted = 1, rowVersion = :nowMs, syncFlag = 0 WHERE id = :id")
    suspend fun softDelete(id: String, nowMs: Long)

    @Query("UPDATE Expedisi SET isDeleted = 0, rowVersion = :nowMs, syncFlag = 0 WHERE id = :id")
    suspend fun restore(id: String, nowMs: Long)

    /** Every expedisi, deleted ones too, live ones first, by name. */
    @Query("SELECT * FROM Expedisi ORDER BY isDeleted, nama COLLATE NOCASE")
    suspend fun selectRiwayat(): List<ExpedisiEntity>
}

@Dao
interface HutangExpedisiDao {
    @Upsert
    suspend fun upsert(h: HutangExpedisiEntity)

    /** Total paid to one expedisi; deleted payments don't count. */
    @Query("SELECT SUM(jumlah) FROM hutang_expedisi WHERE expedisiId = :expedisiId AND isDeleted = 0")
    suspend fun sumByExpedisi(expedisiId: String): Double?

    @Query("SELECT * FROM hutang_expedisi ORDER BY tanggal")
    suspend fun selectAll(): List<HutangExpedisiEntity>
}

/** The row already holding a unique key: its id, version and whether it is deleted (a tombstone). */
data class BarisBerkunci(val id: String, val rowVersion: Long, val isDeleted: Int)

/**
 * Readies [kandidat] for an upsert into [tabel] whose [kunci] columns are unique among live rows:
 * null when another live row holds the key; when only a deleted row holds it, the candidate
 * merged into that row by [dariTombstone] (the row is revived); otherwise the candidate as it is.
 * [abaikanKapital] compares the key values without regard to letter case.
 */
suspend fun <T> KeikoDatabase.siapkanUpsertBerkunci(
    tabel: String,
    kunci: List<Pair<String, Any?>>,
    kandidat: T,
    idDari: (T) -> String,
    dariTombstone: (T, BarisBerkunci) -> T,
    abaikanKapital: Boolean,
): T? {
    /**
     * IS rather than = lets a null key value match a null column. With abaikanKapital, both sides
     * are lowered, e.g. ("nama", "Jne") gives "LOWER(nama) IS LOWER(?)".
     */
    val syarat = kunci.joinToString(" AND ") { (kolom, _) -> if (abaikanKapital) "LOWER($kolom) IS LOWER(?)" else "$kolom IS ?" }
    /**
     * The candidate's own id is bound last, to "id <> ?", so its own row never counts as a clash.
     */
    val args = kunci.map { it.second } + idDari(kandidat)
    val baris = withContext(Dispatchers.IO) {
        // Table and column names are spliced into the SQL text; only the values are bound.
        query(SimpleSQLiteQuery("SELECT id, rowVersion, isDeleted FROM $tabel WHERE $syarat AND id <> ?", args.toTypedArray())).use { c ->
            buildList { while (c.moveToNext()) add(BarisBerkunci(c.getString(0), c.getLong(1), c.getInt(2))) }
        }
    }
    /**
     * A live holder always wins over tombstones: the key is taken.
     */
    if (baris.any { it.isDeleted == 0 }) return null
    /**
     * With several tombstones, the first row returned is revived; the query has no ORDER BY to fix
     * which.
     */
    return baris.firstOrNull()?.let { dariTombstone(kandidat, it) } ?: kandidat
}

/** A version strictly newer than both the candidate's and the tombstone's. */
fun versiSetelahTombstone(rowVersion: Long, t: BarisBerkunci): Long = maxOf(rowVersion, t.rowVersion + 1)
