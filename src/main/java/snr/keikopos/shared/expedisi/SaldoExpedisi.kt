package snr.keikopos.shared.expedisi

/** Signed balance with an expedisi: paid ([totalKredit]) less owed ([totalDebet]); negative = we still owe. */
fun saldoExpedisi(totalDebet: Double, totalKredit: Double): Double = totalKredit - totalDebet

/** "Berhutang", "Lebih Bayar" or "Lunas"; within ±1 counts as settled. */
fun labelSaldoExpedisi(saldo: Double): String = when {
    // Example: saldo -0.5 is Lunas and -1.5 is Berhutang. Exactly -1 or 1 is still Lunas.
    saldo < -1 -> "Berhutang"
    saldo > 1 -> "Lebih Bayar"
    else -> "Lunas"
}
