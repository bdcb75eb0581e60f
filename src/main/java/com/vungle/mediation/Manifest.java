/*
 * Exposes one permission name string as a compile-time constant through a nested class.
 */
package com.vungle.mediation;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.example.sampleapp.permission.C2D_MESSAGE";
    }
}
