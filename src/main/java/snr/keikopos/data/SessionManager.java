package snr.keikopos.data;

import snr.keikopos.db.entities.HakAksesEntity;
import snr.keikopos.db.entities.UserEntity;

/**
 * The signed-in user, their lokasi, terminal and hak akses. Written in Java so that callers may
 * read each value as a property or through its getter.
 */
public class SessionManager {
    private UserEntity currentUser;
    private HakAksesEntity currentHakAkses;
    private String lokasi = "";
    private String terminalId = "";
    /**
     * This holds the last instance constructed, whatever created it.
     */
    private static SessionManager instance;

    /**
     * Constructing another SessionManager replaces what getInstance returns.
     */
    public SessionManager() { instance = this; }

    /** The app's session: the one created last (KeikoApp creates one at start). */
    public static SessionManager getInstance() { return instance; }

    /**
     * This replaces all four values at once. hakAkses may be null when the user has no level.
     */
    public void signIn(UserEntity user, HakAksesEntity hakAkses, String lokasi, String terminalId) {
        this.currentUser = user;
        this.currentHakAkses = hakAkses;
        this.lokasi = lokasi;
        this.terminalId = terminalId;
    }

    public UserEntity getCurrentUser() { return currentUser; }

    /**
     * Null while no user is signed in.
     */
    public String getUserId() { return currentUser == null ? null : currentUser.getUserId(); }

    public String getUserName() { return currentUser == null ? null : currentUser.getUserName(); }

    public HakAksesEntity getCurrentHakAkses() { return currentHakAkses; }

    public String getLokasi() { return lokasi; }

    public String getTerminalId() { return terminalId; }
}
