// Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms.ads).
// An empty value object made by new AdRequest.Builder().build(); it carries no targeting data.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
