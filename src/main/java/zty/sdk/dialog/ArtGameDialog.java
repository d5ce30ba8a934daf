package zty.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * SDK的提示框，消息中的指定文字可以作为链接点击
 */
public class ArtGameDialog {

    public interface OnLinkClickListener {
        void onLinkClick(DialogInterface dialog, String url);
    }

    public static class Builder {
        private AlertDialog.Builder builder;
        private String message;
        private String[] links = new String[0];
        private boolean linkClickable;
        private boolean canceledOnTouchOutside = true;
        private OnLinkClickListener onLinkClickListener;
        private AlertDialog dialog;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLinks(String... links) {
            this.links = links;
            return this;
        }

        public Builder setLinkClickable(boolean linkClickable) {
            this.linkClickable = linkClickable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
            this.onLinkClickListener = onLinkClickListener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog show() {
            SpannableString text = new SpannableString(message);
            for (final String link : links) {
                int start = message.indexOf(link);
                if (start < 0) {
                    continue;
                }
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (linkClickable && onLinkClickListener != null) {
                            onLinkClickListener.onLinkClick(dialog, link);
                        }
                    }
                }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.setMessage(text);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            if (linkClickable) {
                ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
            return dialog;
        }
    }
}
