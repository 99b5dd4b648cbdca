package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the component interface that would list
 * instance binding adapters. The app's layouts use static adapters only, so it declares none.
 */
public interface DataBindingComponent {
}
