/*
 * Draws caption text onto a copy of a bitmap and can save that result as a JPEG file.
 * generateAnnotatedBitmap makes a taller bitmap with the source at the top and a strip below it,
 * then writes one caption line per row in that strip. generateAnnotatedFile calls it and
 * compresses the result into the given path.
 */
package com.norvatra.spike.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AnnotatedImageFactory
{
	private static final String TAG = "AnnotatedImageFactory";
	
	public static Bitmap generateAnnotatedBitmap(final String[] captionLines, Bitmap unannotatedBitmap)
	{
		final Point bitmapPoint = new Point(0, unannotatedBitmap.getHeight());
		// The caption strip is 40% of the source height. For a 1000px-tall source the strip is
		// 400px; removing 200px of padding leaves 200px, so 4 lines get 50px spacing and 20px
		// text.
		final float captionBlockHeight = unannotatedBitmap.getHeight() * 0.4f;

		final float paddingBefore = 100;
		final float paddingAfter = 100;
		final float lineSpacing = (captionBlockHeight - (paddingBefore + paddingAfter)) / captionLines.length;
		
		final Bitmap captionedBitmap = Bitmap.createBitmap(unannotatedBitmap.getWidth(), unannotatedBitmap.getHeight() + (int)captionBlockHeight, unannotatedBitmap.getConfig());
		final Canvas captionedCanvas = new Canvas(captionedBitmap);		
		captionedCanvas.drawBitmap(unannotatedBitmap, 0, 0, null);

		final Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(255);
		textPaint.setTextSize(lineSpacing*0.4f);
		textPaint.setAntiAlias(true);
		
		int i = 0;
		for(String line : captionLines)
		{			
			// The pre-increment puts the first baseline one full spacing below the top padding.
			// The left margin reuses paddingAfter.
			captionedCanvas.drawText(line, bitmapPoint.x + paddingAfter, bitmapPoint.y + paddingBefore + (lineSpacing* ++i), textPaint);
		}

		return captionedBitmap;
	}
	
	public static File generateAnnotatedFile(final String[] textLines, Bitmap unannotatedBitmap, String absolutePath)
	{
		File annotatedFile;
		FileOutputStream outStream = null;

		annotatedFile = new File(absolutePath);
		// Any existing file at the path is deleted first, so the new image replaces it.
		if (annotatedFile.exists()) {
			annotatedFile.delete();   
		}
		
		Bitmap annotatedBitmap = generateAnnotatedBitmap(textLines, unannotatedBitmap);
		try
		{
			outStream = new FileOutputStream(annotatedFile);
			// The image is written at JPEG quality 60. On an exception the error is only logged,
			// and the same File object is still returned.
			annotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error while generating image file with text", e);
		}
		finally
		{
			try
			{
				if(outStream != null)
				{
					outStream.flush();
					outStream.close();
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error while closing stream", e);
			}
		}

		return annotatedFile;
	}
}
