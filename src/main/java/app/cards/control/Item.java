package app.cards.control;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import app.core.feature.cards.CardCategory;

/**
 * One bank card of the card controls: what its row shows, the words a search matches, and its
 * control groups. The images are loaded from the image names by CardImageLoader.
 */
public class Item implements Serializable {
    public AccountId accountId;
    public String cardNumber;
    public String expiration;
    public String holderName;
    public boolean enabled;
    public String enabledImageName;
    public String disabledImageName;
    public transient Drawable enabledImage;
    public transient Drawable disabledImage;
    public List<CardCategory> categories = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    public List<String> keywords = new ArrayList<>();
    public List<ControlItem<ControlList>> groups = new ArrayList<>();
    /** Replaces "%@" in the help text of the control groups. */
    public String placeholderText;
}
