// Stand-in for the colour picker's ColorPickerDialogBuilder: an AlertDialog with a grid of colour swatches.
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

public class b {

    private final Context context;
    private String title;
    private int selectedColor = Color.WHITE;
    private int density = 8;
    private d changedListener;
    private e selectedListener;
    private String positiveText;
    private a positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        this.title = title;
        return this;
    }

    public b a(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /** Every wheel type gets the same swatch grid. */
    public b a(c_2.a wheelType) {
        return this;
    }

    /** Number of hues per row. */
    public b b(int density) {
        this.density = Math.max(2, density);
        return this;
    }

    public b a(d listener) {
        changedListener = listener;
        return this;
    }

    public b a(e listener) {
        selectedListener = listener;
        return this;
    }

    public b a(String text, a listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    // Slider, border and colour-edit options and the edit text colour: this plain picker has none of them.
    public b a(boolean show) {
        return this;
    }

    public b b(boolean show) {
        return this;
    }

    public b c(boolean show) {
        return this;
    }

    public b d(boolean show) {
        return this;
    }

    public b c(int color) {
        return this;
    }

    /** Rows of pure, pale and dark hues plus a grey row; a tap selects, the top bar previews the selection. */
    public AlertDialog a() {
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16 * dp, 16 * dp, 16 * dp, 0);

        final View preview = new View(context);
        preview.setBackgroundColor(selectedColor);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40 * dp));

        float[][] saturationValue = {{1f, 1f}, {0.5f, 1f}, {1f, 0.6f}};
        for (int row = 0; row <= saturationValue.length; row++) {
            LinearLayout swatchRow = new LinearLayout(context);
            for (int i = 0; i < density; i++) {
                final int color = row < saturationValue.length
                        ? Color.HSVToColor(new float[]{360f * i / density, saturationValue[row][0], saturationValue[row][1]})
                        : Color.HSVToColor(new float[]{0f, 0f, 1f - (float) i / (density - 1)});
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (color != selectedColor) {
                            selectedColor = color;
                            preview.setBackgroundColor(color);
                            if (changedListener != null) {
                                changedListener.a(color);
                            }
                        }
                        if (selectedListener != null) {
                            selectedListener.a(color);
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 32 * dp, 1f);
                params.setMargins(dp, dp, dp, dp);
                swatchRow.addView(swatch, params);
            }
            content.addView(swatchRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.a(dialog, selectedColor, new Integer[]{selectedColor});
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
