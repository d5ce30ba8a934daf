package com.example.cocostools;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131099850;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492932;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558405;
        public static final int AppTheme = 2131558406;

        private style() {
        }
    }
}
