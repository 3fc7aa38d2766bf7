package com.soltevo.webmidi;

/**
 * Auto-generated
 */
public final class R {
    private R() {
    }

    public static final class xml {
        public static final int device_filter = 2131951616;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755038;

        private string() {
        }
    }
}
