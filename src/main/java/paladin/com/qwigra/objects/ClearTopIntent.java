/*
 * An Intent preset with FLAG_ACTIVITY_CLEAR_TOP; callers only set the target.
 */
package paladin.com.qwigra.objects;

import android.content.Intent;

public class ClearTopIntent extends Intent {

    public ClearTopIntent() {
        super();
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
