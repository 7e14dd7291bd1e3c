// Stand-in for the Baidu location SDK's listener (a device service that is not part of this project):
// the client hands each fix to onReceiveLocation.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
