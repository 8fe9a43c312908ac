/*
 * Keeps the chosen font and colour in typeface and textColor; selectFont and selectColor set them,
 * and both the live preview and saveText read them, so the saved image matches the preview.
 * onCreate builds the font and colour item lists, attaches them to their grid adapters, and only
 * then calls selectFont(0) and selectColor(0), because each selection calls notifyDataSetChanged
 * on its adapter. saveText draws with a fresh Paint rather than copying the preview view, and it
 * writes to the same file name every time, so each save replaces the previous one.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.ColorAdapter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.FontAdapter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolOption;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Text screen: type a text, pick a font and a colour; Done renders it into a PNG and returns its
 * path as "text_path".
 */
public class TextActivity extends AdBaseActivity {

    /**
     * Asset paths that reach Typeface.createFromAsset through ToolSetting.fontPath; index 0 is the
     * default font.
     */
    private static final String[] FONTS = {"fonts/Roboto-Regular.ttf", "fonts/Roboto-Medium.ttf"};
    /**
     * Strings for Color.parseColor, all in #RRGGBB form; index 0, white, matches the initial
     * textColor.
     */
    private static final String[] COLORS = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0",
            "#3F51B5", "#2196F3", "#4CAF50", "#FFEB3B", "#FF9800"};
    /**
     * Text size in pixels for the saved bitmap, unrelated to the preview's size, so the PNG's
     * height depends only on the font metrics at this size.
     */
    private static final float TEXT_SIZE = 120f;

    private EditText editText;
    private TextView previewText;
    private ArrayList<ToolSetting> fontItems = new ArrayList<>();
    private ArrayList<ToolOption> colorItems = new ArrayList<>();
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    /**
     * These defaults stay in effect if a font asset fails to load.
     */
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        editText = (EditText) findViewById(R.id.edt_text);
        previewText = (TextView) findViewById(R.id.txt_preview);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview mirrors every edit, but saveText reads editText, not the preview's
                // text.
                previewText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        for (int i = 0; i < FONTS.length; i++) {
            fontItems.add(new ToolSetting(FONTS[i], i == 0));
        }
        for (int i = 0; i < COLORS.length; i++) {
            colorItems.add(new ToolOption(COLORS[i], i == 0));
        }

        fontAdapter = new FontAdapter(this);
        fontAdapter.setItems(fontItems);
        GridView fontGrid = (GridView) findViewById(R.id.grid_fonts);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFont(position);
            }
        });

        colorAdapter = new ColorAdapter(this);
        colorAdapter.setItems(colorItems);
        GridView colorGrid = (GridView) findViewById(R.id.grid_colors);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position);
            }
        });

        // Applies the defaults to the preview. It must come after both adapters are assigned,
        // because each selection notifies its adapter.
        selectFont(0);
        selectColor(0);

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data, so the caller gets no text_path.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveText();
            }
        });
    }

    private void selectFont(int position) {
        // After the loop only the item at position is active, and notifyDataSetChanged redraws the
        // grid to show it.
        for (int i = 0; i < fontItems.size(); i++) {
            fontItems.get(i).active = i == position;
        }
        fontAdapter.notifyDataSetChanged();
        // If the asset cannot be loaded, the previous typeface is kept and applied to the preview
        // again.
        try {
            typeface = Typeface.createFromAsset(getAssets(), fontItems.get(position).fontPath);
        } catch (Exception e) {
            Logger.logException(e);
        }
        previewText.setTypeface(typeface);
    }

    private void selectColor(int position) {
        for (int i = 0; i < colorItems.size(); i++) {
            colorItems.get(i).selected = i == position;
        }
        colorAdapter.notifyDataSetChanged();
        // parseColor throws IllegalArgumentException for a malformed string; every entry in COLORS
        // is a seven-character #RRGGBB.
        textColor = Color.parseColor(colorItems.get(position).color);
        previewText.setTextColor(textColor);
    }

    /**
     * Draws the text on a transparent bitmap just large enough for it and writes it to
     * files/text.png.
     */
    private void saveText() {
        String text = editText.getText().toString();
        // Whitespace-only input counts as empty: a toast is shown, nothing is saved and the screen
        // stays open.
        if (text.trim().length() == 0) {
            Toast.makeText(this, R.string.text_screen_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        paint.setTextSize(TEXT_SIZE);
        // ascent is negative and descent is positive, so descent - ascent is the full line height.
        Paint.FontMetrics fm = paint.getFontMetrics();
        int padding = 10;
        // Example: text measuring 300.4 px gives a width of ceil(300.4) + 2 * 10 = 321.
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits at padding - ascent, for example 10 + 111 = 121 when ascent is -111,
        // so the tallest glyphs start just below the top padding.
        canvas.drawText(text, padding, padding - fm.ascent, paint);
        try {
            File file = new File(getFilesDir(), "text.png");
            // On any exception in this block the error is logged, a toast is shown and no result
            // is set, so the screen stays open for another try.
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            Intent data = new Intent();
            // The caller reads the absolute path from the text_path extra of the RESULT_OK data.
            data.putExtra("text_path", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            Logger.logException(e);
            Toast.makeText(this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
        }
    }
}
