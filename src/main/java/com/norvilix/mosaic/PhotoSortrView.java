/*
 * Shows a photo and a rectangular selection on top of it, lets the user move, scale and rotate
 * either one by touch, and paints a grid of flat-colour cells inside the selection and any saved
 * selections. Touch events pass through onTouchEvent to a MultiTouchController, which calls back
 * getDraggableObjectAtPoint, getPositionAndScale and setPositionAndScale; the last one stores the
 * new geometry in an Img and asks for a redraw. Most state is shared through static MosaicUtil
 * fields, and MosaicUtil.operatePhotoOrFrame picks the layer: the photo Img at index 0 or the
 * selection Img at index 1. drawBeijing records the photo's screen offset and scale, and the
 * mosaic methods use that record to map screen coordinates back to bitmap pixels.
 */
package com.norvilix.mosaic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvilix.mosaic.MultiTouchController.MultiTouchObjectCanvas;
import com.norvilix.mosaic.MultiTouchController.PointInfo;
import com.norvilix.mosaic.MultiTouchController.PositionAndScale;

import java.util.ArrayList;

public class PhotoSortrView extends View implements
        MultiTouchObjectCanvas<PhotoSortrView.Img> {

    /**
     * Bit tested against MosaicUtil.mUIMode in getPositionAndScale; only when it is set does the
     * controller get rotation enabled.
     */
    private static final int UI_MODE_ROTATE = 1;

    private static final int[] IMAGES = { R.drawable.touming };

    /**
     * Static, so every PhotoSortrView appends to and reads the same list; index 0 comes from init
     * and index 1 from addImages, and methods that read index 1 need addImages to have run first.
     */
    public static ArrayList<Img> mImages = new ArrayList<Img>();

    /**
     * True only while Img.draw runs; onTouchEvent consumes and drops events during that time.
     */
    private boolean isDraw = false;

    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    /**
     * The controller calls back into this view through the MultiTouchObjectCanvas methods below.
     */
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    /**
     * Latest touch state copied from the controller; only drawMultitouchDebugMarks reads it.
     */
    private PointInfo currTouchPoint = new PointInfo();

    private boolean mShowDebugInfo = false;

    private Paint mLinePaintTouchPointCircle = new Paint();

    /**
     * Time in milliseconds of the last single-finger down; 0 means no tap is being timed.
     */
    private long menuPointDown = 0l;

    /**
     * Photo left edge, top edge and scales as drawBeijing last saw them. These live on the outer
     * view, so the photo Img writes them and the selection Img reads them; 0 means not yet set.
     */
    private float minXM;

    private float minYM;

    private float scaleXM;

    private float scaleYM;

    boolean bootest = true;

    /**
     * Red one-pixel outline drawn around the current selection when MosaicUtil.photoNotInPreview
     * is set.
     */
    Paint paint;

    /**
     * The other two constructors delegate here, so init runs exactly once per instance.
     */
    public PhotoSortrView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Appends the photo Img with photoid 0; because mImages is static, it only lands at index 0
     * when the list was empty beforehand.
     */
    private void init(Context context) {
        Resources res = context.getResources();
        mImages.add(new Img(R.drawable.touming, res, 0));

        // Yellow stroke used only by the debug touch marks.
        mLinePaintTouchPointCircle.setColor(Color.YELLOW);
        mLinePaintTouchPointCircle.setStrokeWidth(5);
        mLinePaintTouchPointCircle.setStyle(Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);


    }

    /**
     * Loads each entry in list order; Img.load also overwrites MosaicUtil.photoOriginWidth and
     * photoOriginHeight, so the last loaded entry sets them.
     */
    public void loadImages(Context context) {
        Resources res = context.getResources();
        final int n = mImages.size();
        for (int i = 0; i < n; i++) {
            Img img = mImages.get(i);
            img.load(res);
        }
    }

    /**
     * Without mosaicsMore a new selection Img is appended. With it, the existing index 1 is
     * reused, and its load saves or restores a MosaicPath, so an entry at index 1 must already
     * exist.
     */
    public void addImages(Context context) {
        Resources res = context.getResources();
        if (!MosaicUtil.mosaicsMore) {
            mImages.add(new Img(R.drawable.touming, res, 1));
        }
        mImages.get(1).load(res);
        invalidate();
    }

    /**
     * Removes only the selection layer; with a single entry it just redraws.
     */
    public void delImages(Context context) {
        if (mImages.size() > 1) {
            mImages.get(1).unload();
            mImages.remove(1);
        }
        invalidate();
    }

    /**
     * Falls back to the photo when there is no selection, so it needs at least one entry, whereas
     * the static overload needs two.
     */
    public Img getImages(Context context) {
        if (mImages.size() > 1) {
            return mImages.get(1);
        } else {
            return mImages.get(0);
        }
    }

    public static Img getImages() {
        return mImages.get(1);

    }

    /**
     * Drops the drawables but keeps every entry and its geometry, so loadImages can bring them
     * back.
     */
    public void unloadImages() {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            Img img = mImages.get(i);
            img.unload();
        }
    }

    /**
     * Draws only one layer: the photo (index 0) in photo mode, otherwise the selection (index 1),
     * whose drawMsk paints its own background.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!MosaicUtil.operatePhotoOrFrame) {
            mImages.get(1).draw(canvas, mImages.get(1).photoid);
        } else {
            mImages.get(0).draw(canvas, mImages.get(0).photoid);
        }

        if (mShowDebugInfo) {
            drawMultitouchDebugMarks(canvas);
        }
    }

    /**
     * Show circles over the screen for each finger press and a line connecting the (first) two fingers.
     */
    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            // At most two fingers are marked; the circle radius grows with pressure, so pressure
            // 0.5 gives 50 + 40 = 90 pixels.
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++) {
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
            }
            if (numPoints == 2) {
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean mayHaveInteracted = false;
        // Touches that arrive during a draw are swallowed rather than passed to the controller.
        if (isDraw) {
            return true;
        }
        // In selection mode a two-finger gesture is ignored once the selection has a nonzero
        // rotation, so the controller never sees it.
        if (!MosaicUtil.operatePhotoOrFrame && event.getPointerCount() == 2
                && MosaicUtil.mosaicAngle != 0.0f) {
            return true;
        }

        // getAction is not masked, so pointer-down and pointer-up events for extra fingers fall to
        // the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    menuPointDown = System.currentTimeMillis();
                } else {
                    menuPointDown = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    // a quick single-finger tap notifies the main screen
                    if (System.currentTimeMillis() - menuPointDown < 200) {
                        // The message id and the menuInvisible timestamp go to Mosaic's static
                        // handler, which handles them outside this view.
                        Message msg = new Message();
                        msg.what = Mosaic.GUIUPDATEIDENTIFIER;
                        Mosaic.menuInvisible = System.currentTimeMillis();
                        Mosaic.handler.sendMessage(msg);
                    }
                    menuPointDown = System.currentTimeMillis();
                }
                // Clears the timer after every up, so a later up with no timed down cannot count
                // as a tap.
                menuPointDown = 0;
                break;
            default:
        }
        // The controller sees events only when boophotoFirst is set; otherwise returning true
        // still keeps the gesture's later events coming to this view.
        if (MosaicUtil.boophotoFirst) {
            mayHaveInteracted = multiTouchController.onTouchEvent(event);
        } else {
            mayHaveInteracted = true;
        }
        return mayHaveInteracted;
    }

    /**
     * Hit-tests only the layer for the current mode, against its unrotated box minX..maxX and
     * minY..maxY; null means the controller drags nothing.
     */
    @Override
    public Img getDraggableObjectAtPoint(PointInfo pt) {
        float x = pt.getX();
        float y = pt.getY();
        int n = mImages.size();
        for (int i = n - 1; i >= 0; i--) {
            Img im = null;
            if (MosaicUtil.operatePhotoOrFrame) {
                im = mImages.get(0);
            } else {
                im = mImages.get(1);
            }
            if (im.containsPoint(x, y)) {
                return im;
            }
        }
        return null;
    }

    /**
     * Stores the touch for the debug marks and redraws; the chosen Img itself is not kept.
     */
    @Override
    public void selectObject(Img img, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        invalidate();
    }

    /**
     * Reports the centre, the mean of the two scales (1.5 and 2.5 give 2.0), the separate x and y
     * scales and the angle. The flag before the angle is true only when the rotate bit is set.
     */
    @Override
    public void getPositionAndScale(Img img,
            PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), true,
                (img.getScaleX() + img.getScaleY()) / 2, true, img.getScaleX(),
                img.getScaleY(), (MosaicUtil.mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    /**
     * The touch point is recorded even when setPos rejects the move; a rejected move keeps the old
     * geometry and skips the redraw.
     */
    @Override
    public boolean setPositionAndScale(Img img,
            PositionAndScale newImgPosAndScale, PointInfo touchPoint) {

        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }

        return ok;
    }

    /**
     * Sets the bitmap that drawMskBack and the cell loops read pixels from, so it must run before
     * any mosaic drawing.
     */
    public void createPhotoMSK() {
        MosaicUtil.photoAfterOperationOnScreen = Bitmap.createBitmap(MosaicUtil.photoAfterOperation);
    }

    /**
     * One layer in screen pixels: its centre, scale and angle, plus the box minX..maxY derived
     * from them. As an inner class it shares isDraw and the *M fields with the view.
     */
    class Img {

        /**
         * At 0, the bounds checks compare directly against the display edges.
         */
        private static final float SCREEN_MARGIN = 0;

        private int resId;

        private Drawable drawable;

        /**
         * Set by the constructor; onDraw passes it back into draw.
         */
        private int photoid;

        public float centerX;

        public float centerY;

        public float scaleX;

        public float scaleY;

        public float angle;

        /**
         * Written only by setPos, as centre minus or plus half the scaled size.
         */
        public float minX;

        public float maxX;

        public float minY;

        public float maxY;

        private boolean firstLoad;

        /**
         * Intrinsic drawable size; it stays 0 until load, so earlier boxes have zero size.
         */
        private int width, height;

        Bitmap bmbeijing = null;

        /**
         * Taken from MosaicUtil's default show size, not from the view's measured size.
         */
        private int displayWidth;

        private int displayHeight;

        public Img(int resId, Resources res, int photoid) {
            this.photoid = photoid;
            this.resId = resId;
            this.firstLoad = true;
            getMetrics(res);
        }

        /**
         * Reads the display size from MosaicUtil; the Resources argument is not consulted.
         */
        private void getMetrics(Resources res) {
            this.displayWidth = MosaicUtil.defaultShowWidth;
            this.displayHeight = MosaicUtil.defaultShowHeigth;
        }

        public void load(Resources res) {
            getMetrics(res);
            this.firstLoad = true;
            this.drawable = res.getDrawable(resId);
            this.width = this.drawable.getIntrinsicWidth();
            this.height = this.drawable.getIntrinsicHeight();

            // Publishes this drawable's size as the photo origin size, so whichever Img loads last
            // sets it.
            MosaicUtil.photoOriginWidth = this.width;
            MosaicUtil.photoOriginHeight = this.height;

            float cx, cy, sx, sy;

            if (firstLoad) {
                // Integer division before the float conversion: a show width of 721 gives a centre
                // of 360.
                cx = MosaicUtil.defaultShowWidth / 2;
                cy = MosaicUtil.defaultShowHeigth / 2;

                // Scales the drawable to the selected frame size; for example, a 300-pixel frame
                // over a 150-pixel drawable gives sx 2.
                sx = (float) MosaicUtil.selectedFrameWidth / this.width;
                sy = (float) MosaicUtil.selectedFrameHeight / this.height;

                // The photo layer instead stretches to fill the display on each axis
                // independently.
                if (MosaicUtil.operatePhotoOrFrame) {
                    sx = (float) MosaicUtil.defaultShowWidth / this.width;
                    sy = (float) MosaicUtil.defaultShowHeigth / this.height;
                }
                // Without a click, the selection's current fields plus the global angle and rect
                // are pushed as a MosaicPath and the angle is cleared. With a click, the newest
                // MosaicPath is popped and its centre, scale and angle are restored, which needs a
                // non-empty mosaicsPath.
                if (MosaicUtil.mosaicsMore) {
                    if (!MosaicUtil.mosaicsClick) {
                        MosaicPath mymosaicsPath = new MosaicPath();
                        mymosaicsPath.setMosaicAngle(MosaicUtil.mosaicAngle);
                        mymosaicsPath.setRect(MosaicUtil.mosaicsrect);
                        mymosaicsPath.setCenterX(centerX);
                        mymosaicsPath.setCenterY(centerY);
                        mymosaicsPath.setScaleX(scaleX);
                        mymosaicsPath.setScaleY(scaleY);
                        MosaicUtil.mosaicsPath.add(mymosaicsPath);
                        MosaicUtil.mosaicAngle = 0f;
                    } else {
                        cx = MosaicUtil.mosaicsPath.get(MosaicUtil.mosaicsPath.size() - 1).getCenterX();
                        cy = MosaicUtil.mosaicsPath.get(MosaicUtil.mosaicsPath.size() - 1).getCenterY();
                        sx = MosaicUtil.mosaicsPath.get(MosaicUtil.mosaicsPath.size() - 1).getScaleX();
                        sy = MosaicUtil.mosaicsPath.get(MosaicUtil.mosaicsPath.size() - 1).getScaleY();
                        MosaicUtil.mosaicAngle = MosaicUtil.mosaicsPath.get(MosaicUtil.mosaicsPath.size() - 1)
                                .getMosaicAngle();
                        MosaicUtil.mosaicsPath.remove(MosaicUtil.mosaicsPath.size() - 1);
                    }
                } else {
                    // With a single selection, loading always starts unrotated.
                    MosaicUtil.mosaicAngle = 0f;
                }
                firstLoad = false;
            } else {

                cx = this.centerX;
                cy = this.centerY;
                sx = this.scaleX;
                sy = this.scaleY;
                // A box lying wholly left of the margin gets its centre moved onto the margin; one
                // lying wholly right of the display gets its centre moved to the right edge.
                if (this.maxX < SCREEN_MARGIN) {
                    cx = SCREEN_MARGIN;
                } else if (this.minX > displayWidth - SCREEN_MARGIN) {
                    cx = displayWidth - SCREEN_MARGIN;
                }
                if (this.maxY > SCREEN_MARGIN) {
                    cy = SCREEN_MARGIN;
                } else if (this.minY > displayHeight - SCREEN_MARGIN) {
                    cy = displayHeight - SCREEN_MARGIN;
                }
            }
            // Always passes angle 0, because rotation is kept in MosaicUtil.mosaicAngle; if setPos
            // rejects the box, the previous geometry stays.
            setPos(cx, cy, sx, sy, 0.0f);
        }

        /**
         * Geometry and size remain, so setPos and the hit test keep working.
         */
        public void unload() {
            this.drawable = null;
        }

        /**
         * Uses the separate x and y scales and ignores the averaged scale.
         */
        public boolean setPos(PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                    newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(),
                    newImgPosAndScale.getAngle());
        }

        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            // The halves keep their fraction. For example, width 101 at scale 2 gives ws = 101.
            float ws = this.width / 2f * scaleX;
            float hs = this.height / 2f * scaleY;
            float newMinX = centerX - ws;
            float newMinY = centerY - hs;
            float newMaxX = centerX + ws;
            float newMaxY = centerY + hs;
            // The photo must cover the whole display; for example, at width 720 a newMinX of 10
            // leaves a gap on the left, so the move is rejected.
            if (MosaicUtil.operatePhotoOrFrame) {
                if (newMinX > 0 || newMaxX < this.displayWidth
                        || newMinY > 0 || newMaxY < this.displayHeight) {
                    return false;
                }
            }
            else {
                // The selection is rejected only when it lies wholly past one side, so partial
                // overlap with the screen is allowed.
                if (newMinX > this.displayWidth - SCREEN_MARGIN || newMaxX < SCREEN_MARGIN
                        || newMinY > this.displayHeight - SCREEN_MARGIN || newMaxY < SCREEN_MARGIN) {
                    return false;
                }
            }

            // Fields change together only after the checks pass, so the box always matches the
            // centre and scale.
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
            this.minX = newMinX;
            this.minY = newMinY;
            this.maxX = newMaxX;
            this.maxY = newMaxY;
            return true;

        }

        /**
         * Edges count as inside, and the angle is ignored.
         */
        public boolean containsPoint(float scrnX, float scrnY) {
            return (scrnX >= minX && scrnX <= maxX && scrnY >= minY && scrnY <= maxY);
        }

        public void drawBeijing(Canvas canvas) {
            canvas.save();
            // Forces a uniform scale by raising the smaller one to the larger, so 1.2 and 1.5 both
            // become 1.5; minX..maxY keep their values from the last setPos.
            if (scaleX > scaleY) {
                scaleY = scaleX;
            } else {
                scaleX = scaleY;
            }
            // Published for the mosaic methods, which map screen points to bitmap pixels with
            // these values.
            MosaicUtil.photoLeftOnScreen = minX;
            MosaicUtil.photoTOpOnScreen = minY;
            MosaicUtil.photoAfterOperationWidthScale = this.scaleX;
            MosaicUtil.photoAfterOperationHeightScale = this.scaleY;
            minXM = minX;
            minYM = minY;
            scaleXM = scaleX;
            scaleYM = scaleY;
            if (this.scaleX == 1f && this.scaleY == 1f) {
                canvas.drawBitmap(MosaicUtil.photoBitmap, this.minX, this.minY, null);
            } else {
                // Crops the visible part of the bitmap and stretches it over the display. For
                // example, minX -100, scale 2 and photoWidth 720 give source x 50 to 410.
                float w = (MosaicUtil.photoWidth / this.scaleX);
                float h = (MosaicUtil.photoHeight / this.scaleY);
                float x = minX * -1 / this.scaleX;
                float y = minY * -1 / this.scaleY;
                Rect src = new Rect((int) (x),
                        (int) (y),
                        (int) (x + w),
                        (int) (y + h));
                Rect dest = new Rect(0, 0, MosaicUtil.defaultShowWidth, MosaicUtil.defaultShowHeigth);

                canvas.drawBitmap(MosaicUtil.photoBitmap, src, dest, null);
            }
            canvas.restore();
        }

        public void drawMskBack(Canvas canvas) {
            // A real zero offset cannot be told apart from unset; in that case the copy saved in
            // MosaicUtil by drawBeijing is read.
            if (scaleXM == 0.0f)
                scaleXM = MosaicUtil.photoAfterOperationWidthScale;
            if (scaleYM == 0.0f)
                scaleYM = MosaicUtil.photoAfterOperationHeightScale;
            if (minXM == 0.0f)
                minXM = MosaicUtil.photoLeftOnScreen;
            if (minYM == 0.0f)
                minYM = MosaicUtil.photoTOpOnScreen;
            // Same cropping as drawBeijing, but the source is photoAfterOperationOnScreen.
            if (scaleXM == 1f && scaleYM == 1f) {
                canvas.drawBitmap(MosaicUtil.photoAfterOperationOnScreen, minXM, minYM, null);
            } else {
                float w = (MosaicUtil.photoWidth / scaleXM);
                float h = (MosaicUtil.photoHeight / scaleYM);
                float x = minXM * -1 / scaleXM;
                float y = minYM * -1 / scaleYM;
                Rect src = new Rect((int) (x),
                        (int) (y),
                        (int) (x + w),
                        (int) (y + h));
                Rect dest = new Rect(0, 0, MosaicUtil.defaultShowWidth, MosaicUtil.defaultShowHeigth);
                canvas.drawBitmap(MosaicUtil.photoAfterOperationOnScreen, src, dest, null);
            }
        }

        public void drawMsk(Canvas canvas, int photoid) {

            canvas.save();
            // Paints the background first, so the cells drawn later cover it only inside the clip.
            drawMskBack(canvas);
            Path mosaics = new Path();
            // Builds one clip path from every saved rect, each rotated about its own centre by its
            // saved angle, then adds the current selection.
            if (MosaicUtil.mosaicsPath != null && MosaicUtil.mosaicsPath.size() > 0)
                for (int i = 0; i < MosaicUtil.mosaicsPath.size(); i++) {
                    Rect rect = MosaicUtil.mosaicsPath.get(i).getRect();
                    // Overwritten on every pass; when the method ends it holds the current
                    // selection's rect.
                    MosaicUtil.mosaicsrect = rect;
                    // Integer division: left 10 and right 15 give a centre of 12, not 12.5.
                    float dx = (rect.right + rect.left) / 2, dy = (rect.bottom + rect.top) / 2;
                    canvas.translate(dx, dy);
                    canvas.rotate(MosaicUtil.mosaicsPath.get(i).getMosaicAngle());
                    canvas.translate(-dx, -dy);
                    canvas.restore();
                    canvas.save();

                    Path path = new Path();
                    path.addRect(new RectF(rect), Path.Direction.CCW);
                    // Moves the centre to the origin, rotates, then moves it back; at 90 degrees
                    // about (100,100), the corner (150,100) goes to (100,150).
                    Matrix mMatrix = new Matrix();
                    mMatrix.reset();
                    mMatrix.postTranslate(-dx, -dy);
                    mMatrix.postRotate(MosaicUtil.mosaicsPath.get(i).getMosaicAngle());
                    mMatrix.postTranslate(dx, dy);
                    path.transform(mMatrix);
                    mosaics.addPath(path);

                }
            // Clears the click flag once a frame has been drawn with it set.
            if (MosaicUtil.mosaicsClick) {

                MosaicUtil.mosaicsClick = false;
            }

            // The current selection comes from its unrotated box truncated to ints, and is turned
            // by the global mosaicAngle.
            Rect rect = new Rect((int) minX, (int) minY, (int) maxX, (int) maxY);
            MosaicUtil.mosaicsrect = rect;
            float dx = (maxX + minX) / 2, dy = (maxY + minY) / 2;
            Matrix mMatrix = new Matrix();
            canvas.translate(dx, dy);
            canvas.rotate(MosaicUtil.mosaicAngle);
            canvas.translate(-dx, -dy);

            Path path = new Path();
            path.addRect(new RectF(rect), Path.Direction.CCW);

            mMatrix.reset();
            mMatrix.postTranslate(-dx, -dy);
            mMatrix.postRotate(MosaicUtil.mosaicAngle);
            mMatrix.postTranslate(dx, dy);
            path.transform(mMatrix);

            mosaics.addPath(path);

            RectF bounds = new RectF();
            Path path2 = new Path();
            path2.addRect(new RectF(rect), Path.Direction.CCW);

            mMatrix.reset();
            mMatrix.postTranslate(-dx, -dy);
            mMatrix.postRotate(MosaicUtil.mosaicAngle);
            mMatrix.postTranslate(dx, dy);
            path2.transform(mMatrix);
            path2.computeBounds(bounds, false);

            // Undoes the canvas rotation, so the cells are drawn unrotated; the rotation lives
            // only in the path geometry.
            canvas.restore();

            canvas.clipPath(mosaics);
            final int cellsize = MosaicUtil.mosaicCellsize;
            // A cell size of 0 leaves only the background and the outline.
            if (cellsize != 0) {
                int my1w = MosaicUtil.photoAfterOperationOnScreen.getWidth();
                int my1h = MosaicUtil.photoAfterOperationOnScreen.getHeight();
                Point p = new Point(0, 0);
                Rect r = new Rect();
                Paint p1 = new Paint();

                // The loops run one cell past the end. For width 730 and cell 20, i goes up to 36
                // and the last cell, 720..740, is trimmed to 730. For width 720 that extra cell is
                // empty and skipped.
                for (int i = 0; i <= Math.round((my1w / cellsize)); i++) {
                    for (int j = 0; j <= Math.round((my1h / cellsize)); j++) {
                        p.x = i * cellsize;
                        p.y = j * cellsize;
                        r.top = p.y;
                        r.left = p.x;
                        r.right = p.x + cellsize;
                        r.bottom = p.y + cellsize;
                        if (r.right >= my1w) {
                            r.right = my1w;
                        }
                        if (r.bottom >= my1h) {
                            r.bottom = my1h;
                        }

                        if (!r.isEmpty()) {
                            // sample the cell colour from the matching point of the photo
                            p.x = (int) ((-1 * minXM + p.x) / scaleXM);
                            p.y = (int) ((-1 * minYM + p.y) / scaleYM);


                            p1.setColor(MosaicUtil.photoAfterOperationOnScreen.getPixel(p.x, p.y));
                            canvas.drawRect(r, p1);
                        }
                    }
                }
            }
            // Rotates by the global angle so that the red outline, drawn from the unrotated rect,
            // lines up with the rotated clip.
            canvas.save();

            canvas.translate(dx, dy);
            canvas.rotate(MosaicUtil.mosaicAngle);
            canvas.translate(-dx, -dy);
            if (MosaicUtil.photoNotInPreview) {
                canvas.drawRect(rect, paint);

            }

        }

        /**
         * Draws the bitmap unscaled at the origin and converts each rect from screen to bitmap
         * pixels with (v - minXM) / scaleXM; for example, left 300 with minXM -100 and scale 2
         * becomes 200.
         */
        public void drawMskFile(Canvas canvas, int photoid) {
            canvas.save();
            canvas.drawBitmap(MosaicUtil.photoAfterOperationOnScreen, 0, 0, null);
            Path mosaics = new Path();
            if (MosaicUtil.mosaicsPath != null && MosaicUtil.mosaicsPath.size() > 0)
                for (int i = 0; i < MosaicUtil.mosaicsPath.size(); i++) {
                    Rect rect = MosaicUtil.mosaicsPath.get(i).getRect();
                    Rect rectT = new Rect(rect);
                    // Writes the converted values into the Rect that getRect returned.
                    rect.left = (int) ((-1 * minXM + rectT.left) / scaleXM);
                    rect.right = (int) ((-1 * minXM + rectT.right) / scaleXM);
                    rect.top = (int) ((-1 * minYM + rectT.top) / scaleYM);
                    rect.bottom = (int) ((-1 * minYM + rectT.bottom) / scaleYM);
                    MosaicUtil.mosaicsrect = rect;

                    float dx = (rect.right + rect.left) / 2, dy = (rect.bottom + rect.top) / 2;

                    canvas.translate(dx, dy);
                    canvas.rotate(MosaicUtil.mosaicsPath.get(i).getMosaicAngle());
                    canvas.translate(-dx, -dy);
                    canvas.restore();
                    canvas.save();

                    Path path = new Path();
                    path.addRect(new RectF(rect), Path.Direction.CCW);
                    Matrix mMatrix = new Matrix();
                    mMatrix.reset();
                    mMatrix.postTranslate(-dx, -dy);
                    mMatrix.postRotate(MosaicUtil.mosaicsPath.get(i).getMosaicAngle());
                    mMatrix.postTranslate(dx, dy);
                    path.transform(mMatrix);
                    mosaics.addPath(path);

                }
            if (MosaicUtil.mosaicsClick) {

                MosaicUtil.mosaicsClick = false;
            }

            Rect rect = new Rect((int) minX, (int) minY, (int) maxX, (int) maxY);
            Rect rectT = new Rect(rect);
            // Floor here versus truncation in the loop: -2.5 floors to -3 but casts to -2.
            rect.left = (int) Math.floor((-1 * minXM + rectT.left) / scaleXM);
            rect.right = (int) Math.floor((-1 * minXM + rectT.right) / scaleXM);
            rect.top = (int) Math.floor((-1 * minYM + rectT.top) / scaleYM);
            rect.bottom = (int) Math.floor((-1 * minYM + rectT.bottom) / scaleYM);
            MosaicUtil.mosaicsrect = rect;

            // Float division here, unlike the loop above.
            float dx = (rect.right + rect.left) / 2f, dy = (rect.bottom + rect.top) / 2f;
            Matrix mMatrix = new Matrix();
            canvas.translate(dx, dy);
            canvas.rotate(MosaicUtil.mosaicAngle);
            canvas.translate(-dx, -dy);

            Path path = new Path();
            path.addRect(new RectF(rect), Path.Direction.CCW);

            mMatrix.reset();
            mMatrix.postTranslate(-dx, -dy);
            mMatrix.postRotate(MosaicUtil.mosaicAngle);
            mMatrix.postTranslate(dx, dy);
            path.transform(mMatrix);

            mosaics.addPath(path);

            RectF bounds = new RectF();
            Path path2 = new Path();
            path2.addRect(new RectF(rect), Path.Direction.CCW);

            mMatrix.reset();
            mMatrix.postTranslate(-dx, -dy);
            mMatrix.postRotate(MosaicUtil.mosaicAngle);
            mMatrix.postTranslate(dx, dy);
            path2.transform(mMatrix);
            path2.computeBounds(bounds, false);

            canvas.restore();

            canvas.clipPath(mosaics);

            int cellsize = MosaicUtil.mosaicCellsize;

            // Converts the cell size to bitmap pixels: 20 at scale 2 gives 10, and 20 at scale 3
            // gives 6.67, which rounds to 7. A large enough scale rounds it to 0, which skips the
            // cells.
            cellsize = Math.round(cellsize / scaleXM);
            if (cellsize != 0) {
                int my1w = MosaicUtil.photoAfterOperationOnScreen.getWidth();
                int my1h = MosaicUtil.photoAfterOperationOnScreen.getHeight();
                Point p = new Point(0, 0);
                Rect r = new Rect();
                Paint p1 = new Paint();

                for (int i = 0; i <= Math.round((my1w / cellsize)); i++) {
                    for (int j = 0; j <= Math.round((my1h / cellsize)); j++) {
                        p.x = i * cellsize;
                        p.y = j * cellsize;
                        r.top = p.y;
                        r.left = p.x;
                        r.right = p.x + cellsize;
                        r.bottom = p.y + cellsize;
                        if (r.right >= my1w) {
                            r.right = my1w;
                        }
                        if (r.bottom >= my1h) {
                            r.bottom = my1h;
                        }

                        if (!r.isEmpty()) {


                            // Cells are already in bitmap coordinates, so each samples the pixel
                            // at its own corner with no mapping.
                            p1.setColor(MosaicUtil.photoAfterOperationOnScreen.getPixel(p.x, p.y));
                            canvas.drawRect(r, p1);
                        }

                    }
                }
            }
        }

        /**
         * Same as drawMskFile, except that each saved rect is converted in a new Rect copied from
         * getRect's result instead of the returned Rect itself.
         */
        public void drawMskFileEmail(Canvas canvas, int photoid) {
            canvas.save();
            canvas.drawBitmap(MosaicUtil.photoAfterOperationOnScreen, 0, 0, null);
            Path mosaics = new Path();
            if (MosaicUtil.mosaicsPath != null && MosaicUtil.mosaicsPath.size() > 0)
                for (int i = 0; i < MosaicUtil.mosaicsPath.size(); i++) {
                    Rect rect = new Rect(MosaicUtil.mosaicsPath.get(i).getRect());
                    Rect rectT = new Rect(rect);
                    rect.left = (int) ((-1 * minXM + rectT.left) / scaleXM);
                    rect.right = (int) ((-1 * minXM + rectT.right) / scaleXM);
                    rect.top = (int) ((-1 * minYM + rectT.top) / scaleYM);
                    rect.bottom = (int) ((-1 * minYM + rectT.bottom) / scaleYM);
                    MosaicUtil.mosaicsrect = rect;

                    float dx = (rect.right + rect.left) / 2, dy = (rect.bottom + rect.top) / 2;

                    canvas.translate(dx, dy);
                    canvas.rotate(MosaicUtil.mosaicsPath.get(i).getMosaicAngle());
                    canvas.translate(-dx, -dy);
                    canvas.restore();
                    canvas.save();

                    Path path = new Path();
                    path.addRect(new RectF(rect), Path.Direction.CCW);
                    Matrix mMatrix = new Matrix();
                    mMatrix.reset();
                    mMatrix.postTranslate(-dx, -dy);
                    mMatrix.postRotate(MosaicUtil.mosaicsPath.get(i).getMosaicAngle());
                    mMatrix.postTranslate(dx, dy);
                    path.transform(mMatrix);
                    mosaics.addPath(path);

                }
            if (MosaicUtil.mosaicsClick) {

                MosaicUtil.mosaicsClick = false;
            }

            Rect rect = new Rect((int) minX, (int) minY, (int) maxX, (int) maxY);
            Rect rectT = new Rect(rect);
            rect.left = (int) Math.floor((-1 * minXM + rectT.left) / scaleXM);
            rect.right = (int) Math.floor((-1 * minXM + rectT.right) / scaleXM);
            rect.top = (int) Math.floor((-1 * minYM + rectT.top) / scaleYM);
            rect.bottom = (int) Math.floor((-1 * minYM + rectT.bottom) / scaleYM);
            MosaicUtil.mosaicsrect = rect;

            float dx = (rect.right + rect.left) / 2f, dy = (rect.bottom + rect.top) / 2f;
            Matrix mMatrix = new Matrix();
            canvas.translate(dx, dy);
            canvas.rotate(MosaicUtil.mosaicAngle);
            canvas.translate(-dx, -dy);

            Path path = new Path();
            path.addRect(new RectF(rect), Path.Direction.CCW);

            mMatrix.reset();
            mMatrix.postTranslate(-dx, -dy);
            mMatrix.postRotate(MosaicUtil.mosaicAngle);
            mMatrix.postTranslate(dx, dy);
            path.transform(mMatrix);

            mosaics.addPath(path);

            RectF bounds = new RectF();
            Path path2 = new Path();
            path2.addRect(new RectF(rect), Path.Direction.CCW);

            mMatrix.reset();
            mMatrix.postTranslate(-dx, -dy);
            mMatrix.postRotate(MosaicUtil.mosaicAngle);
            mMatrix.postTranslate(dx, dy);
            path2.transform(mMatrix);
            path2.computeBounds(bounds, false);

            canvas.restore();

            canvas.clipPath(mosaics);

            int cellsize = MosaicUtil.mosaicCellsize;


            cellsize = Math.round(cellsize / scaleXM);
            if (cellsize != 0) {
                int my1w = MosaicUtil.photoAfterOperationOnScreen.getWidth();
                int my1h = MosaicUtil.photoAfterOperationOnScreen.getHeight();
                Point p = new Point(0, 0);
                Rect r = new Rect();
                Paint p1 = new Paint();

                for (int i = 0; i <= Math.round((my1w / cellsize)); i++) {
                    for (int j = 0; j <= Math.round((my1h / cellsize)); j++) {
                        p.x = i * cellsize;
                        p.y = j * cellsize;
                        r.top = p.y;
                        r.left = p.x;
                        r.right = p.x + cellsize;
                        r.bottom = p.y + cellsize;
                        if (r.right >= my1w) {
                            r.right = my1w;
                        }
                        if (r.bottom >= my1h) {
                            r.bottom = my1h;
                        }

                        if (!r.isEmpty()) {


                            p1.setColor(MosaicUtil.photoAfterOperationOnScreen.getPixel(p.x, p.y));
                            canvas.drawRect(r, p1);
                        }

                    }
                }
            }
        }

        /**
         * The outer isDraw flag stops nested draws and also blocks touch handling while drawing
         * runs.
         */
        public void draw(Canvas canvas, int photoid) {
            if (!isDraw) {
                isDraw = true;
                if (MosaicUtil.operatePhotoOrFrame) {
                    drawBeijing(canvas);
                } else {
                    drawMsk(canvas, photoid);
                }
                isDraw = false;
            }


        }

        /**
         * Null before load and after unload.
         */
        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }

}
