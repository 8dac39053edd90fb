package snr.keikopos.shared.repository;

import snr.keikopos.db.KeikoDatabase;

/**
 * Hands out the repositories. No central-server address is configured in this fragment, so each
 * switched repository is the local one. Written in Java so that callers may use either the
 * property or the getter form.
 */
public class RepositorySwitcher {
    private final UserRepository userRepository;
    private final HakAksesRepository hakAksesRepository;

    public RepositorySwitcher(KeikoDatabase db) {
        userRepository = new UserRepository(db.userDao());
        hakAksesRepository = new HakAksesRepository(db.hakAksesDao());
    }

    public UserRepository getUserRepository() { return userRepository; }

    public HakAksesRepository getHakAksesRepository() { return hakAksesRepository; }
}
