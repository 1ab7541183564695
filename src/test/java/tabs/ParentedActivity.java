package tabs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity, but an activity that a LocalActivityManager started knows its parent, as the
 * real getParent() does (see RealTabActivity).
 */
@Implements(Activity.class)
public class ParentedActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
    }
}
