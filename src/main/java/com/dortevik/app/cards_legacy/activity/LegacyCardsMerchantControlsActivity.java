/*
 * Supplies BaseCardControlsActivity with the merchant-type settings for the legacy card controls
 * screen. These are a fixed filter name, fixed event ids, instruction and disable-button texts
 * from ResourceResolver, and a grid icon resource for each merchant type.
 */
package com.dortevik.app.cards_legacy.activity;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.cards.legacy.ui.BaseCardControlsActivity;
import app.model.account.Account;

@Deprecated
public class LegacyCardsMerchantControlsActivity extends BaseCardControlsActivity {
    
    @Override
    public String getAccountId() {
        // Returns a constant string; no account is consulted.
        return "filterMerchantTypes";
    }
    
    @Override
    public int getSaveAnalyticsId() {
        return 1901;
    }
    
    @Override
    public int getDisableAnalyticsId() {
        return 1902;
    }
    
    @Override
    public String getMessageText() {
        return ResourceResolver.instance.getTextValue(R.string.alias_cards_merchant_instruction_txt);
    }
    
    @Override
    public String getDisableControlsText() {
        return ResourceResolver.instance.getTextValue(R.string.alias_cards_merchantdisablecontrolsbuttonlabel_txt);
    }
    
    /**
     * Compares the type's name against fixed codes, ignoring case, and returns the image alias of
     * the one that matches; for example, "FUEL" yields the gas station image. A name that matches
     * none, such as "books", leaves the result at -1, so callers must handle that value. The name
     * must be non-null, or the first equalsIgnoreCase call throws.
     */
    @Override
    public int getIconResource(
            final Account merchantType) {
        
        int merchantImage = -1;
        
        if (merchantType.name.equalsIgnoreCase("dept_stor")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_department_store_img;
        }
        else if (merchantType.name.equalsIgnoreCase("entertain")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_entertainment_img;
        }
        else if (merchantType.name.equalsIgnoreCase("fuel")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_gas_station_img;
        }
        else if (merchantType.name.equalsIgnoreCase("groceries")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_grocery_img;
        }
        else if (merchantType.name.equalsIgnoreCase("household")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_home_improvement_img;
        }
        else if (merchantType.name.equalsIgnoreCase("pers_care")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_personal_care_img;
        }
        else if (merchantType.name.equalsIgnoreCase("restaur")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_restaurant_img;
        }
        else if (merchantType.name.equalsIgnoreCase("travel")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_travel_img;
        }
        else if (merchantType.name.equalsIgnoreCase("age_rest")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_age_restricted_img;
        }
        else if (merchantType.name.equalsIgnoreCase("others")) {
            merchantImage = R.string.alias_cards_grid_button_merchant_type_others_img;
        }
        return merchantImage;
    }
}
