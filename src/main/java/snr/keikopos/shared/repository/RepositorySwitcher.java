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
    private final HutangRepository hutangRepository;
    private final PiutangRepository piutangRepository;
    private final BeliRepository beliRepository;
    private final JualRepository jualRepository;
    private final SupplierRepository supplierRepository;
    private final CustomerRepository customerRepository;
    private final CoARepository coARepository;

    public RepositorySwitcher(KeikoDatabase db) {
        userRepository = new UserRepository(db.userDao());
        hakAksesRepository = new HakAksesRepository(db.hakAksesDao());
        hutangRepository = new HutangRepository(db);
        piutangRepository = new PiutangRepository(db);
        beliRepository = new BeliRepository(db.beliHeadDao());
        jualRepository = new JualRepository(db.jualHeadDao());
        supplierRepository = new SupplierRepository(db.supplierDao());
        customerRepository = new CustomerRepository(db.customerDao());
        coARepository = new CoARepository(db.coADao());
    }

    public UserRepository getUserRepository() { return userRepository; }

    public HakAksesRepository getHakAksesRepository() { return hakAksesRepository; }

    public HutangRepository getLocalHutangRepository() { return hutangRepository; }

    public HutangRepository getHutangRepository() { return hutangRepository; }

    public PiutangRepository getLocalPiutangRepository() { return piutangRepository; }

    public PiutangRepository getPiutangRepository() { return piutangRepository; }

    public BeliRepository getBeliRepository() { return beliRepository; }

    public JualRepository getJualRepository() { return jualRepository; }

    public SupplierRepository getSupplierRepository() { return supplierRepository; }

    public CustomerRepository getCustomerRepository() { return customerRepository; }

    public CoARepository getCoARepository() { return coARepository; }
}
