/*
 * Holds the package's C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.velrobex.android.fi;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.velrobex.android.fi.permission.C2D_MESSAGE";
	}
}
