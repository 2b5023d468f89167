/* Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7), which is not on the classpath:
 * the app calls no AppCompat member, so it is a plain support-v4 FragmentActivity. */
package android.support.v7.app;

public class AppCompatActivity extends android.support.v4.app.FragmentActivity {
}
