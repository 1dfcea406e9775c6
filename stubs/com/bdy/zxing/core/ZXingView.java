// Stand-in for the com.bdy.zxing scanner's ZXingView, decoding with com.google.zxing.
package com.bdy.zxing.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** The scanner view that reads QR and other barcodes with ZXing. */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap hybrid = new BinaryBitmap(new HybridBinarizer(source));
        String text = read(hybrid, hints);
        if (text == null) text = read(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
        if (text == null) {
            // a flat, upright code (a saved picture of one) whose data looks like a finder pattern
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            text = read(hybrid, hints);
        }
        return text;
    }

    /** The text ZXing reads in the picture, or null. */
    private static String read(BinaryBitmap picture, Map<DecodeHintType, Object> hints) {
        try {
            return new MultiFormatReader().decode(picture, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
