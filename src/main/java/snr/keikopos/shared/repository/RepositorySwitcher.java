package snr.keikopos.shared.repository;

import java.util.Arrays;
import snr.keikopos.db.KeikoDatabase;

/**
 * Hands out the repositories. No central-server address is configured in this fragment, so each
 * switched repository is the local one. Written in Java so that callers may use either the
 * property or the getter form.
 */
public class RepositorySwitcher {
    private final UserRepository userRepository;
    private final HakAksesRepository hakAksesRepository;
    private final BiayaOperasionalRepository biayaOperasionalRepository;
    private final KasKeluarRepository kasKeluarRepository;
    private final KasMasukRepository kasMasukRepository;
    private final CoARepository coARepository;
    private final SyncEngine syncEngine;

    public RepositorySwitcher(KeikoDatabase db) {
        userRepository = new UserRepository(db.userDao());
        hakAksesRepository = new HakAksesRepository(db.hakAksesDao());
        biayaOperasionalRepository = new BiayaOperasionalRepository(db.biayaOperasionalDao());
        kasKeluarRepository = new KasKeluarRepository(db.kasKeluarDao());
        kasMasukRepository = new KasMasukRepository(db.kasMasukDao());
        coARepository = new CoARepository(db.coADao());
        syncEngine = new SyncEngine(Arrays.<UnsyncedUpload>asList(biayaOperasionalRepository, kasKeluarRepository, kasMasukRepository));
    }

    public UserRepository getUserRepository() { return userRepository; }

    public HakAksesRepository getHakAksesRepository() { return hakAksesRepository; }

    public BiayaOperasionalRepository getBiayaOperasionalRepository() { return biayaOperasionalRepository; }

    public BiayaOperasionalRepository getLocalBiayaOperasionalRepository() { return biayaOperasionalRepository; }

    public KasKeluarRepository getKasKeluarRepository() { return kasKeluarRepository; }

    public KasKeluarRepository getLocalKasKeluarRepository() { return kasKeluarRepository; }

    public KasMasukRepository getKasMasukRepository() { return kasMasukRepository; }

    public KasMasukRepository getLocalKasMasukRepository() { return kasMasukRepository; }

    public CoARepository getCoARepository() { return coARepository; }

    /** Runs the uploads of the repositories that keep unsynced rows. */
    public SyncEngine getSyncEngine() { return syncEngine; }
}
