// Stand-in for Fotoapparat 2.7 CameraView: a plain container where the preview would show.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;

public class CameraView extends FrameLayout {
	private ScaleType scaleType = ScaleType.CenterCrop;
	private Resolution previewResolution;
	private TextureView textureView;

	public CameraView(Context context) {
		super(context);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		requestLayout();
	}

	public void setPreviewResolution(Resolution previewResolution) {
		this.previewResolution = previewResolution;
		requestLayout();
	}

	/** The surface a camera draws its preview on; the texture view is added on first use. */
	public Preview getPreview() {
		if (textureView == null) {
			textureView = new TextureView(getContext());
			addView(textureView);
		}
		return new Preview.Texture(textureView.getSurfaceTexture());
	}

	/** Sizes the preview to the view by the scale type: filled and cropped, or whole inside. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (textureView == null || previewResolution == null) {
			return;
		}
		int width = right - left;
		int height = bottom - top;
		float scaleX = (float) width / previewResolution.width;
		float scaleY = (float) height / previewResolution.height;
		float scale = scaleType == ScaleType.CenterCrop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		int previewWidth = Math.round(previewResolution.width * scale);
		int previewHeight = Math.round(previewResolution.height * scale);
		textureView.layout((width - previewWidth) / 2, (height - previewHeight) / 2,
				(width + previewWidth) / 2, (height + previewHeight) / 2);
	}
}
