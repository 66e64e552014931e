package androidx.databinding;

/**
 * The component interface the Android Gradle plugin generates for an app. This app's layouts use
 * no binding adapters that need an instance, so it is empty.
 */
public interface DataBindingComponent {
}
