package android.databinding;

/**
 * Written by hand as the data-binding compiler would generate it: the app binds no adapters of its
 * own.
 */
public interface DataBindingComponent {
}
