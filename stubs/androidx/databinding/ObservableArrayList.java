// Stand-in for androidx.databinding:databinding-runtime, which no registry here serves. Only the
// list itself is used here, so it tells no list callbacks of changes.
package androidx.databinding;

import java.util.ArrayList;

public class ObservableArrayList<T> extends ArrayList<T> {
}
