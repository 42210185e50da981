// Stand-in for the User Messaging Platform's FormError (not served): no form, so never made here.
package com.google.android.ump;

/**
 * Holds no error code or message, unlike the real class.
 */
public class FormError {
}
