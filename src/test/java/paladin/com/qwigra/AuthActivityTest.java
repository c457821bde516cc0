package paladin.com.qwigra;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    @Test
    public void launcherShowsNameAndPasswordFields() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.txtAuthLogin));
        assertNotNull(activity.findViewById(R.id.txtAuthPass));
    }
}
