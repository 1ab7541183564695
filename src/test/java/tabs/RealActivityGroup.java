package tabs;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** The real ActivityGroup: its current activity is its LocalActivityManager's (see RealTabActivity). */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ParentedActivity {
}
