/*
 * Reports to the owning SlideInAnimator when one holder's slide-in ends, so the add can be
 * recorded as finished.
 */
package app.template.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

// checkstyle:off: HiddenField
public class AddAnimatorListener extends AnimatorListenerAdapter {

	public final SlideInAnimator animator;
	public final RecyclerView.ViewHolder holder;

	public AddAnimatorListener( final SlideInAnimator animator, final RecyclerView.ViewHolder holder ) {
		super();
		this.animator = animator;
		this.holder = holder;
	}

	@Override
	public void onAnimationEnd( Animator animation ) {
		// The holder passed in at construction is the one whose add is reported.
		animator.dispatchAddFinished( holder );
	}
}
