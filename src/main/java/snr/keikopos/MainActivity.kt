/*
 * Starts the app and shows the transaksi menu. KeikoApp.onCreate first opens the settings,
 * PusatServer, the printer and the Room database. It then seeds an empty database, signs the
 * cashier in and registers the database, the session and the view models with Koin. MainActivity
 * takes the session and the RepositorySwitcher from that container and passes them down the
 * Compose tree through two composition locals, under a Voyager navigator whose root is the menu.
 * Koin must be running before any activity asks GlobalContext for it, and Android ensures this by
 * running Application.onCreate first.
 */
package snr.keikopos

import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Seed
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroFullScreenBinding
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.expedisi.ExpedisiFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarViewModel
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukViewModel
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel
import snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierFullScreenBinding
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.stubs.PusatServer

/**
 * Has no usable default, so reading it outside the provider in MainActivity throws this error.
 */
val LocalSessionManager = staticCompositionLocalOf<SessionManager> { error("SessionManager belum disediakan") }
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("RepositorySwitcher belum disediakan") }

/** The app's start: opens the database (seeded when new), signs the cashier in and starts Koin. */
class KeikoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppSettingService.init(this)
        PusatServer.init(this)
        PrinterManager.init(this)
        val db = DatabaseHelper.init(this)
        val sessionManager = SessionManager()
        // runBlocking holds startup until both steps finish, so the session is filled before any
        // screen reads it. The seed runs first because signIn returns false, and leaves the
        // session empty, when the user row is missing.
        runBlocking {
            Seed.isiBilaKosong(db)
            DatabaseHelper.signIn(sessionManager, Seed.KASIR)
        }
        val appModule = module {
            single { db }
            single { sessionManager }
            // single keeps one shared instance for each Koin start, while the factory lines below
            // build a new view model on each request.
            single { RepositorySwitcher(get()) }
            factory { AppSettingService() }
            factory { BiayaOperasionalViewModel(get(), get()) }
            factory { KasKeluarViewModel(get(), get()) }
            factory { KasMasukViewModel(get(), get()) }
            // PembayaranHutangScreen(initialNoTrx, initialSupplier, onClose) passes both, in that order.
            viewModel { p -> PembayaranHutangViewModel(get(), get(), p.values.getOrNull(0) as String?, p.values.getOrNull(1) as String?) }
            factory { PenerimaanPiutangViewModel(get(), get()) }
        }
        // startKoin throws when a Koin context is already running, so any earlier one in this
        // process is stopped first.
        GlobalContext.stopKoin()
        startKoin { modules(appModule) }
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val koin = GlobalContext.get()
        setContent {
            // koin.get() takes its type from each local, so these are the same SessionManager and
            // RepositorySwitcher singles registered in KeikoApp.
            CompositionLocalProvider(
                LocalSessionManager provides koin.get(),
                LocalRepositorySwitcher provides koin.get(),
            ) {
                MaterialTheme {
                    Surface(Modifier.fillMaxSize()) { Navigator(TransaksiMenuScreen()) }
                }
            }
        }
    }
}

/** The transaksi screens of this fragment; each entry opens that folder's full-screen binding. */
val menuTransaksi: List<Pair<String, () -> Screen>> = listOf(
    "Bilyet Giro" to { BilyetGiroFullScreenBinding() },
    "Biaya Operasional" to { BiayaOperasionalFullScreenBinding() },
    "Kas Keluar" to { KasKeluarFullScreenBinding() },
    "Kas Masuk" to { KasMasukFullScreenBinding() },
    "Uang Muka Supplier" to { UangMukaSupplierFullScreenBinding() },
    "Expedisi" to { ExpedisiFullScreenBinding() },
    "Pembayaran Hutang" to { PembayaranHutangFullScreenBinding() },
    "Penerimaan Piutang" to { PenerimaanPiutangFullScreenBinding() },
)

class TransaksiMenuScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is shown outside a Navigator; the Navigator in
        // MainActivity provides one.
        val navigator = LocalNavigator.currentOrThrow
        // verticalScroll comes before padding, which keeps the padding inside the scrolled
        // content, so every button stays reachable on a short screen.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Transaksi", style = MaterialTheme.typography.headlineSmall)
            // userName is null when no user is signed in; orEmpty then shows an empty name instead
            // of "null".
            Text("Masuk sebagai ${LocalSessionManager.current.userName.orEmpty()}", style = MaterialTheme.typography.bodySmall)
            // layar() runs on each click, so every push gets a new screen instance.
            menuTransaksi.forEach { (judul, layar) ->
                OutlinedButton(onClick = { navigator.push(layar()) }, modifier = Modifier.fillMaxWidth()) { Text(judul) }
            }
        }
    }
}
