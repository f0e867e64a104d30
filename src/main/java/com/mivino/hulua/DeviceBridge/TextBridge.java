/*
 * Draws a string into an ARGB_8888 bitmap using Android's StaticLayout, with font selection,
 * alignment, an optional outline stroke and optional shrinking of the font to fit a box. A single
 * instance is created when the class loads and is reached through getInstance. init must store a
 * Context before createTextBitmap or releaseTextBitmap do any work, and Destroy resets that state.
 * Loaded .ttf typefaces are cached by path. Each bitmap createTextBitmap returns is recorded in a
 * map keyed by its hashCode, so releaseTextBitmap recycles only bitmaps that are still recorded.
 */
package com.mivino.hulua.DeviceBridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.mivino.hulua.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Keep
public class TextBridge {
    // ===========================================================
    // constants
    // ===========================================================

    private static final int HORIZONTAL_ALIGN_LEFT = 1;
    /**
     * Horizontal codes are 0 for center, 1 for left and 2 for right; any other value keeps
     * ALIGN_NORMAL and gets no x offset.
     */
    private static final int HORIZONTAL_ALIGN_RIGHT = 2;
    private static final int HORIZONTAL_ALIGN_CENTER = 0;

    /**
     * Vertical codes are 0 for center, 1 for top and 2 for bottom; any other value falls to the
     * default branch and is drawn as top.
     */
    private static final int VERTICAL_ALIGN_TOP = 1;
    private static final int VERTICAL_ALIGN_BOTTOM = 2;
    private static final int VERTICAL_ALIGN_CENTER = 0;

    /**
     * newPaint loads names ending in this suffix as font files or assets and treats every other
     * name as a family name; the endsWith test is case-sensitive.
     */
    private static final String FONT_SUFFIX = ".ttf";

    // ===========================================================
    // Fields
    // ===========================================================
    private static TextBridge sInstance;
    /**
     * Both public bitmap methods check this flag first; init sets it and Destroy clears it.
     */
    private volatile boolean mInited;
    /**
     * Used only to open asset fonts in getTypeface; it is null after Destroy.
     */
    private Context mContext;

    /**
     * Keyed by the exact path string; a failed load is never stored, so a bad path is retried and
     * logged on every call.
     */
    private final Map<String, Typeface> mTypefaceCache = new HashMap<>();

    /**
     * An entry exists from createTextBitmap until releaseTextBitmap or Destroy; put replaces any
     * earlier entry with an equal key.
     */
    private final Map<Integer, TextBridgeCache> mTextBridgeCaches = new HashMap<>();

    // ===========================================================
    // Constructors
    // ===========================================================

    static {
        // Created eagerly at class load, so getInstance never returns null.
        sInstance = new TextBridge();
    }

