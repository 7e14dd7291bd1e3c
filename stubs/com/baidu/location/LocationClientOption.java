// Stand-in for the Baidu location SDK's client options (a device service that is not part of this project):
// it holds the settings the client reads.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        // Fixes always come from the GPS provider.
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
