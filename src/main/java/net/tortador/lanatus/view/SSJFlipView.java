/*
 * Flip view whose one- and two-argument constructors chain to the three-argument one, passing null
 * attributes and style 0 to the library base.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.flipview.FlipView;

public class SSJFlipView extends FlipView {

  public SSJFlipView(Context context) {
    this(context, null);
  }

  public SSJFlipView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SSJFlipView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
  }

}
