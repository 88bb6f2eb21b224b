/*
 * Holds the launcher WRITE_SETTINGS permission name as a string constant.
 */
package ly.org.mylibrary;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_SETTINGS = "com.android.launcher.permission.WRITE_SETTINGS";
    }
}
