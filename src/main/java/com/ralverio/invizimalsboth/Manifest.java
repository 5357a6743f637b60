/*
 * Exposes the app's custom C2D_MESSAGE permission name as Manifest.permission.C2D_MESSAGE.
 */
package com.ralverio.invizimalsboth;

//
// Permissions declared by the application.
//
public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.ralverio.invizimalsboth.permission.C2D_MESSAGE";
    }
}
