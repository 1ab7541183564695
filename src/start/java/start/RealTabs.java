package start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * Part of the host: Robolectric's own shadows of TabHost (and its TabSpec), TabActivity and ActivityGroup fake the
 * tabs (no tab activity is ever started). These shadows implement nothing, so the framework's real
 * code runs and each tab's activity starts inside its host, as on a device. Named in
 * src/test/resources/robolectric.properties, so every test and the start use them.
 */
public final class RealTabs {
    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** An activity inside a tab has its host as parent, as on a device. */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {
        static {
            // An embedded activity is launched through ActivityThread.startActivityNow, which on
            // this SDK asks the package manager for the SDK sandbox's package; Robolectric's has
            // none. The SDK-sandbox flags are all off here, so that question is not asked.
            try {
                Field flags = Flags.class.getDeclaredField("FEATURE_FLAGS");
                flags.setAccessible(true);
                flags.set(null, new CustomFeatureFlags((flag, value) -> false));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
