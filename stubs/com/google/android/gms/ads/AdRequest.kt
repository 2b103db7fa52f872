// Stand-in for the mobile ads SDK's ad request: not served here. Carries nothing; no ad is fetched.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
