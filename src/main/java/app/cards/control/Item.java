package app.cards.control;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import app.core.feature.cards.CardCategory;
import app.model.account.Statement;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountPair;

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

    /** The readable name of each card option of the "carddata" ("options" entries). */
    private static String optionTitle(String key) {
        switch (key) {
            case "dailyAtmLimitToggle":
                return "ATM withdrawals";
            case "dailyPosLimitToggle":
                return "Purchases";
            case "foreignTransactionsToggle":
                return "Foreign transactions";
            case "filterMerchantTypes":
                return "Merchant types";
            case "filterTransactionTypes":
                return "Transaction types";
            case "filterTransactionAmount":
                return "Transaction amount";
            default:
                return key;
        }
    }

    /** The amount the text gives; none when it is empty or not a number. */
    private static BigDecimal amount(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The holder's name, as the account's details give it ("Account Holder"); none when they don't. */
    private static String holderName(AccountDetails2 account) {
        if (account != null && account.pairs != null) {
            for (AccountPair pair : account.pairs) {
                if ("Account Holder".equals(pair.first)) {
                    return pair.second;
                }
            }
        }
        return null;
    }

    /**
     * The card of an account's "carddata" entry (as JsonMapper.parseCardControls reads it: id =
     * card number, title = formatted card id, type/date = on/off images, reviewed = card on,
     * itemsByKey = the card's option switches, memo/category = spending limit and its maximum). Its one
     * control group lists the visible options as switches, each named by its option key, the spending limit with its amount.
     */
    public static Item fromCard(AccountDetails2 account, Statement card) {
        Item item = new Item();
        item.accountId = new AccountId(card.id == null ? "" : card.id);
        item.cardNumber = card.title != null ? card.title : card.id;
        item.expiration = "";
        item.holderName = holderName(account);
        item.enabled = card.reviewed;
        item.enabledImageName = card.type;
        item.disabledImageName = card.date;
        if (item.cardNumber != null) {
            item.labels.add(item.cardNumber);
            item.keywords.add(item.cardNumber.toLowerCase());
        }
        if (item.holderName != null) {
            item.labels.add(item.holderName);
            item.keywords.add(item.holderName.toLowerCase());
        }
        List<ControlItem<?>> controls = new ArrayList<>();
        List<CharSequence> help = new ArrayList<>();
        if (card.itemsByKey != null) {
            BigDecimal maximum = amount(card.category);
            BigDecimal limit = amount(card.memo);
            for (Statement.Item option : card.itemsByKey.values()) {
                if (option == null || option.hidden) {
                    continue;
                }
                Control control = new ToggleControl(option.enabled);
                if (option.key.equals("filterTransactionAmount") && maximum != null && limit != null) {
                    // the switch turns the limit on; its amount (up to the card's maximum) is set by its own id
                    control = new AmountControl(new ControlItem<>("Spending limit", new AmountValue("Enter an amount up to %@.",
                            maximum, "Up to %@ a transaction", limit), 0,
                            new AccountId("transactionLimit")), option.enabled);
                }
                controls.add(new ControlItem<>(optionTitle(option.key), control, 0, new AccountId(option.key)));
            }
        }
        if (!controls.isEmpty()) {
            String title = "Card controls";
            item.groups.add(new ControlItem<>(title, new ControlList(controls, help), 0, item.accountId));
            item.categories.add(new CardCategory("controls", title));
        }
        item.placeholderText = item.cardNumber;
        return item;
    }
}
