// Stand-in for the Toasty library (es.dmoral.toasty): coloured success/error toasts with an icon.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ICON_COLOR = 0xFFFFFFFF;

    // The shared look, changed through Config.apply().
    private static int successColor = 0xFF388E3C;
    private static int errorColor = 0xFFD32F2F;
    private static int textColor = 0xFFFFFFFF;
    private static int textSize = 16;
    private static boolean tintIcon = true;

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, successColor, "\u2714");
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT, true);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, errorColor, withIcon ? "\u2716" : null);
    }

    /** A toast with the given text and duration whose view is the coloured, rounded text. */
    private static Toast make(Context context, CharSequence message, int duration, int background, String icon) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(24 * density);
        view.setBackground(shape);
        int pad = (int) (12 * density);
        view.setPadding(pad + pad, pad, pad + pad, pad);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The icon here is a character put in front of the message and coloured by a span, whereas
        // the real Toasty shows a drawable icon in its own view beside the text.
        if (icon == null) {
            view.setText(message);
        } else {
            // The icon takes the text colour when tinted, otherwise its own.
            SpannableString text = new SpannableString(icon + "  " + message);
            text.setSpan(new ForegroundColorSpan(tintIcon ? textColor : ICON_COLOR), 0, icon.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(text);
        }
        toast.setView(view);
        return toast;
    }

    /** Changes to the look of every later toast; nothing changes until apply(). */
    public static class Config {
        private int errorColor = Toasty.errorColor;
        private int textColor = Toasty.textColor;
        private int textSize = Toasty.textSize;
        private boolean tintIcon = Toasty.tintIcon;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public Config setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public void apply() {
            Toasty.errorColor = errorColor;
            Toasty.textColor = textColor;
            Toasty.textSize = textSize;
            Toasty.tintIcon = tintIcon;
        }
    }
}
