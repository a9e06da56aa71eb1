/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package jp.obdelor.a12017439;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.obdelor.a12017439.permission.C2D_MESSAGE";
    }
}
