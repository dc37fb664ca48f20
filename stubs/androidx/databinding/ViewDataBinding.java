// Stand-in for androidx.databinding:databinding-runtime: base of generated bindings; this app has none.
package androidx.databinding;

public abstract class ViewDataBinding {
}
