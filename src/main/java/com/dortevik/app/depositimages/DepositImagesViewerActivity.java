/*
 * Pages through a list of deposit items taken from the launching intent, starting at a given
 * index. A counter and two arrow icons follow the current page. The arrow areas move the pager by
 * one page. The front and back buttons pass the chosen side to the listener held in listenerRef.
 * setTabSelected gives the selected button the selected colors and the other the deselected ones.
 * onDestroy detaches the adapter and drops the pager and listener references.
 */
package com.dortevik.app.depositimages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.model.deposit.DepositItem;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.core.ui.images.CheckSideListener;
import app.core.ui.images.adapter.ImagePagerAdapter;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The Deposit Images Viewer
 */
public class DepositImagesViewerActivity extends BaseActivity
{
    /**
     * Pager that stores all the images
     */
    public ViewPager2 viewPager;

    /**
     * Holds all the images
     */
    public ArrayList<DepositItem> images;
    public TextView countView;
    public MaterialButton frontButton;
    public MaterialButton backButton;
    public ImageView backArrow;
    public ImageView forwardArrow;
    /**
     * The front and back buttons call selectSide on this reference's referent. It must therefore
     * be set, and its referent still alive, before either button is tapped.
     */
    public WeakReference<CheckSideListener> listenerRef;


    /**
     * Loads the View Pager
     *
     * @param savedInstanceState unused
     */
    @Override
    public void onAfterCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.deposit_images_viewer);

        Bundle bundle = getIntent().getExtras();
        // The keys match those written by openViewer. The position defaults to 0 when its key is
        // absent, following getInt's default.
        images = (ArrayList<DepositItem>) bundle.getSerializable("deposit_image_view_list");
        int startingPos = bundle.getInt("deposit_image_view_position");

        ConstraintLayout headerLayout = findViewById(R.id.deposit_images_viewer_header);
        headerLayout.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_navbar_background_col));

        viewPager = findViewById(R.id.deposit_images_view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, callManager, images);
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the start page instead of scrolling to it.
        viewPager.setCurrentItem(startingPos, false);
        // The counter for the start page is set explicitly at the end of this method, not through
        // this callback.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                updateCounter(position);
            }
        });

        final ImageLoader imageSetter = new ImageLoader();

        countView = findViewById(R.id.deposit_images_viewer_count);

        forwardArrow = findViewById(R.id.deposit_image_viewer_forward_button);
        imageSetter.loadImage(forwardArrow, R.string.alias_checkimage_forwardarrowicon_img);
        View forwardArrowButton = findViewById(R.id.deposit_image_view_forward_button_clickable);
        // The click handler sits on a separate clickable view, so it stays active even while the
        // arrow icon is hidden.
        forwardArrowButton.setOnClickListener(view -> showAdjacentImage(true));

        backArrow = findViewById(R.id.deposit_image_viewer_back_button);
        imageSetter.loadImage(backArrow, R.string.alias_checkimage_backwardarrowicon_img);
        View backArrowButton = findViewById(R.id.deposit_image_view_back_button_clickable);
        backArrowButton.setOnClickListener(view -> showAdjacentImage(false));

        frontButton = findViewById(R.id.deposit_images_viewer_front_button);
        frontButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_depositimages_checkfront_buttonlabel_txt));
        frontButton.setOnClickListener(v -> {
            // true selects the front and false the back, the same meaning setTabSelected uses. The
            // button colors are not changed here.
            listenerRef.get().selectSide(true);
        });

        backButton = findViewById(R.id.deposit_images_viewer_back_button);
        backButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_depositimages_checkback_buttonlabel_txt));
        backButton.setOnClickListener(v -> {
            listenerRef.get().selectSide(false);
        });

        // With 5 items and start index 2, the counter receives 3 and 5, and both arrows show.
        updateCounter(startingPos);
        // The front tab starts out styled as selected.
        setTabSelected(true);
    }


    public final void updateCounter(int pos)
    {
        ResourceResolver resourceResolver = ResourceResolver.instance;
        countView.setTextColor(resourceResolver.getColor2(R.string.alias_deposit_tabbard_count_text_color));
        // The position is shown one-based. Index 0 of 4 items formats with 1 and 4.
        countView.setText(String.format(resourceResolver.getTextValue(R.string.alias_depositimages_tabbard_count_txt), pos + 1, images.size()));
        // INVISIBLE keeps the icon's layout space. With a single item, index 0 is both the first
        // and the last, so both arrows hide.
        backArrow.setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);
        forwardArrow.setVisibility(pos == images.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }


    public void setTabSelected(boolean isFront)
    {
        // Each button's text takes the selected or deselected color. The unselected button's
        // background is transparent.
        frontButton.setTextColor((isFront ? ResourceResolver.instance.getColor2(R.string.alias_deposit_images_tabbarselectedlabelcolor_txt) : ResourceResolver.instance.getColor2(R.string.alias_deposit_images_tabbardeselectedlabelcolor_txt)));
        frontButton.setBackgroundColor(isFront ? ResourceResolver.instance.getColor2(R.string.alias_deposit_images_tabbarselectedbackgroundcolor_txt) : Color.TRANSPARENT);
        backButton.setTextColor((!isFront ? ResourceResolver.instance.getColor2(R.string.alias_deposit_images_tabbarselectedlabelcolor_txt) : ResourceResolver.instance.getColor2(R.string.alias_deposit_images_tabbardeselectedlabelcolor_txt)));
        backButton.setBackgroundColor(!isFront ? ResourceResolver.instance.getColor2(R.string.alias_deposit_images_tabbarselectedbackgroundcolor_txt) : Color.TRANSPARENT);
    }


    /**
     * Moves the pager one image forward or back.
     */
    public final void showAdjacentImage(boolean forward)
    {
        ViewPager2 pager = viewPager;
        // ViewPager2 clamps out-of-range indexes, so stepping past either end leaves the page
        // where it is.
        pager.setCurrentItem(forward ? pager.getCurrentItem() + 1 : pager.getCurrentItem() - 1);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter is detached before the field is cleared, so the pager no longer holds it
        // after destruction.
        viewPager.setAdapter(null);
        viewPager = null;
        listenerRef = null;
    }
}
