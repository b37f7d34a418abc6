// Stand-in for Google Play services' LocationRequest (not available off a device): the app only
// declares a field of this type.
package com.google.android.gms.location;

public class LocationRequest {
}
