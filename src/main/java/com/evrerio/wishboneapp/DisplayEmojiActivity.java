/*
 * Builds the sticker grid by scanning fixed code point ranges and keeping each emoji the sticker
 * paint has a glyph for. Tapping one renders it with that same paint to a PNG in the cache folder
 * and returns its path. The remaining-count label is filled from StickerManager before the grid is
 * built.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerio.wishbone.utils.StickerManager;
import com.evrerio.wishbone.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker picker. Stickers are the emoji the device can draw; the chosen one is drawn onto a
 * transparent PNG and handed back as a file path in "imagePath". The allowance shown is the one
 * saved from the session; the card screen counts the stickers it places against it.
 */
public class DisplayEmojiActivity extends Activity {

    /**
     * Code point ranges offered as stickers: faces, animals, food.
     */
    private static final int[][] STICKER_RANGES = {{0x1F600, 0x1F64F}, {0x1F400, 0x1F43C}, {0x1F345, 0x1F37C}};
    /**
     * Text size in pixels for the rendered PNG. The glyph's measured size, and so the file's size,
     * follows from it.
     */
    private static final float STICKER_TEXT_SIZE = 240f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_emoji);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // No saved count means the starting allowance of 5, and 9999 means unlimited.
        String remaining = StickerManager.getRemainingStickers();
        TextView textViewLeft = findViewById(R.id.textView_left);
        if (remaining == null) {
            textViewLeft.setText("5 left");
        } else if (remaining.equals("9999")) {
            textViewLeft.setText("Unlimited");
        } else if (Integer.parseInt(remaining) > 0) {
            textViewLeft.setText(remaining + " left");
        }

        // One paint serves both the glyph check and the drawing, so every listed emoji is one it
        // can render.
        final Paint paint = newStickerPaint();
        final List<String> stickers = new ArrayList<>();
        for (int[] range : STICKER_RANGES) {
            // Both ends of each range are included. Character.toChars gives the surrogate pair
            // these code points need, so each entry is a two-char string.
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                String emoji = new String(Character.toChars(codePoint));
                if (paint.hasGlyph(emoji)) {
                    stickers.add(emoji);
                }
            }
        }

        GridView gridView = findViewById(R.id.gridView_stickers);
        gridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stickers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a lone TextView, so the cast holds. Only the gravity and a
                // 36 sp text size are changed.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(36);
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = saveSticker(stickers.get(position), paint);
                // A null file means the glyph had no size or the write failed; the picker stays
                // open.
                if (file == null) {
                    Utility.showToast(DisplayEmojiActivity.this, "Could not load the sticker.", Toast.LENGTH_LONG);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("imagePath", file.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private static Paint newStickerPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(STICKER_TEXT_SIZE);
        return paint;
    }

    /**
     * Draws the emoji as large as the paint allows on a transparent bitmap the size of the glyph,
     * cached in the cache folder under its code point, e.g. sticker_1f600.png.
     */
    private File saveSticker(String emoji, Paint paint) {
        // A cached file is returned untouched, so stickers written earlier keep their old size if
        // STICKER_TEXT_SIZE changes.
        File file = new File(getCacheDir(), "sticker_" + Integer.toHexString(emoji.codePointAt(0)) + ".png");
        if (file.exists()) {
            return file;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(emoji));
        // Ascent is negative, so this is the full line height. With ascent -220 and descent 60,
        // the bitmap is 280 pixels tall.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Putting the baseline at minus ascent puts the top of the line at the bitmap's top edge.
        // In the example above, the baseline lands at y 220.
        new Canvas(bitmap).drawText(emoji, 0, -metrics.ascent, paint);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // The half-written file is removed so the exists check above cannot later return it.
            file.delete();
            return null;
        } finally {
            // Recycled on every path; by now the PNG is either written or abandoned.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
