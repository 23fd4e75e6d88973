/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.zalteno.tokoyafield;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalteno.tokoyafield.permission.C2D_MESSAGE";
    }
}
