/*
 * Robolectric shadow for SupportMapFragment. onCreateView returns an empty FrameLayout.
 * getMapAsync builds a GoogleMap whose delegate is a dynamic proxy backed by MapState, after
 * handing proxies to CameraUpdateFactory.zza and BitmapDescriptorFactory.zza. Camera updates come
 * back as ObjectWrappers around the CameraPosition, LatLng or LatLngBounds they target; MapState
 * unwraps them and keeps the camera, the last bounds and the added markers, and it derives the
 * visible region from these. Calls with no case of their own answer through nothing, which gives a
 * zero, false, null or an IInterface proxy that ignores every call.
 */
package com.dortevik.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the drawing part of Google's map, which the device's Google Play services load and Robolectric's device
 * lacks: a map fragment's getMapAsync hands over a GoogleMap that draws nothing and keeps its markers and its camera.
 */
@Implements(SupportMapFragment.class)
public class GoogleMapShadow {

    /**
     * Built on the first getMapAsync and reused by later calls on the same fragment, so markers
     * and camera carry over between callbacks.
     */
    private GoogleMap map;

    /** The map's surface: it draws nothing here. */
    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare FrameLayout with no children, so the fragment has a view without any map layout
        // being inflated.
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // The factory proxies are installed only when this fragment first builds its map, before
        // the map is handed out, so camera updates the app makes in onMapReady go through
        // cameraUpdate.
        if (map == null) {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, GoogleMapShadow::cameraUpdate));
            // Any descriptor factory call returns its first argument wrapped, or a wrapped null
            // when called without arguments.
            BitmapDescriptorFactory.zza(proxy(zze.class, (p, method, args) -> ObjectWrapper.wrap(args == null ? null : args[0])));
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, new MapState()));
        }
        // Posted to the main looper instead of called directly, so onMapReady runs later, as with
        // the real map, and only once that looper runs.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** A camera update: a CameraPosition, LatLngBounds or LatLng to move to, or nothing (the other updates). */
    private static Object cameraUpdate(Object proxy, Method method, Object[] args) {
        // Each target is wrapped so MapState.move can unwrap it and choose by type. Any other
        // factory method wraps null, which move ignores, leaving the camera as it was.
        switch (method.getName()) {
            case "newCameraPosition":
            case "newLatLng":
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                // Only the first argument is kept; later arguments such as padding or size are
                // dropped.
                return ObjectWrapper.wrap(args[0]);
            case "newLatLngZoom":
                // For example, newLatLngZoom(LatLng(39.16, -75.52), 12f) becomes a CameraPosition
                // at that point with zoom 12.
                return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) args[0], (Float) args[1]));
            default:
                return ObjectWrapper.wrap(null);
        }
    }

    /** The map's state: the camera, the bounds it was last moved to, and the markers. */
    private static final class MapState implements InvocationHandler {
        /**
         * Starts at 0,0 with zoom 2, so before any move the derived visible region reaches 22.5
         * degrees each way (90 / 2^2).
         */
        CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
        /**
         * Null unless the last move was to bounds; while set, visibleRegion returns exactly these
         * bounds instead of a square derived from the zoom.
         */
        LatLngBounds shown;
        final List<Object> markers = new ArrayList<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Dispatches on the IGoogleMapDelegate method name; unlisted methods fall to nothing
            // for their return type.
            switch (method.getName()) {
                case "getCameraPosition":
                    return camera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    // All four camera calls move at once without animating; args[0] is the wrapper
                    // built by cameraUpdate.
                    move(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    // The callback variants carry a zzc as their last argument, and onFinish is
                    // called on it at once, so code waiting for the animation continues in the
                    // same call. invoke declares no checked exceptions, so RemoteException is
                    // rethrown unchecked.
                    if (args[args.length - 1] instanceof zzc) {
                        try {
                            ((zzc) args[args.length - 1]).onFinish();
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    return null;
                case "addMarker":
                    return marker((MarkerOptions) args[0]);
                case "clear":
                    // Empties only the marker list; camera and shown bounds stay.
                    markers.clear();
                    return null;
                case "getProjection":
                    // The projection proxy answers only getVisibleRegion; every other projection
                    // call falls to nothing.
                    return proxy(method.getReturnType(), (p, m, a) -> "getVisibleRegion".equals(m.getName()) ? visibleRegion()
                            : nothing(m.getReturnType()));
                default:
                    return nothing(method.getReturnType());
            }
        }

        private void move(Object target) {
            if (target instanceof CameraPosition) {
                camera = (CameraPosition) target;
                shown = null;
            } else if (target instanceof LatLngBounds) {
                shown = (LatLngBounds) target;
                // Zoom is log2(180 / latitude span). For example, a span of 0.5 degrees gives
                // log2(360), about 8.49. The 1e-6 floor keeps bounds of zero height from dividing
                // by zero, giving a zoom near 27.4. The longitude span is not used.
                double span = Math.max(shown.northeast.latitude - shown.southwest.latitude, 1e-6);
                camera = CameraPosition.fromLatLngZoom(shown.getCenter(), (float) (Math.log(180 / span) / Math.log(2)));
            } else if (target instanceof LatLng) {
                // Moving to a point keeps the current zoom and drops any shown bounds.
                camera = CameraPosition.fromLatLngZoom((LatLng) target, camera.zoom);
                shown = null;
            }
        }

        private VisibleRegion visibleRegion() {
            LatLngBounds bounds = shown;
            if (bounds == null) {
                // With no bounds, the region is a square of 90 / 2^zoom degrees each way around
                // the target. At zoom 10 that is about 0.088 degrees.
                double half = 90 / Math.pow(2, camera.zoom);
                LatLng at = camera.target;
                bounds = new LatLngBounds(new LatLng(at.latitude - half, at.longitude - half),
                        new LatLng(at.latitude + half, at.longitude + half));
            }
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            // Corners go in VisibleRegion's order: near left, near right, far left, far right,
            // then the bounds. The two mixed corners pair southwest latitude with northeast
            // longitude and the other way round.
            return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, bounds);
        }

        /** A marker that keeps what is set on it; setTag and getTag are zze and zzk, equals and hashCode zzj. */
        private Object marker(MarkerOptions options) {
            // Keyed by the property name without its get, set or is prefix, so setTitle writes
            // "Title" and getTitle reads it back. The map starts from the MarkerOptions values.
            Map<String, Object> state = new HashMap<>();
            state.put("Position", options.getPosition());
            state.put("Title", options.getTitle());
            state.put("Snippet", options.getSnippet());
            state.put("Visible", options.isVisible());
            // Numbered from the current list size: the first marker is m0, the next m1, and after
            // clear numbering restarts at m0.
            state.put("Id", "m" + markers.size());
            Object marker = proxy(com.google.android.gms.internal.maps.zzt.class, (p, m, a) -> {
                String name = m.getName();
                if (name.equals("remove")) {
                    // ArrayList.remove compares with equals, which this proxy answers by identity,
                    // so only this marker leaves the list.
                    markers.remove(p);
                    return null;
                } else if (name.equals("zze")) {
                    state.put("Tag", a[0]);
                    return null;
                } else if (name.equals("zzk")) {
                    return state.get("Tag");
                } else if (name.equals("zzj") || name.equals("equals") || name.equals("hashCode")) {
                    // A call without arguments (hashCode) gets the identity hash. A call with one
                    // argument is true only when that argument is this very proxy.
                    return a == null ? System.identityHashCode(p) : p == a[0];
                } else if (name.equals("showInfoWindow") || name.equals("hideInfoWindow")) {
                    state.put("InfoWindowShown", name.equals("showInfoWindow"));
                    return null;
                } else if (name.startsWith("set")) {
                    // Any other setter stores its argument under the name without "set". For
                    // example, setAlpha(0.5f) stores "Alpha", which getAlpha then returns.
                    state.put(name.substring(3), a[0]);
                    return null;
                }
                // "isVisible" reads "Visible" and "getId" reads "Id". A missing or null value
                // falls to nothing, so an unset float getter returns 0.0.
                Object value = state.get(name.replaceFirst("^(get|is)", ""));
                return value != null ? value : nothing(m.getReturnType());
            });
            // Kept in the list so remove and clear act on it.
            markers.add(marker);
            return marker;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // One interface per proxy, loaded through that interface's own class loader.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** What an ignored call answers: nothing, zero, false, or a delegate that ignores every call. */
    private static Object nothing(Class<?> type) {
        // An array of length one holds the type's default, so this returns 0, 0.0, false or '\0'
        // boxed. void is left out, and it and other non-IInterface types return null.
        if (type.isPrimitive() && type != void.class) {
            return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
        } else if (type.isInterface() && android.os.IInterface.class.isAssignableFrom(type)) {
            // IInterface return types get a proxy that answers every call the same way,
            // recursively, so calls chained on a returned delegate do not hit null.
            return proxy(type, (p, m, a) -> nothing(m.getReturnType()));
        }
        return null;
    }
}
