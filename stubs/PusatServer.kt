package snr.keikopos.stubs

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * STAND-IN for the central server ("pusat"), which is not part of this fragment: a second SQLite
 * database file on the device (`pusat.db`) that receives the rows a repository has not synced yet.
 * A row sent again replaces the copy received before.
 */
object PusatServer {
    const val NAMA_DATABASE = "pusat.db"
    private var helper: SQLiteOpenHelper? = null

    /** Opens the stand-in's database in the app's [context]; called once by the app's start. */
    fun init(context: Context) {
        helper = object : SQLiteOpenHelper(context.applicationContext, NAMA_DATABASE, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE kiriman (tabel TEXT NOT NULL, kunci TEXT NOT NULL, isi TEXT NOT NULL, diterimaPada INTEGER NOT NULL, PRIMARY KEY (tabel, kunci))")
            }
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    /** Receives one row of [tabel] under its key; [isi] is the row as text. */
    fun terima(tabel: String, kunci: String, isi: String) {
        val values = ContentValues().apply {
            put("tabel", tabel); put("kunci", kunci); put("isi", isi); put("diterimaPada", System.currentTimeMillis())
        }
        checkNotNull(helper) { "PusatServer belum dibuka" }.writableDatabase
            .insertWithOnConflict("kiriman", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
