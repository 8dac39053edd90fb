package snr.keikopos.db

import android.content.Context
import androidx.room.Room
import snr.keikopos.data.SessionManager

/** Holds the app's one Room database, opened at start by [init]. */
object DatabaseHelper {
    const val NAMA_DATABASE = "keikopos.db"

    @get:JvmName("databaseProperty") // leaves the JVM name getDatabase() to the function below
    lateinit var database: KeikoDatabase
        /**
         * Only init assigns the database.
         */
        private set

    /**
     * Throws UninitializedPropertyAccessException before init.
     */
    fun getDatabase(): KeikoDatabase = database

    /**
     * Each call wraps the database in a new lookup object.
     */
    fun getSumberDataStok() = SumberDataStok(database)

    fun getSumberDataProduksi() = SumberDataProduksi(database)

    /** Opens the database of the app's [context]; called once by the app's start. */
    fun init(context: Context): KeikoDatabase {
        database = Room.databaseBuilder(context.applicationContext, KeikoDatabase::class.java, NAMA_DATABASE).build()
        return database
    }

    /** Signs [userId] in: reads the user, their hak akses and their first lokasi. False when unknown. */
    suspend fun signIn(sessionManager: SessionManager, userId: String, terminalId: String = "T01"): Boolean {
        // An unknown user returns false and leaves the session untouched.
        val user = database.userDao().selectByUserId(userId) ?: return false
        val hakAkses = user.level?.let { database.hakAksesDao().selectByLevel(it) }
        // Example: "GD1,TK1" gives "GD1"; a null lokasiAkses gives "".
        val lokasi = user.lokasiAkses?.split(",")?.firstOrNull()?.trim().orEmpty()
        sessionManager.signIn(user, hakAkses, lokasi, terminalId)
        return true
    }
}
