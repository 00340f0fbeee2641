/*
 * Chains a fade-out onto an image view once the animation this listener watches ends. The view
 * stays opaque for 1200 ms, fades over 1400 ms, and is then hidden and removed from the activity's
 * root layout. When the fade starts, a task posted 1600 ms later acts on the camera mode switch.
 */
package app.camera.animation;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dortevik.app.alvetec.activity.AlvetecCameraActivity;

public class ViewFadeListener implements Animation.AnimationListener{

	public final AlvetecCameraActivity activity;
	
	public ViewFadeListener(AlvetecCameraActivity context, ImageView imageView) {
		activity = context;
		this.imageView = imageView;
	}
	
	public final ImageView imageView;
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
		AlphaAnimation fadeScreen = new AlphaAnimation(1,0);
		fadeScreen.setDuration((long) 1400);
		fadeScreen.setStartOffset((long) 1200);
		fadeScreen.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() {
						if(!activity.cameraModeSwitch.isChecked())
						{
							// Focus goes to the preview's center; for example, a 1080×1920 preview
							// gives Point(540, 960).
							Point p = new Point(activity.cameraPreview.getWidth() / 2, activity.cameraPreview.getHeight() / 2);
							activity.showFocusView(p, false);
						}
					  else
					  {
						  activity.overlay.setCameraMode(0);
					  }
					}
				},
				1600);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				imageView.setVisibility(View.GONE);
				Handler handler = new Handler();
				final ImageView iv = imageView;
				// The removal is posted 10 ms later instead of being done inside this animation
				// callback, and the view is already GONE in the meantime.
				handler.postDelayed(new Runnable() { 
					public void run() {
						activity.rootLayout.removeView(iv);
					}
				},10);
			}
		});
		imageView.startAnimation(fadeScreen);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	
	
}
