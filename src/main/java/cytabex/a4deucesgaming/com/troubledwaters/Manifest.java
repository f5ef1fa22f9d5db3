/*
 * Holds the private permission name as a compile-time string constant.
 */
package cytabex.a4deucesgaming.com.troubledwaters;

public final class Manifest {

    public static final class permission {
        public static final String PRIVATE_PERM = "cytabex.a4deucesgaming.com.troubledwaters.PRIVATE_PERM";
    }
}
