package app.semaphore;

import androidx.emoji2.text.s_2;

public abstract class SemaphoreConstants {
    public static final s_2 noOwner;

    static {
        // Marker compared by identity for a lock held with no owner.
        noOwner = new s_2("NO_OWNER", 6, false);
    }
}
