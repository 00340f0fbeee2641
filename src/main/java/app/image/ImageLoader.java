/*
 * Resolves image keys through a shared resolver and puts the resulting drawables on views. Each
 * entry point reads the key's image kind. Local kinds (resource, SVG, tinted SVG) become drawables
 * at once on the caller's thread. Web resources are loaded by Glide with a spinner placeholder and
 * delivered later, either straight into a view or through a WeakDrawableTarget. State lists add
 * local drawables at once, fetch web ones on an io thread, and deliver the finished list on the
 * main thread. The int overloads turn a string resource ID into the key, and several public
 * methods only forward to loadImage, loadInto or loadBackground.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import app.core.idling.options.ImageRequestOptions;
import app.idling.AppContext;
import app.resources.MarketingManager;
import app.resources.ImageSource;
import app.resources.ResourceResolver;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.crash.CrashReporter;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * ImageLoader takes care of loading images based on resources and Glide
 */

@SuppressWarnings("WeakerAccess")
public class ImageLoader {

    /**
     * Resolver captured once at construction; every kind, drawable and URI lookup in this class
     * goes through it or its resources member.
     */
    private final ResourceResolver imageSource;
    public final Context context;
    /** The same context as {@link #context} (image keys are read from its string resources). */
    public final android.content.res.Resources resources;

    /**
     * Throws NullPointerException when the app context singleton does not exist yet, before any
     * field is set, so instances can only be made after it is initialised.
     */
    public ImageLoader() {
        imageSource = ResourceResolver.instance;
        if (AppContext.getInstance() == null) {
            throw new NullPointerException();
        }
        context = AppContext.context;
        resources = context.getResources();
    }

    /** Glide's request manager for the context (the same as {@code Glide.with(context)}). */
    public static com.bumptech.glide.RequestManager with(final Context context) {
        return Glide.with(context);
    }

