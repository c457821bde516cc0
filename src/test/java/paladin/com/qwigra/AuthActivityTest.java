/*
 * Checks that the package's launch intent opens AuthActivity, and that the screen, once created
 * and resumed, has both the login field and the password field.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuthActivityTest extends AppTest {
    @Test
    public void launcherShowsNameAndPasswordFields() {
        // The launch intent comes from the manifest's launcher entry, so this fails if another
        // activity is declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AuthActivity.class.getName(), launch.getComponent().getClassName());
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.txtAuthLogin));
        assertNotNull(activity.findViewById(R.id.txtAuthPass));
    }
}
