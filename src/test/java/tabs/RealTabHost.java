package tabs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The real TabHost: adding or selecting a tab starts its activity (see RealTabActivity). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