    private TextBridge() {
        mInited = false;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    @Keep
    public static TextBridge getInstance() {
        return sInstance;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void init(Context context) {
        // Later calls keep the first context; to use another one, call Destroy first.
        if (mInited) return;

        mContext = context;

        mInited = true;
    }

    /**
     * Tracked bitmaps are dropped from the map here, not recycled, and afterwards
     * releaseTextBitmap returns true without touching them.
     */
    public void Destroy() {
        mTypefaceCache.clear();
        mTextBridgeCaches.clear();
        mContext = null;

        mInited = false;
    }

    @Nullable
    private Typeface getTypeface(Context context, String path) {
        // A path starting with the separator, such as /data/fonts/a.ttf, is read from the file
        // system; anything else, such as fonts/a.ttf, is opened relative to the app's assets.
        if (!mTypefaceCache.containsKey(path)) {
            Typeface tf;
            try {
                if (path.startsWith(File.separator)) {
                    tf = Typeface.createFromFile(path);
                } else {
                    tf = Typeface.createFromAsset(context.getAssets(), path);
                }
            } catch (Exception e) {
                LogUtil.logError("TextBridge: getTypeface " + path + " fail !!!");
                return null;
            }
            mTypefaceCache.put(path, tf);
        }
        return mTypefaceCache.get(path);
    }

    /**
     * Counts wrapped lines by calling breakText repeatedly at txtWidth, then multiplies the count
     * by the paint's ascent-plus-descent height and floors the result. With 3 lines, an ascent of
     * -20 and a descent of 5, the result is floor(3 * 25) = 75. Line spacing is not included.
     */
    private static float getTextHeight(String text, float txtWidth, float txtSize, Typeface typeface) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(txtSize);
        textPaint.setTypeface(typeface);
        float realLines = 0.0f;
        int drawedCount = 0, length = text.length();
        while (drawedCount < length) {
            int _byCount = textPaint.breakText(text, drawedCount, length, true, txtWidth, null);
            // A character that doesn't fit even alone returns 0; it is skipped without adding a
            // line, so the loop still ends.
            if (_byCount == 0) {
                drawedCount++;
            } else {
                drawedCount += _byCount;
                realLines += 1;
            }
        }
        return (float) Math.floor(realLines * (Math.abs(textPaint.ascent()) + Math.abs(textPaint.descent())));
    }

    /**
     * The result is a side effect: the text size of tpaint is lowered one point at a time until
     * the text fits the block. The returned typeface is tpaint's unchanged original. A zero width
     * or height leaves the paint alone. Starting the measured values at block + 1 makes the loop
     * run at least once.
     */
    private static Typeface calculateShrinkTypeFace(String text, int blockWidth, int blockHeight, Layout.Alignment alignment, float specFontSize, TextPaint tpaint, boolean realLines) {
        final float MINIMAL_TEXT_FONT_SIZE = 0.0f;
        Typeface ret = tpaint.getTypeface();
        if (blockWidth == 0 || blockHeight == 0) {
            return ret;
        }
        float txtWidth = (float) blockWidth + 1.0f;
        float txtHeight = (float) blockHeight + 1.0f;
        float txtSize = specFontSize + 1.0f;
        // Single-line mode: the width is the unwrapped desired width at the paint's size from
        // before this pass's decrement, while the height comes from getTextHeight at the new
        // txtSize.
        if (!realLines) {
            do {
                if (txtWidth <= blockWidth && txtHeight <= blockHeight) {
                    break;
                }
                txtSize -= 1.0f;
                txtWidth = (float) Math.ceil(StaticLayout.getDesiredWidth(text, tpaint));
                txtHeight = getTextHeight(text, (int) Math.ceil(txtWidth), txtSize, tpaint.getTypeface());
                tpaint.setTextSize(txtSize);
                // If no size fits, the paint goes back to the requested size. For example, with
                // specFontSize 12 the size reaches 0 after 12 decrements and is reset to 12.
                if (txtSize <= MINIMAL_TEXT_FONT_SIZE) {
                    tpaint.setTextSize(specFontSize);
                    break;
                }
            } while (true);
        } else {
            // Wrapped mode lays the text out at blockWidth. Layout.getWidth returns that width, so
            // once a pass has run only the height keeps the loop going.
            while (txtHeight > blockHeight || txtWidth > blockWidth) {
                txtSize -= 1.0f;
                Layout layout = new StaticLayout(text, tpaint, blockWidth, alignment, 1.0f, 0.0f, false);
                txtWidth = (float) layout.getWidth();
                txtHeight = (float) layout.getLineTop(layout.getLineCount());
                tpaint.setTextSize(txtSize);
                if (txtSize <= MINIMAL_TEXT_FONT_SIZE) {
                    tpaint.setTextSize(specFontSize);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true when not initialised, doing nothing; false for a null or unrecorded bitmap;
     * true after removing and recycling it. A second release of the same bitmap returns false
     * because its entry is already gone.
     */
    @Keep
    public boolean releaseTextBitmap(Bitmap bitmap) {
        if (!mInited) {
            LogUtil.logWarn("TextBridge: releaseTextBitmap: not inited yet !!!");
            return true;
        }
        if (bitmap == null) {
            LogUtil.logError("TextBridge: ReleaseTextBitmap: bitmap is null !!!");
            return false;
        }

        if (mTextBridgeCaches.get(bitmap.hashCode()) == null) {
            LogUtil.logError("TextBridge: ReleaseTextBitmap: bitmap is null !!!");
            return false;
        }
        LogUtil.logInfo("TextBridge: ReleaseTextBitmap: bitmap " + bitmap.hashCode() + " is released !!!");
        mTextBridgeCaches.remove(bitmap.hashCode());
        bitmap.recycle();
        return true;
    }

    /**
     * Returns null when not initialised, when text is null or empty, when either bitmap side works
     * out to 0, or when createBitmap throws. Otherwise the bitmap is sized from the layout and the
     * max bounds, the layout is drawn at an alignment offset, and the bitmap is recorded for
     * releaseTextBitmap.
     */
    @Keep
    public Bitmap createTextBitmap(byte[] text,
                                   String fontName, int fontSize,
                                   int r, int g, int b, int a,
                                   int horizontalAlign, int verticalAlign,
                                   int maxWidth, int maxHeight,
                                   float textLineSpace, boolean textFontBold, boolean textFontItalic, boolean textFontUnderline, float textStrikeThroughAlphaValue, float textStrikeThroughAlphaRedValue, float textStrikeThroughAlphaGreenValue, float textStrikeThroughAlphaBlueValue, boolean fontOutline, int outlineRedValue, int outlineGreenValue, int outlineBlueValue, int outlineAlphaValue, float outlineWidthValue, boolean textAutomaticWidth, int autoSize) {
        if (!mInited) {
            LogUtil.logWarn("TextBridge: createTextBitmap: not inited yet !!!");
            return null;
        }
        if (text == null || text.length <= 0) return null;

        // Decodes with the platform default charset, which is UTF-8 on Android.
        String str = new String(text);
        Layout.Alignment txtAlignment = Layout.Alignment.ALIGN_NORMAL;
        switch (horizontalAlign) {
            case HORIZONTAL_ALIGN_LEFT:
                // already the default
                break;
            case HORIZONTAL_ALIGN_CENTER:
                txtAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                txtAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        TextPaint textPaint = newPaint(fontName, fontSize, textFontItalic);
        // In outline mode only the stroke is drawn, coloured by the outline values; r, g, b and a
        // are used only in fill mode.
        if (fontOutline) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(outlineWidthValue);
        }
        textPaint.setFakeBoldText(textFontBold);
        textPaint.setUnderlineText(textFontUnderline);

        // measure
        final StaticLayout layout;
        // autoWidth computing
        int layoutWidth = maxWidth <= 0 ? (int) Math.ceil(StaticLayout.getDesiredWidth(str, textPaint)) : maxWidth;

        // using pre-LineBreak
        if (autoSize == 1 && !textAutomaticWidth) {
            // autoSize 1 without automatic width lays the text out at its own single-line width,
            // so it breaks only at explicit newlines.
            int desiredWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(str, textPaint));
            layout = new StaticLayout(str, textPaint, desiredWidth, txtAlignment, 1.0f, textLineSpace, false);
        } else {
            if (autoSize == 2) {
                // in text shrink mode, shrink the font until the text fits the block
                float specFontSize = fontSize;
                // The return value is ignored; the shrunk size reaches the layout below through
                // textPaint.
                calculateShrinkTypeFace(str, maxWidth, maxHeight, txtAlignment, specFontSize, textPaint, textAutomaticWidth);
            }
            layout = new StaticLayout(str, textPaint, layoutWidth, txtAlignment, 1.0f, textLineSpace, false);
        }

        int _measuredWidth = layout.getWidth();
        // The top of the line just past the last one is the layout's total height.
        int _measuredHeight = layout.getLineTop(layout.getLineCount());
        int newWidth = Math.max(_measuredWidth, maxWidth);
        // A positive maxHeight fixes the bitmap height, so taller text is cut off and shorter text
        // is positioned by the vertical offset.
        final int newHeight = (maxHeight <= 0) ? _measuredHeight : maxHeight;

        if (autoSize == 1 && !textAutomaticWidth) {
            newWidth = maxWidth <= 0 ? newWidth : maxWidth;
        } else {
            // clamp to the actual text width
            newWidth = Math.min((int) Math.ceil(StaticLayout.getDesiredWidth(str, textPaint)), newWidth);
        }
        if (newWidth == 0 || newHeight == 0) {
            LogUtil.logError("TextBridge: createTextBitmap: bitmap width/height is 0 !!!");
            return null;
        }

        int drawOffsetX = 0, drawOffsetY = 0;
        if (horizontalAlign == HORIZONTAL_ALIGN_CENTER) {
            // The offset goes negative when the bitmap is narrower than the layout. With a layout
            // width of 200 and newWidth 120, centred text starts at 40 in the layout, and (120 -
            // 200) / 2 = -40 moves it to 0; right alignment gives -80 for text starting at 80.
            drawOffsetX = (newWidth - _measuredWidth) / 2;
        } else if (horizontalAlign == HORIZONTAL_ALIGN_RIGHT) {
            drawOffsetX = newWidth - _measuredWidth;
        }
        switch (verticalAlign) {
            case VERTICAL_ALIGN_BOTTOM:
                // When the text is taller than maxHeight this offset is negative: bottom alignment
                // cuts the top off, and center alignment cuts both ends equally.
                drawOffsetY = newHeight - _measuredHeight;
                break;
            case VERTICAL_ALIGN_CENTER:
                drawOffsetY = (newHeight - _measuredHeight) / 2;
                break;
            case VERTICAL_ALIGN_TOP:
            default:
                break;
        }

        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException error) {
            error.printStackTrace();
            LogUtil.logError("TextBridge: createTextBitmap: createBitmap fail, " + newWidth + " " + newHeight);
            return null;
        }
        Canvas canvas = new Canvas(bmp);
        canvas.translate(drawOffsetX, drawOffsetY);

        // The layout keeps its reference to textPaint, so the style and colour set here apply when
        // it draws.
        if (fontOutline) {//stroke style
            textPaint.setARGB(outlineAlphaValue, outlineRedValue, outlineGreenValue, outlineBlueValue);
        } else {
            //fill style
            textPaint.setStyle(Paint.Style.FILL);
            // setARGB takes alpha first; each channel is 0 to 255.
            textPaint.setARGB(a, r, g, b);
        }
        layout.draw(canvas);

        TextBridgeCache cache = new TextBridgeCache();
        cache.bitmap = bmp;
        mTextBridgeCaches.put(bmp.hashCode(), cache);
        return bmp;
    }

    /**
     * Creates a new anti-aliased paint for the given font.
     *
     * @param font           a ".ttf" file/asset path or a font family name
     * @param textFontItalic whether the fallback typeface is italic
     * @return the configured paint
     */
    private TextPaint newPaint(String font, int fontSize, boolean textFontItalic) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        // A .ttf that fails to load falls back to Typeface.create with the same string as a family
        // name; italic is applied only on these create paths, never to a loaded file.
        if (font.endsWith(FONT_SUFFIX)) {
            Typeface typeface = getTypeface(mContext, font);
            if (typeface == null) {
                textPaint.setTypeface(Typeface.create(font, textFontItalic ? Typeface.ITALIC : Typeface.NORMAL));
            } else {
                textPaint.setTypeface(typeface);
            }
        } else {
            textPaint.setTypeface(Typeface.create(font, textFontItalic ? Typeface.ITALIC : Typeface.NORMAL));
        }
        return textPaint;
    }

    /**
     * Raises the text size from 1 until the bounds height of a fixed sample string is within 2 of
     * height, or above it. size is incremented before the check, so the result is one past the
     * size that met it: if size 10 measures 13 against a height of 15, it returns 11. A height of
     * 2 or less returns 2.
     */
    private static int getFontSizeAccordingHeight(int height) {
        int size = 1;
        boolean done = false;

        TextPaint paint = new TextPaint();
        Rect bounds = new Rect();
        paint.setTypeface(Typeface.DEFAULT);
        do {
            paint.setTextSize(size);
            String text = "SghMNy";
            paint.getTextBounds(text, 0, text.length(), bounds);
            size++;
            if (height - bounds.height() <= 2) {
                done = true;
            }
        } while (!done);

        return size;
    }

    /**
     * Null or empty input gives an empty string; otherwise the end is replaced with an ellipsis so
     * the text fits width at fontSize in the default typeface.
     */
    private static String getStringWithEllipsis(String str, float width, float fontSize) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(fontSize);


        return TextUtils.ellipsize(str, textPaint, width, TextUtils.TruncateAt.END).toString();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public static class TextBridgeCache {
        /**
         * The map value for one created bitmap, keyed by that bitmap's hashCode.
         */
        Bitmap bitmap;
    }
}
