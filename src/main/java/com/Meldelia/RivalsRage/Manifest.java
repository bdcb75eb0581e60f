/*
 * Holds this app's custom message permission name as a string constant.
 */
package com.Meldelia.RivalsRage;

public final class Manifest {
	
	public static final class permission {
        public static final String C2D_MESSAGE = "com.Meldelia.RivalsRage.permission.C2D_MESSAGE";
    }
	
}
