/*
 * Replaces the default add animation with a slide up from one display height below, easing out
 * over 1.5 seconds with a decelerate factor of 3. Remove, move and change animations stay as
 * DefaultItemAnimator runs them, and holders are reused when a row changes.
 */
package app.template.list;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogHelper;
import androidx.recyclerview.widget.DefaultItemAnimator;

// checkstyle:off: HiddenField
public class SlideInAnimator extends DefaultItemAnimator {

	@Override
	public boolean animateAdd( RecyclerView.ViewHolder holder ) {
		WindowManager wm = (WindowManager) holder.itemView.getContext().getSystemService( Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = DialogHelper.getDisplaySize(display);

		// Starts each new row as far below its place as the display is tall, so it slides in from
		// off-screen.
		holder.itemView.setTranslationY( size.y );
		holder.itemView.animate()
				.translationY( 0 )
				.setInterpolator( new DecelerateInterpolator(3.f ))
				.setDuration( 1500L )
				.setListener( new AddAnimatorListener( this, holder )).start();
		// The slide has already started here, so nothing is queued for runPendingAnimations.
		return false;
	}

	@Override
	public boolean canReuseUpdatedViewHolder( RecyclerView.ViewHolder holder ) {
		return true;
	}
}
