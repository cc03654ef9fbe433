// Stand-in for the BGA QRCode library, which no registry serves: a back-camera preview whose frames (or a given bitmap) are decoded, results going to the Delegate; with no camera it reports onScanQRCodeOpenCameraError.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int DARK_LUMA = 60;
    private final SurfaceView surfaceView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean showRect;
    private boolean busy;
    private Boolean dark;
    private HandlerThread worker;
    private Handler workerHandler;

    /**
     * The attributes go only to FrameLayout here. This stub reads none of the XML styling
     * attributes that the BGA QRCode view takes for its scan box.
     */
    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    protected abstract String processData(byte[] data, int width, int height);

    protected abstract String processBitmap(Bitmap bitmap);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            int back = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) back = i;
            }
            if (back < 0) throw new IllegalStateException("no back camera");
            camera = Camera.open(back);
            camera.setDisplayOrientation(90);
            if (surfaceReady) startPreview();
        } catch (RuntimeException e) {
            camera = null;
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void startSpot() {
        spotting = true;
        startCamera();
        if (camera != null) camera.setPreviewCallback(this);
    }

    public void startSpotAndShowRect() {
        showScanRect();
        startSpot();
    }

    protected void showScanRect() {
        showRect = true;
        invalidate();
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) camera.setPreviewCallback(null);
    }

    public void onDestroy() {
        stopCamera();
        if (worker != null) worker.quitSafely();
        worker = null;
        workerHandler = null;
        delegate = null;
    }

    public void decodeQRCode(final Bitmap bitmap) {
        work(() -> report(processBitmap(bitmap), false));
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            Camera.Parameters p = camera.getParameters();
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(p);
            }
            camera.startPreview();
            if (spotting) camera.setPreviewCallback(this);
        } catch (Exception e) {
            stopCamera();
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || busy) return;
        busy = true;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        work(() -> {
            brightness(data, size.width, size.height);
            String result = processData(data, size.width, size.height);
            busy = false;
            report(result, true);
        });
    }

    private void brightness(byte[] data, int width, int height) {
        long sum = 0;
        int n = 0;
        for (int i = 0; i < width * height; i += 64, n++) sum += data[i] & 0xff;
        final boolean isDark = n > 0 && sum / n < DARK_LUMA;
        if (dark == null || dark != isDark) {
            dark = isDark;
            post(() -> {
                if (delegate != null) delegate.onCameraAmbientBrightnessChanged(isDark);
            });
        }
    }

    private void report(final String result, final boolean fromCamera) {
        if (result == null) return;
        post(() -> {
            if (delegate != null && (spotting || !fromCamera)) delegate.onScanQRCodeSuccess(result);
        });
    }

    private synchronized void work(Runnable job) {
        if (workerHandler == null) {
            worker = new HandlerThread("qrcode-decode");
            worker.start();
            workerHandler = new Handler(worker.getLooper());
        }
        workerHandler.post(job);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showRect) return;
        // This stub draws only a plain white square outline, centred, with each side 65% of the
        // view's smaller dimension. The BGA library instead draws its scan box in a separate,
        // styleable view with corner marks and a moving scan line.
        float side = Math.min(getWidth(), getHeight()) * 0.65f;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
