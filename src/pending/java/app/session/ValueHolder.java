package app.session;

import androidx.media3.common.g0_2;

import java.util.HashMap;

import app.numeric.IntCasts;

import app.network.monitor.SpringAnimator;

import app.bundle.BundleResult2;
import app.bundle.JobResultMapper;
import app.bundle.Session;
import app.provider.ValueProvider;

public final class ValueHolder implements ValueProvider, BundleResult2 {
    public final Object value;

    public ValueHolder(Object obj) {
        this.value = obj;
    }

    public static Session createSession(IntCasts intCasts) {
        new SpringAnimator();
        intCasts.getClass();
        new HashMap();
        throw null;
    }

    /**
     * The no-arg form stores a fresh Object, so no two such instances share a value.
     */
    public ValueHolder() {
        this(new Object());
    }

    /**
     * Throws NullPointerException if item or item.b is null. Otherwise it always returns DEFAULT.
     */
    public JobResultMapper resolve(g0_2 item) {
        item.b.getClass();
        item.b.getClass();
        return JobResultMapper.DEFAULT;
    }

    @Override
    public Object get() {
        return this.value;
    }
}
