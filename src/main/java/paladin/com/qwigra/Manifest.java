/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package paladin.com.qwigra;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "paladin.com.qwigra.permission.C2D_MESSAGE";
    }
}
