/*
 * Robolectric's ShadowTabActivity gives each TabActivity a detached TabHost of its own and
 * ShadowTabHost only records tabs, so no tab activity would ever run. The shadows in this package
 * (registered in src/test/resources/robolectric.properties) let the real TabActivity, TabHost and
 * LocalActivityManager host the app's tab activities, as on a phone.
 */
package tabs;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** The real TabActivity: its TabHost is the one in its layout. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
