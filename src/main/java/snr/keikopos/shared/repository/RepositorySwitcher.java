/*
 * Builds each repository once, in the constructor, from a single KeikoDatabase, and hands out
 * those same instances through getters for as long as this object lives. Most repositories receive
 * just their own DAO, while the hutang and piutang repositories receive the database itself. A
 * SyncEngine is built last over the five repositories that implement UnsyncedUpload, so one sync
 * call walks biaya operasional, kas keluar, kas masuk, hutang and piutang in that order.
 */
package snr.keikopos.shared.repository;

import java.util.Arrays;
import snr.keikopos.db.KeikoDatabase;

/**
 * Hands out the repositories. No central-server address is configured in this fragment, so each
 * switched repository is the local one. Written in Java so that callers may use either the
 * property or the getter form.
 */
public class RepositorySwitcher {
    /**
     * All fields are final and set only in the constructor, so each getter returns the same object
     * on every call.
     */
    private final UserRepository userRepository;
    private final HakAksesRepository hakAksesRepository;
    private final BiayaOperasionalRepository biayaOperasionalRepository;
    private final KasKeluarRepository kasKeluarRepository;
    private final KasMasukRepository kasMasukRepository;
    private final CoARepository coARepository;
    private final SyncEngine syncEngine;
    private final HutangRepository hutangRepository;
    private final PiutangRepository piutangRepository;
    private final BeliRepository beliRepository;
    private final JualRepository jualRepository;
    private final SupplierRepository supplierRepository;
    private final CustomerRepository customerRepository;

    public RepositorySwitcher(KeikoDatabase db) {
        userRepository = new UserRepository(db.userDao());
        hakAksesRepository = new HakAksesRepository(db.hakAksesDao());
        biayaOperasionalRepository = new BiayaOperasionalRepository(db.biayaOperasionalDao());
        kasKeluarRepository = new KasKeluarRepository(db.kasKeluarDao());
        kasMasukRepository = new KasMasukRepository(db.kasMasukDao());
        coARepository = new CoARepository(db.coADao());
        hutangRepository = new HutangRepository(db);
        // PiutangRepository takes the whole database rather than a DAO because it wraps its writes
        // in withTransaction and reaches the piutang, sales-note and customer DAOs inside one
        // transaction.
        piutangRepository = new PiutangRepository(db);
        beliRepository = new BeliRepository(db.beliHeadDao());
        jualRepository = new JualRepository(db.jualHeadDao());
        supplierRepository = new SupplierRepository(db.supplierDao());
        customerRepository = new CustomerRepository(db.customerDao());
        // Must come after the repository fields are assigned, or the list would hold nulls; the
        // list order is the upload order, and only these five are passed, so users, hak akses,
        // CoA, beli, jual, supplier and customer rows are never uploaded by this engine.
        syncEngine = new SyncEngine(Arrays.<UnsyncedUpload>asList(biayaOperasionalRepository, kasKeluarRepository, kasMasukRepository,
                hutangRepository, piutangRepository));
    }

    public UserRepository getUserRepository() { return userRepository; }

    public HakAksesRepository getHakAksesRepository() { return hakAksesRepository; }

    public BiayaOperasionalRepository getBiayaOperasionalRepository() { return biayaOperasionalRepository; }

    /**
     * Returns the very instance getBiayaOperasionalRepository returns, so code using either form
     * reads and writes through one repository.
     */
    public BiayaOperasionalRepository getLocalBiayaOperasionalRepository() { return biayaOperasionalRepository; }

    public KasKeluarRepository getKasKeluarRepository() { return kasKeluarRepository; }

    public KasKeluarRepository getLocalKasKeluarRepository() { return kasKeluarRepository; }

    public KasMasukRepository getKasMasukRepository() { return kasMasukRepository; }

    public KasMasukRepository getLocalKasMasukRepository() { return kasMasukRepository; }

    public CoARepository getCoARepository() { return coARepository; }

    /** Runs the uploads of the repositories that keep unsynced rows. */
    public SyncEngine getSyncEngine() { return syncEngine; }

    /**
     * The Local and plain hutang getters share one instance; the same holds for the piutang, kas
     * keluar and kas masuk pairs.
     */
    public HutangRepository getLocalHutangRepository() { return hutangRepository; }

    public HutangRepository getHutangRepository() { return hutangRepository; }

    public PiutangRepository getLocalPiutangRepository() { return piutangRepository; }

    public PiutangRepository getPiutangRepository() { return piutangRepository; }

    public BeliRepository getBeliRepository() { return beliRepository; }

    public JualRepository getJualRepository() { return jualRepository; }

    public SupplierRepository getSupplierRepository() { return supplierRepository; }

    public CustomerRepository getCustomerRepository() { return customerRepository; }
}
