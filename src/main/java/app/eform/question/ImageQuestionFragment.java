/*
 * Shows an image-capture question: a label, a read-only checkbox that marks whether an image is
 * stored, and an action image. When the device has a camera, tapping the image launches a capture
 * activity. The picture bytes come back in onActivityResult under request code 1. They are kept as
 * an ImageValue in the fragment's arguments under "eform_value", which setValue and
 * getCurrentValue share. ImageValue wraps the bytes and gives them as unwrapped Base64 text.
 */
package app.eform.question;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.common.OptionalValue;
import app.eform.model.EFormQuestion;
import app.image.DrawableTarget;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.util.DialogHelper;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.util.Arrays;

public class ImageQuestionFragment extends EformQuestionBase {

    /**
     * Loads both the indicator's state images and the action image.
     */
    public final ImageLoader imageHelper = new ImageLoader();
    public ImageView imageView;
    /**
     * Ticked by setValue once a value is stored, and disabled so the user cannot change it.
     */
    public CheckBox checkBox;

    /**
     * Holds the captured bytes through OptionalValue, and toString gives their text form.
     */
    public static class ImageValue extends OptionalValue<byte[]> implements Serializable {

        public ImageValue(int resId) {
            super(resId);
        }

        public ImageValue(byte[] data) {
            super(data);
        }

        public ImageValue() {
            super(null);
        }


        /**
         * Rebuilds a value from one int read from the parcel, through the int constructor.
         */
        public static final Parcelable.Creator<ImageValue> CREATOR = new Parcelable.Creator<ImageValue>() {
            public ImageValue createFromParcel(Parcel in) {
                return new ImageValue(in.readInt());
            }

            public ImageValue[] newArray(int size) {
                return new ImageValue[size];
            }
        };

        @Override
        public String toString() {
            byte[] bytes = super.get();
            // No bytes gives an empty string; otherwise Base64 without line breaks, so bytes {1,
            // 2, 3} give "AQID".
            if (bytes == null) {
                return "";
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }

    public ImageQuestionFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {

        // The layout is inflated before the question check and dropped when the question is
        // missing.
        View layout = inflater.inflate(R.layout.eform_question_image_v2, parent, false);

        // Without a question there is nothing to show

        EFormQuestion question = getEformQuestion();

        if (question == null) {
            return null;
        }

        final TextView label = layout.findViewById(R.id.question);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_v2eformlabeltextcolor_txt, label);
        label.setText(question.questionText);
        checkBox = layout.findViewById(R.id.indicator);
        checkBox.setSaveEnabled(false);
        // The checked state shows checkedImage and any other state shows uncheckedImage. A null
        // drawable hides the indicator's container and moves the label to a medium left margin.
        imageHelper.loadStateList(checkBox, new DrawableTarget() {
            @Override
            public void setDrawable(Drawable drawable, View targetView) {
                ((CheckBox) targetView).setButtonDrawable(drawable);

                if (drawable == null) {
                    ((ViewGroup) targetView.getParent()).setVisibility(View.GONE);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    label.setLayoutParams(layoutParams);

                }
            }

        }, new int[][]{{android.R.attr.state_checked}, StateSet.WILD_CARD}, Arrays.asList(question.checkedImage, question.uncheckedImage));

        checkBox.setEnabled(false);
        imageView = layout.findViewById(R.id.actionimage);

        // Without an actionImage the view keeps what the layout gives it, but it can still get the
        // click listener.
        if (question.actionImage != null) {
            imageHelper.loadImage(imageView, question.actionImage);
        }


        // The capture listener is attached only when the device reports a camera, so without one
        // tapping the image does nothing.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String camera = "CAMERA_ONLY";
                    // Driver-licence questions ask for the licence capture mode, and IMAGE and
                    // every other display type use camera-only.
                    switch (question.displayType) {
                        case DRIVER_LICENSE_IMAGE:
                            camera = "DRIVER_LICENSE";
                            break;
                        case IMAGE:
                            camera = "CAMERA_ONLY";
                            break;
                    }
                    Intent intent = UiHelper.createMiSnapIntent(getActivity(), camera);
                    // onActivityResult matches request code 1.
                    startActivityForResult(intent, 1);
                }
            });
        }

        applyBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));

        return layout;
    }

    public void setValue(ImageValue value) {
        // The value lives in the arguments bundle rather than a field, and getCurrentValue reads
        // it back from there. checkBox has to exist, so onCreateView must have run.
        getArguments().putSerializable("eform_value", value);
        checkBox.setChecked(true);

    }

    @Override
    public void setValue(Serializable value) {
        setValue((ImageValue) value);
    }

    @Override
    public void setValue(Object value) {
        // Both generic overloads cast to ImageValue, so any other type throws ClassCastException.
        setValue((ImageValue) value);
    }

    @Override
    public ImageValue getValue() {
        return getCurrentValue();
    }

    @Override
    public ImageValue getCurrentValue() {
        // Returns null until a value has been stored.
        return (ImageValue) getArguments().getSerializable("eform_value");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the default handling.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A cancelled or failed capture leaves the stored value and the checkbox unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        ImageValue data_ = getCurrentValue();
        if (data_ != null) {
            // A value already exists, just update it with the new data from the camera
            data_.set(data.getByteArrayExtra("com.miteksystems.misnap.PICTURE"));

            // Storing it again rewrites the arguments entry and ticks the checkbox.
            setValue(data_);

        } else {
            // No value yet: create and set a new image value from the picture bytes
            byte[] bytes = data.getByteArrayExtra("com.miteksystems.misnap.PICTURE");
            ImageValue iv = new ImageValue(bytes);
            setValue(iv);

        }
    }
}
