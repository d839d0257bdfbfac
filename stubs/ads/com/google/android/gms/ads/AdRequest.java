// Stand-in for the ad service's request (com.google.android.gms.ads): the stand-in serves no
// ads, so a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
