// Stand-in for the terminal's decode modes (outside code that can't be had here). Only the mode
// DeviceServiceManager uses.
package com.topwise.cloudpos.aidl.camera;

public enum DecodeMode {
    MODE_SINGLE_SCAN_CODE
}
