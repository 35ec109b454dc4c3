/*
 * Tints a bitmap into a silhouette. A new bitmap with the same size and config gets every pixel
 * set to one fixed RGB, with each pixel's alpha copied from the source, so the original shape and
 * transparency survive while all colour detail is replaced.
 */
package com.zentetix.v2.imageloaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapUtil {

	// Recolors every pixel with the RGB of origColors[0], keeping the source alpha.
	public static Bitmap colorifyBitmap(Bitmap src, int[] origColors) {
		Bitmap newBitmap;
		if (origColors != null && origColors.length > 0) {
			int imageWidth  = src.getWidth();
			int imageHeight = src.getHeight();
			newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, src.getConfig());
			Canvas c = new Canvas();
			c.setBitmap(newBitmap);
			// Draw the source bitmap at 0,0    
			c.drawBitmap(src, 0, 0, new Paint(Color.BLACK));
			
			for(int y = 0 ; y < imageHeight ;y++) {
				for(int x = 0 ; x < imageWidth ;x++) {
					int srcCol = src.getPixel(x, y);
					//Setting new Colors
					int A,R,G,B;
					
					A = Color.alpha(srcCol);
					
					//r
					R = Color.red(srcCol);
					// The red read from srcCol just above is overwritten, so only origColors[0]
					// decides the channel; for example, colour 0xFF3366CC applied to a pixel
					// 0x80FFFFFF gives 0x803366CC.
					R = Color.red(origColors[0]);
					if (R < 0) { R = 0; }
					else if(R>255) { R = 255; }
					
					
					//g
					G = Color.green(srcCol);
					G = Color.green(origColors[0]);
					if (G < 0) { G = 0; }
					else if(G>255) { G = 255; }
					
					
					//b
					B = Color.blue(srcCol);
					B = Color.blue(origColors[0]);
					if (B < 0) { B = 0; }
					else if(B>255) { B = 255; }
					int col = Color.argb(A, R, G, B);
					
					//Assigning the colors
					newBitmap.setPixel(x, y, col);
				}
			}
			
		} else {
			// With null or empty colours the same instance is returned, not a copy, so the caller
			// may end up holding the source bitmap itself.
			newBitmap = src;
		}
		return newBitmap;
	}
}
