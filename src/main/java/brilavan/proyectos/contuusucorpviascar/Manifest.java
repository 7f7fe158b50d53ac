/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package brilavan.proyectos.contuusucorpviascar;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="brilavan.proyectos.contuusucorpviascar.permission.C2D_MESSAGE";
    }
}
