package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int progress = 2131230980;
        public static final int webView = 2131231083;

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131361902;

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131493194;
        public static final int vk_confirm = 2131493195;
        public static final int vk_retry = 2131493197;

        private string() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2131558698;

        private style() {
        }
    }
}
