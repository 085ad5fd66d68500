// Stand-in for the terminal's decode parameters (outside code that can't be had here). Only the
// setters DeviceServiceManager calls; each returns the parameter so calls can be chained.
package com.topwise.cloudpos.aidl.camera;

public class DecodeParameter {
    private DecodeMode decodeMode;
    private int flashLightTimeout;

    public DecodeParameter setDecodeMode(DecodeMode decodeMode) {
        this.decodeMode = decodeMode;
        return this;
    }

    public DecodeParameter setFlashLightTimeout(int flashLightTimeout) {
        this.flashLightTimeout = flashLightTimeout;
        return this;
    }

    @Override
    public String toString() {
        return "DecodeParameter{" + decodeMode + ", flashLightTimeout=" + flashLightTimeout + "}";
    }
}
