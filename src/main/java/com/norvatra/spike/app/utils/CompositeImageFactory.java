/*
 * Renders a capture's measurement SVG over a bitmap. The SVG is built in the first step's camera
 * resolution and scaled to the target size when the sizes differ.
 */
package com.norvatra.spike.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeStep;

public class CompositeImageFactory
{
	public static Bitmap createCompositeThumbnail(Bitmap sourceBitmap, SpikeCapture capture)
	{
		// A mutable ARGB_8888 copy is drawn on, so the caller's source bitmap is left as it was.
		Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(resultBitmap);

		try {
			SVG svg = SVG.getFromString(extractCombinedSvgStringFromCapture(capture, resultBitmap.getWidth(), resultBitmap.getHeight()));
			svg.renderToCanvas(canvas);

		} catch (SVGParseException e) {
			e.printStackTrace();
			Log.d("CompositeImageFactory", "Could not add SVG to composite image.");
			// Here a parse failure returns null, whereas createCompositeImage returns the bare
			// image.
			return null;
		}

		return resultBitmap;
	}

	public static Bitmap createCompositeImage(SpikeCapture capture)
	{
		// Start with the first step's full scale image.
		SpikeStep firstStep = capture.getFirstStepOrNull();
		Bitmap sourceBitmap = firstStep.getFullScaleImage();

		// RGB_565 has no alpha channel, so the result is opaque.
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resultBitmap);

		canvas.drawBitmap(sourceBitmap, 0, 0, null);

		try {
			SVG svg = SVG.getFromString(extractCombinedSvgStringFromCapture(capture, canvas.getWidth(), canvas.getHeight()));
			svg.renderToCanvas(canvas);

		} catch (SVGParseException e) {
			e.printStackTrace();
			Log.d("CompositeImageFactory", "Could not add SVG to composite image.");
		}

		return resultBitmap;
	}

	private static String makeSVGScale(int fromWidth, int fromHeight, int toWidth, int toHeight) {
		// The larger ratio makes the drawing cover the target and centres any overflow. From
		// 4000x3000 to 800x800 the ratios are 0.2 and 0.2667, so scale is 0.2667, offsetX is
		// (800-1066.7)/2 = -133.3 and offsetY is 0.
		float scale = Math.max( (float)toWidth / (float)fromWidth, (float)toHeight / (float)fromHeight);
		if (scale == 1.0) {
			// Returning null tells the caller to add neither an opening group nor a closing </g>.
			return null;
		} else {
			float offsetX = (toWidth - fromWidth * scale) / 2.0f;
			float offsetY = (toHeight - fromHeight * scale) / 2.0f;

			StringBuffer sBuff = new StringBuffer();
			sBuff.append("<g transform=\"");

			if ((offsetX != 0.0) || (offsetY != 0.0)) {
				sBuff.append("translate(");
				sBuff.append(offsetX);
				sBuff.append(",");
				sBuff.append(offsetY);
				sBuff.append(")");
			}

			sBuff.append("scale(").append(scale).append(")").append("\">");
			return sBuff.toString();
		}
	}

	private static String extractCombinedSvgStringFromCapture(SpikeCapture capture, final int targetWidth, final int targetHeight){

		// use the 1st image resolution, to build the SVG paths.
		SpikeCameraData cameraData = capture.getSpikeSteps().get(0).getCameraData();

		StringBuilder sb = new StringBuilder();
		sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" ");
		sb.append("width=\"").append(targetWidth).append("\" ");
		sb.append("height=\"").append(targetHeight).append("\" ");
		sb.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n\t");

		String svgScale = null;
		// Scaling is only worked out when the resolution differs from the target size.
		if(cameraData.getResolutionWidth() != targetWidth || cameraData.getResolutionHeight()  !=  targetHeight ) {
			svgScale = makeSVGScale(cameraData.getResolutionWidth(), cameraData.getResolutionHeight(), targetWidth, targetHeight);
		}
		if(svgScale != null) {
			sb.append(svgScale);
		}
		for (SpikeMeasurement measurement : capture.getSpikeMeasurements())
		{
			sb.append(measurement.getSvgString());
			sb.append("\n\t");
		}

		if(svgScale != null) {
			sb.append("</g>");
		}
		sb.append("</svg>");

		return sb.toString();
	}
}
