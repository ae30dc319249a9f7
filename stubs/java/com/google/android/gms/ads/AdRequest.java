// Stand-in for the ads SDK's AdRequest (no ad network here); the request carries nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
