package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A utility class that puts ellipsis spans on the trailing dots of a TextView's text. You can use the
 * builder #ellipsize(TextView) to construct an instance.
 * <p>
 * The following example illustrates a typical use case:
 *
 * <pre class="prettyprint">
 * TextEllipsizer.ellipsize(textView).prepare().build();
 * </pre>
 *
 * In this example, TextEllipsizer#Builder#prepare() method makes sure the text ends
 * with 3 dots and selects them for the spans.
 *
 */

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public final class TextEllipsizer {

    // Kept so the spans stay reachable after build. The view is held weakly so this object does
    // not keep it alive.
    private final EllipsizeSpan[] spans;
    private final WeakReference<TextView> textViewRef;

    @SuppressWarnings("ConstantConditions")
    private TextEllipsizer(EllipsizeSpan[] spans, TextView textView) {
        this.spans = spans;
        this.textViewRef = new WeakReference<TextView>(textView);
    }

    /**
     * Returns a new Builder to configure a new TextEllipsizer for the given TextView.
     *
     * @param textView the TextView to change the ellipsis behavior.
     */
    public static Builder ellipsize(TextView textView) {
        return new Builder(textView);
    }

    // The caller must ensure the text is not empty. The last char is compared with the single
    // ellipsis character.
    private static boolean endsWithEllipsis(CharSequence textViewText) {
        return TextUtils.equals(textViewText.subSequence(textViewText.length() - 1, textViewText.length()), "…");
    }

    private static boolean endsWithDots(CharSequence textViewText) {
        // This guards subSequence against a negative start on texts under three chars.
        if (textViewText.length() < 3) return false;
        return TextUtils.equals(textViewText.subSequence(textViewText.length() - 3, textViewText.length()), "...");
    }

    // Normalizes the ending to exactly three dots. "Wait…" and "Wait" both become "Wait...",
    // "Wait..." is unchanged, and empty text becomes "...".
    private static CharSequence getEllipsizedText(TextView textView) {
        CharSequence textViewText = getDisplayText(textView);
        if (textViewText.length() > 0 && endsWithEllipsis(textViewText)) {
            textViewText = textViewText.subSequence(0, textViewText.length() - 1);
        }
        if (!endsWithDots(textViewText)) {
            return new SpannableStringBuilder(textViewText).append("...");
        }
        return textViewText;
    }

    private static CharSequence getDisplayText(TextView textView) {
        return !TextUtils.isEmpty(textView.getText()) ? textView.getText() : "";
    }

    public static class Builder {

        private TextView textView;
        private float ratio = .65f;
        private int duration = 1300;
        private int charDuration = -1;
        private int start, end;
        private boolean perCharacter;
        private CharSequence text;

        Builder(TextView textView) {
            this.textView = textView;
        }

        private EllipsizeSpan[] applyPerCharSpans(SpannableStringBuilder str) {
            // The per-char delay defaults to duration / (chars * 3) in integer division: 1300 / 9
            // = 144 ms for three dots. An explicit value is kept.
            charDuration = charDuration == -1 ? duration / ((end - start) * 3) : charDuration;
            EllipsizeSpan[] spans = new EllipsizeSpan[end - start];
            for (int i = start; i < end; i++) {
                // Each span gets its index within the range, 0 for the first dot.
                EllipsizeSpan span = new EllipsizeSpan(textView, duration,
                        i - start, charDuration, ratio);
                str.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans[i - start] = span;
            }
            return spans;
        }

        private EllipsizeSpan[] applySingleSpan(SpannableStringBuilder str) {
            EllipsizeSpan[] spans = new EllipsizeSpan[]{new EllipsizeSpan(textView, duration, 0, 0, ratio)};
            str.setSpan(spans[0], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spans;
        }

        /**
         * Replaces a trailing ellipsis character with 3 dots(...), appends them if missing,
         * and selects them for per-character spans.
         */

        public Builder prepare() {
            // build() relies on the text, start and end set here, so prepare() must run first.
            CharSequence text = getEllipsizedText(textView);
            this.text = text;
            perCharacter = true;
            // After getEllipsizedText the last three chars are always the dots, so the range has
            // length 3.
            this.start = text.length() - 3;
            this.end = text.length();
            return this;
        }


        /**
         * Builds the TextEllipsizer with specified configuration and sets the
         * spanned text on the TextView.
         *
         * @return a TextEllipsizer instance associated with this builder.
         */

        public TextEllipsizer build() {
            SpannableStringBuilder str = new SpannableStringBuilder(this.text);
            EllipsizeSpan[] spans = perCharacter ? applyPerCharSpans(str) : applySingleSpan(str);
            textView.setText(str);
            return new TextEllipsizer(spans, textView);
        }
    }

}
