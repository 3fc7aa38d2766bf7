package com.soltevo.midicore;

public final class R {

    private R() {
    }

    public static final class xml {

        public static final int device_filter = 2131951616;

        private xml() {
        }
    }
}
