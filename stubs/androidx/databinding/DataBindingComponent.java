// Stand-in for androidx.databinding (normally generated): the binding adapters component; this app has none.
package androidx.databinding;

public interface DataBindingComponent {
}
