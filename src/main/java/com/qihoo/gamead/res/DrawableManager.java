package com.qihoo.gamead.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Lazily created singleton that decodes bitmaps and nine-patches from classpath resources.
 */
public class DrawableManager {

    private static DrawableManager instance;
    /**
     * Stays 240 until init is called with the device density.
     */
    private static int targetDensity = 240;

    public static DrawableManager getInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }
    
    public void init(Context mContext) {
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
	    this.targetDensity = displayMetrics.densityDpi;
    }
    
    public Bitmap getImageFromSrcFile(String path) {
    	if(TextUtils.isEmpty(path)) return null;
        DataInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	opts.inTargetDensity = targetDensity;
        	// Sources are treated as 240 dpi and scaled to the screen, so on a 480 dpi device a 10
        	// px image decodes to 20 px.
        	opts.inDensity = 240;
            in = new DataInputStream(getClass().getResourceAsStream(path));
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int temp = 0;
            int size = 0;
            while (-1 != (temp = in.read(buffer))) {
                out.write(buffer, 0, temp);
                size += temp;
            }
            byte[] content = out.toByteArray();
            // Only the bytes read are decoded; if any step throws, null is returned.
            return BitmapFactory.decodeByteArray(content, 0, size, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns null when the image cannot be loaded; the bitmap must carry a nine-patch chunk for
     * the padding read below.
     */
    public NinePatchDrawable getNineDrawableFromSrcFile(Context context, String path) {
    	Bitmap bitmap = getImageFromSrcFile(path);
    	if(bitmap != null) {
	    	byte[] chunk = bitmap.getNinePatchChunk();
	    	Rect padding = new Rect();
	    	
	    	readPaddingFromChunk(chunk, padding);
	    	NinePatchDrawable d = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
	    	return d;
    	}
    	return null;
    }
    /**
     * Reads the padding ints at byte offsets 12, 16, 20 and 24 of the chunk, in the order left,
     * right, top, bottom.
     */
    public static void readPaddingFromChunk(byte[] chunk, Rect p) {
    	p.left = getInt(chunk, 12);
    	p.right = getInt(chunk, 16);
    	p.top = getInt(chunk, 20);
    	p.bottom = getInt(chunk, 24);
    }
    
    // reads a little-endian int from the chunk
    private static int getInt(byte[] chunk, int offset) {
    	int x0 = chunk[offset+0] & 0xff;
    	int x1 = chunk[offset+1] & 0xff;
    	int x2 = chunk[offset+2] & 0xff;
    	int x3 = chunk[offset+3] & 0xff;
    	return x0 | (x1 << 8) | (x2 << 16) | (x3 << 24);
    }
	
	/**
	 * The stroke is always 5 px and the corner radius is always 20; the radius argument is not
	 * read.
	 */
	public static GradientDrawable createProgressShape(String stroke, String color, int radius) {
		int strokeW = 5;
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		int strokeColor = Color.parseColor(stroke);
		int bgColor = Color.parseColor(color);
		GradientDrawable gradientLight = new GradientDrawable();
		gradientLight.setColor(bgColor);
		gradientLight.setCornerRadius(20.0f);
		gradientLight.setStroke(strokeW, strokeColor);
		return gradientLight;
	}
	
}
