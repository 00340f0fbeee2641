/*
 * Re-exports the four card-flip animator resource ids as constants, one in and one out animator
 * for each direction.
 */
package platform.core.common;

import com.dortevik.firstunited.R;

/**
 * The animators of the login card flip.
 */
public final class AnimatorResources {

    public static final int horizontal_flip_left_in = R.animator.horizontal_flip_left_in;
    public static final int horizontal_flip_left_out = R.animator.horizontal_flip_left_out;
    public static final int horizontal_flip_right_in = R.animator.horizontal_flip_right_in;
    public static final int horizontal_flip_right_out = R.animator.horizontal_flip_right_out;

    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private AnimatorResources() {
    }
}
