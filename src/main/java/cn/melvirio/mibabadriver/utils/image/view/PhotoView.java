/*
 * A zoomable image view for a pager. The drawn matrix is the fit-and-centre base matrix followed
 * by the user's supplementary matrix, and setImageDrawable and size changes rebuild the base and
 * clear the user part. Pinch and double-tap scale the user matrix and drags translate it; after
 * each change checkAndApply pulls the image back so it stays centred or edge to edge. Touch is
 * claimed from the parent on down and handed back during a drag once the image is not zoomed in or
 * sits at a side edge.
 */
package cn.melvirio.mibabadriver.utils.image.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例居中放满，双指缩放(1~3 倍)，双击在 1 倍和 2 倍之间切换，
 * 放大后可拖动；拖到左右边缘时把触摸交还给外层 ViewPager 翻页。
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	/** 居中放满的基础矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放和拖动 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// The resulting user scale is clamped: at 2.5 with a factor of 1.5 the target 3.75
				// becomes 3, so the applied delta is 1.2.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float delta = target / scale;
				// Scaling around the focus keeps the point between the fingers fixed on screen.
				suppMatrix.postScale(delta, delta, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Returning false while pinching keeps the movement of the two-finger focus from
				// also panning the image.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
				// 未放大，或已拖到左/右边缘还在往外拖：让 ViewPager 接管去翻页
				RectF rect = getDisplayRect();
				// The 0.5 px tolerance absorbs float rounding left after checkAndApply clamps an
				// edge; a negative distanceX means the finger is moving right.
				boolean atLeft = rect.left >= -0.5f && distanceX < 0;
				boolean atRight = rect.right <= getWidth() + 0.5f && distanceX > 0;
				if (getScale() <= MIN_SCALE || atLeft || atRight) {
					disallowParentIntercept(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// From 2.5x a double tap goes back to 1x, not further up.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先拿住事件，拖动时再决定是否交还给父控件
			disallowParentIntercept(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event is consumed once a drawable is set, so the rest of the gesture keeps
		// arriving here.
		return true;
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/** 图片按比例缩放到视图内并居中，清掉用户的缩放 */
	private void updateBaseMatrix() {
		// ImageView 的构造方法里也可能调到 setImageDrawable，此时字段还没初始化
		if (baseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		// Without a drawable, a laid-out view or a positive intrinsic size the base stays
		// identity. Example: a 2000x1000 image in a 1080x1920 view scales by min(0.54, 1.92) =
		// 0.54 to 1080x540 and shifts down by (1920 - 540) / 2 = 690.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			float scale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
		}
		applyMatrix();
	}

	/**
	 * This is only the user scale relative to the fitted size, so 1 means exactly fitted; no
	 * rotation or skew is ever applied, so MSCALE_X is the uniform factor.
	 */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			displayRect.setEmpty();
		} else {
			// Maps the drawable's own bounds through the full draw matrix to get its on-screen
			// rectangle; the shared rect is returned and overwritten by the next call.
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(displayRect);
		}
		return displayRect;
	}

	/** 不让图片拖出视图：比视图小的方向居中，比视图大的方向不留空边 */
	private void checkAndApply() {
		// Applied first so getDisplayRect sees the latest change.
		applyMatrix();
		RectF rect = getDisplayRect();
		float dx = 0, dy = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (rect.width() <= viewWidth) {
			// Example: an 800 px wide image at left 100 in a 1080 px view moves by (1080 - 800) /
			// 2 - 100 = 40.
			dx = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the user matrix after the base, so focus points and drag distances
		// are in view coordinates.
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private void postOnAnimationCompat(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			// Otherwise reposts after a fixed 16 ms, about one frame at 60 fps.
			postDelayed(runnable, 16);
		}
	}

	/** 双击缩放的动画，每帧按插值后的目标倍数缩放 */
	private class AnimatedZoom implements Runnable {
		private final float fromScale, toScale, focalX, focalY;
		private final long startTime = System.currentTimeMillis();
		private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

		AnimatedZoom(float fromScale, float toScale, float focalX, float focalY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focalX = focalX;
			this.focalY = focalY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
			float target = fromScale + (toScale - fromScale) * interpolator.getInterpolation(t);
			// Dividing by the current scale makes each frame's delta land on the interpolated
			// target, so the zoom ends at toScale whatever the number of frames.
			float delta = target / getScale();
			suppMatrix.postScale(delta, delta, focalX, focalY);
			checkAndApply();
			// At t = 1 the last frame is applied and nothing is reposted.
			if (t < 1f) {
				postOnAnimationCompat(this);
			}
		}
	}
}
