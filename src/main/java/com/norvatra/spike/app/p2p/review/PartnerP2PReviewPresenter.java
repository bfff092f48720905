/*
 * Extends the review presenter for partner captures. Besides the base setup, onCreate keeps the
 * capture id and derives an image id from each step file name. On save, it finishes the screen
 * with OK, joins the two aligned images side by side into one JPEG in the images folder, and posts
 * a PartnerP2PResult on the bus. That result carries the measurement, the capture id and all three
 * image ids.
 */
package com.norvatra.spike.app.p2p.review;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.captures.images.P2PPreviewTransform;
import com.norvatra.spike.app.events.captures.PartnerP2PResult;
import com.norvatra.spike.app.events.images.DecodeBitmapRequest;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.PointToPointResult;

import java.io.File;
import java.io.FileOutputStream;

public class PartnerP2PReviewPresenter extends P2PReviewPresenter {

    private static final String TAG = "PartnerP2PReviewPresent";
    private static final String EXT_JPG = ".jpg";

    public PartnerP2PReviewPresenter(Context context, P2PReviewUI ui, IEventBus bus) {
        super(context, ui, bus);
    }

    /**
     * Sets the partner fields first and then repeats the base onCreate steps; the activity calls
     * this instead of the four-argument version.
     */
    public void onCreate(
            final Bundle savedInstanceState,
            final String captureId,
            final String step1ImagePath,
            final String step2ImagePath,
            final PointToPointResult p2pResult) {

        this.result = p2pResult;
        resultCaptureId = captureId;
        // The id is the file name up to its last '-', so a file named abc12-step.jpg gives abc12.
        // A name without '-' makes lastIndexOf return -1, and substring then throws.
        resultImageId1 = new File(step1ImagePath).getName();
        resultImageId1 = resultImageId1.substring(0, resultImageId1.lastIndexOf('-'));
        resultImageId2 = new File(step2ImagePath).getName();
        resultImageId2 = resultImageId2.substring(0, resultImageId2.lastIndexOf('-'));
        Log.d(TAG, "onCreate: resultImageId1 " + resultImageId1 + " resultImageId2 " + resultImageId2);

        bus.register(this);

        int imageSize = context.get().getResources().getDimensionPixelSize(R.dimen.point_to_point_preview_image_size);
        if (ui.get() != null) {
            final P2PReviewUI p2PReviewUI = ui.get();

            bus.post(new DecodeBitmapRequest(STEP1_DECODE_REQUEST_ID, step1ImagePath, imageSize, imageSize, new ImageTransform[]{new P2PPreviewTransform(context.get(), imageSize)}));
            bus.post(new DecodeBitmapRequest(STEP2_DECODE_REQUEST_ID, step2ImagePath, imageSize, imageSize, new ImageTransform[]{new P2PPreviewTransform(context.get(), imageSize)}));

            p2PReviewUI.setPointToPointDetails(
                    p2pResult.pointToPointDistance,
                    p2pResult.horizontalDistance,
                    p2pResult.verticalDistance,
                    p2pResult.gradient);

            p2PReviewUI.setTitle(R.string.title_review_point_A_to_B);
        }
    }

    /**
     * Reads the ALIGNED variant of each image, named id plus type suffix plus .jpg, from the
     * images folder. It writes the combined picture to the same folder, named with both ids
     * joined. For inputs of 400x300 and 400x320 the canvas is 802x320: the second image starts 2
     * pixels right of the first, and white shows in the gap and below the shorter image. Any
     * exception is logged, and the joined id is still returned.
     */
    private String combineImage1And2(String imageId1, String imageId2) {
        final File imagesRootFolder = SpikeApplication.getImagesRootFolder();

        final String imageTypeS = ImageType.ALIGNED.imageTypeSuffix();

        File image1 = new File(imagesRootFolder, imageId1 + imageTypeS + EXT_JPG);
        File image2 = new File(imagesRootFolder, imageId2 + imageTypeS + EXT_JPG);

        File capturesRootFolder = SpikeApplication.getCapturesRootFolder();
        Log.d(TAG, "combineImage1And2: images " + imagesRootFolder.getAbsolutePath() + " captures " + capturesRootFolder.getAbsolutePath());


        String image1Plus2Id = imageId1 + imageId2;
        File image1Plus2 = new File(imagesRootFolder.getAbsolutePath(), image1Plus2Id + imageTypeS + EXT_JPG);
        Log.d(TAG, "combineImage1And2: image1Plus2 " + image1Plus2.getAbsolutePath());
        try (FileOutputStream out = new FileOutputStream(image1Plus2)) {
            Bitmap bmp1 = BitmapFactory.decodeFile(image1.getAbsolutePath(), null);
            Bitmap bmp2 = BitmapFactory.decodeFile(image2.getAbsolutePath(), null);
            int padding = 2;
            Bitmap result = Bitmap.createBitmap(bmp1.getWidth() + padding + bmp2.getWidth(), Math.max(bmp1.getHeight(), bmp2.getHeight()), Bitmap.Config.ARGB_8888);
            result.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bmp1, null, new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), null);
            canvas.drawBitmap(bmp2, null, new Rect(bmp1.getWidth() + padding, 0, bmp1.getWidth() + padding + bmp2.getWidth(), bmp2.getHeight()), null);
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            Log.e(TAG, "combineImage1And2: ", e);
        }

        return image1Plus2Id;
    }

    /**
     * The result is set and finish is requested first; the combined image is then written and the
     * event posted within this same call, using the ids stored in onCreate.
     */
    @Override
    public void onSaveButtonPressed() {
        Log.d(TAG, "onSaveButtonPressed: ");
        super.onSaveButtonPressed();
        String image1Plus2Id = combineImage1And2(resultImageId1, resultImageId2);
        bus.post(new PartnerP2PResult(result, resultCaptureId, resultImageId1, resultImageId2, image1Plus2Id));
    }

}