    /**
     * Sets the key's image on the view. Local kinds are set synchronously; RESOURCE and TINTED_SVG
     * pass true to the resolver and SVG passes false. A kind without a case here, such as
     * STATE_LIST, leaves the view unchanged.
     */
    public void loadImage(final ImageView view, final String key) {
        switch (imageSource.resources.getImageKind(key)) {
            case RESOURCE:
                view.setImageDrawable(imageSource.getContentImageDrawable(key, true));
                break;
            case SVG:
                view.setImageDrawable(imageSource.getContentImageDrawable(key, false));
                break;
            case TINTED_SVG:
                view.setImageDrawable(imageSource.getContentImageDrawable(key, true));
                break;
            case WEB_RESOURCE:
                // The URI goes straight to Glide, which shows the spinner from createSpinner until
                // the load ends and then puts the result on the ImageView.
                final Uri uri = imageSource.getContentImageUri(key, true);

                Glide.with(context)
                        .applyDefaultRequestOptions(createSpinner())
                        .load(uri)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the key's kind is read afresh; if it is no longer a
                                // web resource the whole lookup is posted again, otherwise no new
                                // request is started. The no-argument Handler needs a Looper on
                                // the thread running this callback.
                                if (imageSource.resources.getImageKind(key) != MarketingManager.ImageKind.WEB_RESOURCE) {
                                    new Handler().post(() -> {
                                        loadImage(view, key);
                                    });
                                    // Returning true tells Glide the failure is handled, so it
                                    // does not run its own failure handling on the view while the
                                    // reposted lookup takes over.
                                    return true;
                                }
                                // Still a web resource: Glide's normal failure handling runs and
                                // no retry is made.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                             Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide set the loaded drawable on the view
                                // as usual.
                                return false;
                            }
                        })
                        .into(view);
                break;
        }
    }

    /**
     * Load an image asynchronously.
     *
     * @param view   the view the drawable is loaded for
     * @param target receives the drawable together with the view
     * @param key    the resource key of the image
     */
    public <T extends View> void loadInto(final T view,
                                          final DrawableTarget<T> target, final String key) {
        // Starts as null so a STATE_LIST key hands null to the target; kinds outside the listed
        // cases return without calling the target at all.
        Drawable drawable = null;
        switch (imageSource.resources.getImageKind(key)) {
            case RESOURCE:
                drawable = imageSource.getContentImageDrawable(key, true);
                break;
            case SVG:
                drawable = imageSource.getContentImageDrawable(key, false);
                break;
            case TINTED_SVG:
                drawable = imageSource.getContentImageDrawable(key, true);
                break;
            case WEB_RESOURCE:
                final Uri uri = imageSource.getContentImageUri(key, true);
                // Web images reach the target later through WeakDrawableTarget: the loaded
                // drawable on success, null on failure.
                Glide.with(context)
                        .applyDefaultRequestOptions(createSpinner())
                        .load(uri)
                        .into(new WeakDrawableTarget<>(view, target));
                // Returning here keeps the target from also being called synchronously with null.
                return;
            case STATE_LIST:
                break;
            default:
                return;
        }

        // Reached only for the local kinds and STATE_LIST, on the caller's thread.
        target.setDrawable(drawable, view);
    }

    public <T extends View> void loadInto(final T view,
                                          final DrawableTarget<T> target, final int resourceID) {
        // context.getString throws Resources.NotFoundException for an ID that does not exist,
        // before any loading starts.
        loadInto(view, target, context.getString(resourceID));
    }


    /**
     * Create a state list drawable from the drawables with the given keys
     *
     * @param view         the view the drawable is loaded for
     * @param target       receives the drawable together with the view
     * @param stateArray   an array of arrays with state attributes (e.g. {android.R.attr.state_pressed}
     * @param drawableKeys the keys to create a state list with, one for each state configuration
     */
    public <T extends View> void loadStateList(final T view,
                                               final DrawableTarget<T> target, final int[][] stateArray, final List<String> drawableKeys) {

        // stateArray[i] pairs with drawableKeys.get(i); for example, two state arrays with three
        // keys throw here before anything is resolved.
        if (stateArray.length != drawableKeys.size()) {
            throw new IllegalArgumentException("The number of state configurations should match the number of drawable keys. "
                    + stateArray.length + " configurations were provided with " + drawableKeys.size() + " keys");
        }

        // One StateListDrawable collects all entries. lazyStates keeps each web key with its state
        // set for the background step. localStates records every drawable added, so null lookups
        // can be detected later.
        StateListDrawable stateListDrawable = new StateListDrawable();
        List<Pair<String, int[]>> lazyStates = new ArrayList<>();
        List<Drawable> localStates = new ArrayList<>();
        for (int i = 0; i < drawableKeys.size(); i++) {
            final Drawable itemDrawable;
            // Local kinds are added to the state list at once and web kinds are deferred.
            // STATE_LIST and other kinds are skipped, so their state sets get no entry. A
            // StateListDrawable picks the first entry whose state set matches, and web entries are
            // appended after all local ones. A web entry is therefore never chosen when an earlier
            // local entry also matches its states.
            switch (imageSource.getResourceType(drawableKeys.get(i))) {
                case RESOURCE:
                    itemDrawable = imageSource.getContentImageDrawable(drawableKeys.get(i), true);
                    stateListDrawable.addState(stateArray[i], itemDrawable);
                    localStates.add(itemDrawable);
                    break;
                case SVG:
                    itemDrawable = imageSource.getContentImageDrawable(drawableKeys.get(i), false);
                    stateListDrawable.addState(stateArray[i], itemDrawable);
                    localStates.add(itemDrawable);
                    break;
                case TINTED_SVG:
                    itemDrawable = imageSource.getContentImageDrawable(drawableKeys.get(i), true);
                    stateListDrawable.addState(stateArray[i], itemDrawable);
                    localStates.add(itemDrawable);
                    break;
                case WEB_RESOURCE:
                    lazyStates.add(new Pair<>(drawableKeys.get(i), stateArray[i]));
                    break;
                case STATE_LIST:
                default:
                    break;
            }
        }

        // With no web keys the target is called synchronously: with the state list when at least
        // one local entry was recorded, otherwise with null (for example, when every key is
        // STATE_LIST).
        if (lazyStates.isEmpty()) {
            target.setDrawable(localStates.isEmpty() ? null : stateListDrawable, view);
        } else {
            // Wraps the view and the target so the main-thread step below can deliver through
            // deliver or callback.
            WeakDrawableTarget<T> weakDrawableTarget = new WeakDrawableTarget<>(view, target);

            // Maps each deferred pair to its key; for example, [(a, {pressed}), (b, {})] gives [a,
            // b]. Observable.from emits immediately, so the blocking value() below returns on the
            // calling thread without waiting on any scheduler.
            Single drawableKeyIS = Observable.from(lazyStates)
                    .map(KeySelector.INSTANCE)
                    .toList()
                    .toSingle();
            List<String> webKeys = (List<String>) drawableKeyIS.toBlocking().value();
            // Web images are fetched in the background before they are added to the state list
            Observable.fromCallable((Callable<Drawable>) () -> {
                ArrayList<Pair<String, ImageSource>> webImages = new ArrayList<>();
                for (String key : webKeys) {
                    if (imageSource.resources.getImageKind(key) == MarketingManager.ImageKind.WEB_RESOURCE) {
                        Uri uri = imageSource.resources.getImageUri(key);
                        // The request format is chosen from the file name in the URI's last path
                        // segment.
                        ImageRequestOptions format = ImageRequestOptions.fromFileName(uri.getLastPathSegment());
                        webImages.add(Pair.create(key, new ImageSource(uri, format)));
                    }
                }
                Pair[] pairs = webImages.toArray(new Pair[webImages.size()]);
                // A failed or interrupted fetch is reported and not rethrown, so the loop below
                // still runs and adds whatever drawables the resolver can give.
                try {
                    imageSource.resources.fetchImages(pairs);
                } catch (ExecutionException | InterruptedException e) {
                    CrashReporter.report(e, Collections.singletonMap("Exception fetchContentImagesWithKeys ",
                            ResourceResolver.class.getCanonicalName()));
                }

                for (Pair<String, int[]> state : lazyStates) {
                    String key = state.first;
                    if (key != null) {
                        final Drawable itemDrawable = imageSource.getContentImageDrawable(key, true);
                        // A null drawable is skipped, so a web key that could not be loaded leaves
                        // no entry for its state set.
                        if (itemDrawable != null) {
                            stateListDrawable.addState(state.second, itemDrawable);
                            localStates.add(itemDrawable);
                        }
                    }
                }

                // The same instance built above, now holding the web entries as well.
                return stateListDrawable;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(drawable -> {
                        // Only local entries can add nulls to localStates, because web entries are
                        // checked first. For example, three local keys with one resolving to null
                        // shrink the list from 3 to 2, so the target receives null instead of the
                        // state list.
                        int expectedLength = localStates.size();
                        localStates.removeAll(Collections.singleton(null));
                        if (expectedLength == localStates.size()) {
                            weakDrawableTarget.deliver(drawable);
                        } else {
                            // The view is read through the weak reference; if it has been
                            // collected, nothing is delivered.
                            T v = weakDrawableTarget.viewRef.get();
                            if (v != null) {
                                weakDrawableTarget.callback.setDrawable(null, v);
                            }
                        }
                    });
        }
    }

    // Request options with a progress spinner as placeholder
    public final RequestOptions createSpinner() {
        // Each call builds a new, already started CircularProgressDrawable, so every request gets
        // its own spinner. Stroke width 5 and centre radius 50 are in pixels.
        RequestOptions options = new RequestOptions();
        CircularProgressDrawable spinner = new CircularProgressDrawable(context);
        spinner.setStrokeWidth(5.0F);
        spinner.invalidateSelf();
        spinner.setCenterRadius(50.0F);
        spinner.invalidateSelf();
        spinner.start();
        return options.placeholder(spinner);
    }

    public void loadImage(final ImageView view, final int defaultDrawableId) {
        loadImage(view, context.getString(defaultDrawableId));
    }

    /**
     * Same kind dispatch as loadInto, but the result becomes the view's background. Local kinds
     * set their drawable as it comes back, even null. The fallback is used only for STATE_LIST and
     * for failed web loads. STATE_LIST without a fallback clears the background, and kinds outside
     * the listed cases leave it untouched.
     */
    public void loadBackground(final View view, final int resId, final Drawable fallback) {
        final Drawable initialDrawable;
        String uri = context.getString(resId);
        switch (imageSource.getResourceType(uri)) {
            case RESOURCE:
                initialDrawable = imageSource.getContentImageDrawable(uri, true);
                break;
            case SVG:
                initialDrawable = imageSource.getContentImageDrawable(uri, false);
                break;
            case WEB_RESOURCE:
                final Uri imageUri = imageSource.getContentImageUri(uri, true);
                Glide.with(context)
                        .applyDefaultRequestOptions(createSpinner())
                        .load(imageUri)
                        .into(new CustomViewTarget<View, Drawable>(view) {
                            @Override
                            public void onResourceReady(Drawable resource,
                                          Transition<? super Drawable> transition) {
                                view.setBackground(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // On failure the key's kind is re-read; the whole call is posted
                                // again only when it is no longer a web resource, otherwise the
                                // fallback is used when one is given.
                                if (imageSource.resources.getImageKind(uri) != MarketingManager.ImageKind.WEB_RESOURCE) {
                                    // The repost runs the whole dispatch again under the key's
                                    // current type. For example, a key that has become a local
                                    // RESOURCE gets its drawable set synchronously on that pass.
                                    new Handler().post(() -> {
                                        loadBackground(view, resId, fallback);
                                    });
                                } else if (fallback != null) {
                                    view.setBackground(fallback);
                                }
                            }

                            // Nothing is done when Glide clears the request, so the last
                            // background stays on the view.
                            @Override
                            public void onResourceCleared(Drawable placeholder) {
                            }

                        });
                return;
            case TINTED_SVG:
                initialDrawable = imageSource.getContentImageDrawable(uri, true);
                break;
            case STATE_LIST:
                if (fallback != null) {
                    view.setBackground(fallback);
                    return;
                }
                initialDrawable = null;
                break;
            default:
                return;
        }

        view.setBackground(initialDrawable);
    }

    /** Receives a view's size once it is laid out. */
    public interface SizeTarget {
        void onSize(int width, int height);
    }

    /**
     * styleBackground and load forward to loadBackground with the same arguments.
     */
    public void styleBackground(final View view, final int resId, final Drawable fallback) {
        loadBackground(view, resId, fallback);
    }

    public void load(final View view, final int resId, final Drawable fallback) {
        loadBackground(view, resId, fallback);
    }

    /**
     * loadImageFile and styleImage forward to the string and int loadImage overloads.
     */
    public void loadImageFile(final ImageView view, final String key) {
        loadImage(view, key);
    }

    public void styleImage(final ImageView view, final int resId) {
        loadImage(view, resId);
    }

    /** Loads the image of the alias and sets the description, when one is given. */
    public void loadImageWithDescription(final ImageView view, final int resId, final String description) {
        loadImage(view, resId);
        if (description != null) {
            view.setContentDescription(description);
        }
    }

    /**
     * Forwards to the int overload of loadInto.
     */
    public <T extends View> void loadDrawable(final T view, final DrawableTarget<T> target, final int resId) {
        loadInto(view, target, resId);
    }

    /**
     * Sets the alias's image as the view's background; without one, reports the view's size once
     * it is laid out so the caller can fit another image.
     */
    public void loadSizedBackground(final View view, final SizeTarget target, final int resId) {
        // The lambda acts as the DrawableTarget. loadInto hands it null for a STATE_LIST key or a
        // failed web load. Posting to the view then defers the size read until the view's queued
        // work has run.
        loadInto(view, (drawable, loadedView) -> {
            if (drawable != null) {
                loadedView.setBackground(drawable);
            } else {
                loadedView.post(() -> target.onSize(loadedView.getWidth(), loadedView.getHeight()));
            }
        }, resId);
    }
}
