/*
 * Draws the current drawable as a circle by painting a clamped BitmapShader with drawCircle,
 * instead of letting ImageView draw it. The shader is rebuilt only when getDrawable returns a
 * different object. The centre-crop matrix is recomputed on every draw from the size inside the
 * padding.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop 铺满视图内最大的圆，圆外透明。
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/** 上次画时的 drawable，换了图片才重新生成 shader */
	private Drawable shaderDrawable;
	private Bitmap bitmap;
	private BitmapShader shader;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// This is an identity comparison: setting the same Drawable instance again keeps the old
		// bitmap and shader.
		if (drawable != shaderDrawable) {
			shaderDrawable = drawable;
			bitmap = toBitmap(drawable);
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width, height) / 2f;
		// No space left after padding draws nothing.
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// centerCrop：较短的一边正好等于直径
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// The drawable's own bitmap is used directly, with no copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 颜色等没有固有尺寸的 drawable 按视图大小画
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return result;
	}
}
