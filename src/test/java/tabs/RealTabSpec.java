package tabs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The real TabSpec, with its indicator and content (see RealTabActivity). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
