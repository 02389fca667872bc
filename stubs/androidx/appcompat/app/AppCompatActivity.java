// Stand-in for AndroidX AppCompat, which can't go on this Maven class path: the type that
// Cordova's getActivity() returns.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
