/*
 * Extends LiveData so an observer receives only values set after it registers, not the value
 * already stored. Each observer is wrapped with a snapshot of the version counter, setValue raises
 * the counter before dispatch, and the wrapper forwards a value only once the counter has passed
 * its snapshot; nulls are dropped unless allowNullValues is true.
 */
package app.livedata.versioned;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class VersionedLiveData extends LiveData {
    protected boolean allowNullValues;

    /**
     * Starts at -1, so an observer added before any setValue has snapshot -1 and gets the first
     * value, set at version 0; one added after that has snapshot 0 and waits for version 1.
     */
    private final AtomicInteger version = new AtomicInteger(-1);

    private ObserverWrapper wrapObserver(Observer observer, int lastVersion) {
        return new ObserverWrapper(observer, lastVersion);
    }

    @Override
    public void observe(LifecycleOwner owner, Observer observer) {
        super.observe(owner, wrapObserver(observer, version.get()));
    }

    @Override
    public void observeForever(@NonNull Observer observer) {
        super.observeForever(wrapObserver(observer, version.get()));
    }

    @Override
    public void removeObserver(@NonNull Observer observer) {
        if (observer.getClass().isAssignableFrom(ObserverWrapper.class)) {
            super.removeObserver(observer);
        } else {
            // equals and hashCode compare only the inner observer, so this fresh wrapper matches
            // the one registered by observe.
            super.removeObserver(wrapObserver(observer, -1));
        }
    }

    @Override
    protected void setValue(Object value) {
        // Incremented before super.setValue because the dispatch inside that call reads the
        // counter.
        version.getAndIncrement();
        super.setValue(value);
    }

    class ObserverWrapper implements Observer {
        @NonNull
        private final Observer observer;
        private int lastVersion;

        public ObserverWrapper(@NonNull Observer observer, int lastVersion) {
            this.observer = observer;
            this.lastVersion = lastVersion;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ObserverWrapper wrapper = (ObserverWrapper) o;
            return Objects.equals(observer, wrapper.observer);
        }

        @Override
        public int hashCode() {
            return Objects.hash(observer);
        }

        @Override
        public void onChanged(Object o) {
            // Only deliver values set after this observer was registered.
            if (version.get() > lastVersion && (o != null || allowNullValues))
                this.observer.onChanged(o);
        }
    }
}
