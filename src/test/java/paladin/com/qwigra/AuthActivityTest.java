package paladin.com.qwigra;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuthActivityTest extends AppTest {
    @Test
    public void launcherShowsNameAndPasswordFields() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.txtAuthLogin));
        assertNotNull(activity.findViewById(R.id.txtAuthPass));
    }
}
