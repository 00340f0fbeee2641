/*
 * Names the two branded screens and fixes, for each, two layout switches and seven string resource
 * ids. These ids locate its background images, logo image, logo sizing values and logo background.
 * The constructor copies every argument into a second field with a different name, so both sets of
 * fields always hold the same values. LOGIN turns both switches off and SPRINGBOARD turns both on.
 */
package app.branding;

import com.dortevik.firstunited.R;

/**
 * The different style types to use for the login screen and springboard.
 */
public enum BrandingStyle {

    /**
     * Style which is assigned to the login screen.
     */
    LOGIN(false,
          false,
          R.string.alias_login_background_img,
          R.string.alias_login_background_landscape_img,
          R.string.alias_login_primarylogo_img,
          R.string.alias_login_primary_logo_aspect_ratio_portrait_dec,
          R.string.alias_login_primary_logo_percent_width_landscape_dec,
          R.string.alias_login_showprimarylogosmall,
          R.string.alias_login_primarylogobackground_img),

    /**
     * Style which is assigned to the springboard.
     */
    SPRINGBOARD(true,
               true,
               R.string.alias_mainoptions_background_img,
               R.string.alias_mainoptions_background_landscape_img,
               R.string.alias_mainoptions_primarylogo_img,
               R.string
                       .alias_mainoptions_primary_logo_aspect_ratio_portrait_dec,
               R.string
                       .alias_mainoptions_primary_logo_percent_width_landscape_dec,
               R.string.alias_mainoptions_showprimarylogosmall,
               R.string.alias_mainoptions_primarylogobackground_img);

    public final boolean bottomNavigation;
    public final boolean dashboardLayout;
    /**
     * These int fields hold R.string resource ids, not the images or numbers themselves, so each
     * must be resolved from resources at the point of use.
     */
    public final int backgroundImage;
    public final int landscapeBackgroundImage;
    public final int primaryLogoImage;
    public final int portraitLogoAspectRatio;
    public final int landscapeLogoPercentWidth;
    public final int showSmallPrimaryLogo;
    public final int primaryLogoBackgroundImage;
    /** The same values under the names the login screen reads. */
    public final boolean menuEnabled, bannerEnabled;
    /**
     * Each of these copies one primary field. cloudImageFinalYAlias copies the background image,
     * pixelPercentImageBottomOffsetAlias the landscape background and logoResId the primary logo.
     * The three width and show aliases copy the portrait ratio, the landscape percent width and
     * the small-logo id.
     */
    public final int cloudImageFinalYAlias, pixelPercentImageBottomOffsetAlias, logoResId, logoBackgroundResId,
            logoBackgroundPortraitWidthAlias, logoBackgroundLandscapeWidthAlias, logoShowOnLargePhoneAlias;

    /**
     * Struct for styled values.
     */
    BrandingStyle(boolean bottomNavigation,
                  boolean dashboardLayout,
                  int backgroundImage,
                  int landscapeBackgroundImage,
                  int primaryLogoImage,
                  int portraitLogoAspectRatio,
                  int landscapeLogoPercentWidth,
                  int showSmallPrimaryLogo,
                  int primaryLogoBackgroundImage) {

        this.bottomNavigation = bottomNavigation;
        this.dashboardLayout = dashboardLayout;
        this.backgroundImage = backgroundImage;
        this.landscapeBackgroundImage = landscapeBackgroundImage;
        this.primaryLogoImage = primaryLogoImage;
        this.portraitLogoAspectRatio = portraitLogoAspectRatio;
        this.landscapeLogoPercentWidth = landscapeLogoPercentWidth;
        this.showSmallPrimaryLogo = showSmallPrimaryLogo;
        this.primaryLogoBackgroundImage = primaryLogoBackgroundImage;
        this.menuEnabled = bottomNavigation;
        this.bannerEnabled = dashboardLayout;
        this.cloudImageFinalYAlias = backgroundImage;
        this.pixelPercentImageBottomOffsetAlias = landscapeBackgroundImage;
        this.logoResId = primaryLogoImage;
        // logoBackgroundResId takes the ninth argument, the logo background, while the next two
        // take the sixth and seventh, so the copies do not follow the parameter order.
        this.logoBackgroundResId = primaryLogoBackgroundImage;
        this.logoBackgroundPortraitWidthAlias = portraitLogoAspectRatio;
        this.logoBackgroundLandscapeWidthAlias = landscapeLogoPercentWidth;
        this.logoShowOnLargePhoneAlias = showSmallPrimaryLogo;
    }
}
