// Stand-in for the mobile ads SDK's error: not served here.
package com.google.android.gms.ads

class AdError(val code: Int, val message: String)
