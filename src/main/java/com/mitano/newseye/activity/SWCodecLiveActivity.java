package com.mitano.newseye.activity;

/**
 * The live screen with software encoding, for devices without hardware encoding.
 */
public class SWCodecLiveActivity extends HWCodecLiveActivity {

    @Override
    protected boolean isHardwareEncoding() {
        return false;
    }
}
