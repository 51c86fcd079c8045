// Stand-in for androidx.databinding:databinding-runtime, which no registry here serves.
package androidx.databinding;

import java.util.Objects;

/** A value whose callbacks hear of each set that changes it. */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Equal but distinct values send no change here; databinding compares references and
        // notifies.
        if (!Objects.equals(value, this.value)) {
            this.value = value;
            notifyChange();
        }
    }
}
