/*
 * Shows the back-camera preview on a surface view through the legacy Camera API. The surface
 * callbacks open the camera when the surface is created, choose preview and picture sizes and
 * start the preview when the surface changes, and release the camera when it is destroyed. The
 * view also records its own pixel size in onSizeChanged, which PARARActivity polls to lay out
 * labels and build its projection.
 */
package com.zenrevel.panicarkit.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class PARCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback{
    Camera camera;
    SurfaceHolder holder;
    boolean isPreviewRunning=false;
    public Point getViewSize() {
        return viewSize;
    }
    /**
     * Stays (0,0) until the first layout pass; each size change replaces it with a new Point
     * rather than mutating it.
     */
    private Point viewSize = new Point(0,0);
    private String TAG = "PARCameraView";

    /**********************Constructors***************************/

    public PARCameraView(Context ctx,AttributeSet attrs){
        super(ctx,attrs);
        init();
    }

    public PARCameraView(Context context) {
        super(context);
        init();
    }

    /**
     * Registers this view for its own surface callbacks, so the camera lifecycle follows the
     * surface.
     */
    private void init(){
        holder=getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }



    /**************************Here stops the camera view******************/

    public void stopCamera(){
        // The null check makes repeated calls harmless, and clearing the field lets startCamera
        // open the camera again.
        if(camera!=null){
            camera.stopPreview();
            camera.release();
            camera=null;
        }
    }

    /**************************Here starts the camera view******************/

    public void startCamera(){
        // Does nothing while a camera is held; any failure opening it or attaching the preview
        // finishes the hosting activity, so the view's context must be an Activity.
        if(camera==null){
            try {
                System.out.println("Camera: Starting Camera");
                camera=Camera.open();
                System.out.println("Camera: Setting Preview Display");
                System.out.println(holder);
                camera.setPreviewDisplay(holder);
            } catch (IOException ioe) {
                ioe.printStackTrace(System.out);
                Activity act = (Activity) this.getContext();
                act.finish();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                Activity act = (Activity) this.getContext();
                act.finish();
            }
        }
    }

    /**************************Callbacks*************************/

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // With no camera open, nothing is configured and no preview starts; otherwise the preview
        // is turned 90 degrees, and to match it the surface height and width are passed swapped
        // when choosing a preview size.
        if (camera != null) {
            // Set the preview rotation
            camera.setDisplayOrientation(90);

            // Set camera parameters
            Camera.Parameters params = camera.getParameters();
            try {
                // Get the best preview size
                List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

                // A 1080x1920 surface asks for ratio 1920/1080 ≈ 1.78, so a 1920x1080 or 1280x720
                // size beats 640x480 (ratio 1.33).
                Camera.Size previewSize = getOptimalPreviewSize(previewSizes, height, width);

                params.setPreviewSize(previewSize.width,previewSize.height);

                // Rotate the picture
                params.setRotation(90);

                // Set the picture size
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                // Starts from the largest area, then each smaller size wider than 640 replaces it,
                // so the loop ends with the smallest-area size wider than 640, or the largest when
                // none qualifies; e.g. 4000x3000, 1920x1080, 800x600, 640x480 yields 800x600.
                Camera.Size targetSize = getMaxSize(sizes);
                for(Camera.Size s : sizes) {
                    if(((s.width*s.height) < (targetSize.width*targetSize.height)) && s.width > 640) {
                        targetSize = s;
                    }
                }
                params.setPictureSize(targetSize.width, targetSize.height);


                // All parameters are applied at once; if any step above throws, nothing set here
                // reaches the camera and the fallback below runs.
                camera.setParameters(params);
            } catch (Exception e) {
                // The fallback uses the swapped surface size directly as the preview size, with
                // the same picture-size rule; a second failure is only printed, and the preview is
                // started either way.
                e.printStackTrace();
                try {
                    params.setPreviewSize(height,width);
                    params.setRotation(90);
                    List<Camera.Size> sizes = params.getSupportedPictureSizes();
                    Camera.Size targetSize = getMaxSize(sizes);
                    for(Camera.Size s : sizes) {
                        if(((s.width*s.height) < (targetSize.width*targetSize.height)) && s.width > 640) {
                            targetSize = s;
                        }
                    }
                    params.setPictureSize(targetSize.width, targetSize.height);
                    camera.setParameters(params);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

            }
            Log.wtf(TAG, "Picture Size"+params.getPictureSize().height+" "+params.getPictureSize().width);
            // Start the camera
            camera.startPreview();
        }
    }
    /**
     * Picks the size whose width/height ratio is nearest w/h, ignoring resolution, and ties keep
     * the earlier entry because the comparison is strict; a null list returns null, which makes
     * the caller throw and take its fallback.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = (double)w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Find the size closest to the target aspect ratio
        for (Camera.Size size : sizes) {
            double pRatio = (double) size.width / size.height;
            double tmpDiff = Math.max(targetRatio, pRatio)-Math.min(targetRatio, pRatio);
            if (tmpDiff < minDiff) {
                optimalSize = size;
                minDiff = tmpDiff;
            }
        }

        return optimalSize;
    }

    /**
     * Needs a non-empty list because it seeds with the first entry; on equal areas the earlier
     * size stays.
     */
    private Camera.Size getMaxSize(List<Camera.Size> sizes) {
        Camera.Size maxSize= sizes.get(0);
        for(Camera.Size s : sizes) {
            if((s.width*s.height) > (maxSize.width*maxSize.height)) {
                maxSize = s;
            }
        }
        return maxSize;
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    public Camera getCamera() {
        return this.camera;
    }
    /**
     * The view system calls this on layout, and it is the only place viewSize changes.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        viewSize = new Point(xNew,yNew);
        Log.wtf("ONSIZECHANGED", xNew+" "+yNew+" "+xOld+" "+yOld);

    }
}
