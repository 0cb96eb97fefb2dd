// Compile-time stand-in for the device's hidden telephony interface, with the one method the
// round's hang-up calls. At run time the device's own copy is loaded instead.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
