package app.receivers;

/**
 * The receiver of the background account sync: once the scheduled AccountListRequest has run,
 * the sync worker (SmartTextControllerServiceWorkManager) updates the balance widgets. The worker
 * knows this receiver by the name {@link #NAME}, which is what the sync schedule must store.
 */
public final class SyncResultReceiver {

    /** The receiver name the sync worker accepts for this receiver. */
    public static final String NAME = "com.dortevik.sami.receivers.AccountListReceiver";

    private SyncResultReceiver() {
    }
}
