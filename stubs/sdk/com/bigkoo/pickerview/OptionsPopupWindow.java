/* Small replacement for Android-PickerView's OptionsPopupWindow (1.x): a bottom popup, built in
 * code, with up to three linked wheels (NumberPickers; the second and third show the entries
 * under the current first and second choice) and a confirm button that closes it and hands the
 * three indexes to the listener. */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The lists and linkage flag stored by setPicker are state shared by every refill, and every
 * refill goes through showOptions, which clamps each index into its list's range. With linkage on,
 * turning the first or second wheel refills the wheels below it, starting them at index 0. The
 * confirm button closes the popup first, then passes the wheels' current values to the listener.
 */
public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker picker1;
    private final NumberPicker picker2;
    private final NumberPicker picker3;

    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (optionsSelectListener != null) {
                    optionsSelectListener.onOptionsSelect(picker1.getValue(), picker2.getValue(),
                            picker3.getValue());
                }
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.gravity = Gravity.END;
        root.addView(confirm, confirmParams);

        LinearLayout wheels = new LinearLayout(context);
        picker1 = addWheel(context, wheels);
        picker2 = addWheel(context, wheels);
        picker3 = addWheel(context, wheels);
        root.addView(wheels);

        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    showOptions(newVal, 0, 0);
                }
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    showOptions(picker1.getValue(), newVal, 0);
                }
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private static NumberPicker addWheel(Context context, LinearLayout wheels) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        wheels.addView(picker, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * The second and third lists are nested under the first and second choice when linkage is
     * on; without it the wheels show the lists under the first entries and move independently.
     */
    public void setPicker(ArrayList<String> options1Items,
            ArrayList<ArrayList<String>> options2Items,
            ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        showOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        showOptions(option1, option2, option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    private void showOptions(int option1, int option2, int option3) {
        option1 = fill(picker1, options1Items, option1);
        int parent1 = linkage ? option1 : 0;
        option2 = fill(picker2, itemAt(options2Items, parent1), option2);
        int parent2 = linkage ? option2 : 0;
        fill(picker3, itemAt(itemAt(options3Items, parent1), parent2), option3);
    }

    private static <T> T itemAt(ArrayList<T> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /**
     * Shows the entries on the wheel at the given index (kept in range) and returns that index.
     * An empty list shows one blank entry.
     */
    private static int fill(NumberPicker picker, ArrayList<String> items, int index) {
        String[] values = items == null || items.isEmpty() ? new String[]{""}
                : items.toArray(new String[items.size()]);
        int value = Math.max(0, Math.min(index, values.length - 1));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(value);
        return value;
    }
}
