/*
 * Binds mobile user profiles to list rows showing name, email and lock state, and lets an admin
 * tap the lock icon to confirm an update request for that user. It keeps two lists: filteredUsers
 * holds the full set that searches run against, and users holds the rows actually displayed, which
 * UserFilter replaces with its matches. The owning fragment fills both lists and must be a
 * FenbeRiaAdminFragment, because the confirm button casts to it to reach its call manager.
 */
package app.payments.fenberia.users;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;
import app.util.DialogHelper;
import app.image.ImageLoader;
import app.payments.fenberia.FenbeRiaAdminFragment;
import app.requests.MobileUserUpdateRequest;
import app.resources.ResourceResolver;
import payments.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class MobileUsersAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Supplies the activity for the dialog and, after a cast, the call manager for the update
     * request.
     */
    public final Fragment fragment;
    /**
     * Displayed rows; getItemCount and onBindViewHolder read only this list.
     */
    public List<UserProfile> users = new ArrayList<>();
    /**
     * Despite its name, this is the full unfiltered list; getFilter searches it, so each query
     * starts from every user.
     */
    public List<UserProfile> filteredUsers = new ArrayList<>();


    /**
     * Holds a row's views, looked up once per inflated row so that rebinding skips the lookups.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView userNameView;
        public TextView userEmailView;
        public TextView lockReasonView;
        public ImageView lockImageView;

        public UserViewHolder(View v) {
            super(v);

            View mainLayout = v.findViewById(R.id.main_view_frame);

            userNameView = (TextView) v.findViewById(R.id.userNameTextView);

            // Each lookup passes the view found before it, together with the row root and the same
            // color alias; the row frame then gets the primary cell background color.
            userEmailView = (TextView) DialogHelper.applyColorAndFind(ResourceResolver.instance, R.string.alias_retail_plus_admin_field_color_txt, userNameView, v, R.id.userEmailTextView);

            lockReasonView = (TextView) DialogHelper.applyColorAndFind(ResourceResolver.instance, R.string.alias_retail_plus_admin_field_color_txt, userEmailView, v, R.id.lockReasonTextView);

            lockImageView = (ImageView) DialogHelper.applyColorAndFind(ResourceResolver.instance, R.string.alias_retail_plus_admin_field_color_txt, lockReasonView, v, R.id.lockImageView);

            DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_primarycellbackgroundcolor_txt, mainLayout);
        }
    }

    public MobileUsersAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = DialogHelper.inflate(parent, R.layout.list_item_retail_plus_mobile_user, parent, false);

        UserViewHolder vh = new UserViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder vh = (UserViewHolder) holder;


        // Reads the displayed list, matching the positions counted by getItemCount.
        UserProfile user = users.get(position);

        vh.userNameView.setText(user.firstName + " " + user.lastName);
        vh.userEmailView.setText(user.email);


        ImageLoader imageLoader = new ImageLoader();

        // Rows are recycled, so both branches set the icon and the reason's visibility; otherwise
        // a row could keep the previous user's lock state.
        if (user.isLocked) {
            imageLoader.loadImage(
                vh.lockImageView,
                R.string.alias_retail_plus_lock_user_button_img
                                 );

            vh.lockReasonView.setVisibility(View.VISIBLE);

            // The failed-login reason applies only when the limit flag is on (false is its
            // fallback) and the count has reached the configured maximum. With a maximum of 3, a
            // count of 3 shows the failed-login text, while a count of 2, or any count with the
            // flag off, shows the locked-by-admin text.
            if (ResourceResolver.instance.getBooleanOr(
                R.string.alias_is_retail_plus_limit_invalid_login_attempts,
                false
                                                                      ) &&
                user.invalidLoginCount >= ResourceResolver.instance.getIntegerValue(R.string.alias_retail_plus_max_invalid_login_attempts
                                                               ).intValue()) {
                vh.lockReasonView.setText(ResourceResolver.instance
                                              .getTextValue(R.string.alias_retail_plus_admin_failed_login_msg_txt));
            }
            else {
                vh.lockReasonView.setText(ResourceResolver.instance
                                              .getTextValue(R.string.alias_retail_plus_admin_locked_by_admin_msg_txt));
            }


        }
        else {

            imageLoader.loadImage(
                vh.lockImageView,
                R.string.alias_retail_plus_unlock_user_button_img
                                 );

            vh.lockReasonView.setVisibility(View.GONE);
        }


        // Each bind sets a new listener capturing that bind's user, replacing the listener from
        // the row's earlier use.
        vh.lockImageView.setOnClickListener(view -> {

            AlertDialog.Builder b =
                new AlertDialog.Builder(fragment.getActivity());


            String msg = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_admin_update_user_dialog_msg_txt);
            b.setMessage(msg);
            String title = ResourceResolver.instance.getTextValue(R.string.alias_retail_plus_admin_update_user_dialog_title_msg_txt);
            b.setTitle(title);

            // Confirming casts the fragment and starts a MobileUserUpdateRequest for the captured
            // user.
            b.setPositiveButton(
                ResourceResolver.instance.getTextValue(
                    R.string.alias_retail_plus_admin_update_user_dialog_positive_txt
                                                      ),

                (DialogInterface dialog, int which) -> {
                    ((FenbeRiaAdminFragment) fragment).getCallManager()
                                                        .startCall(false, new MobileUserUpdateRequest(user, 0), false);
                }

                     );

            // Cancel does nothing beyond the dialog's standard dismissal on a button press.
            b.setNegativeButton(
                ResourceResolver.instance.getTextValue(
                    R.string.alias_retail_plus_admin_update_user_dialog_negative_txt
                                                      ),
                NoOpClickListener.INSTANCE
                                );


            // Create the dialog and show it
            b.create().show();


        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Gets the filter instance.
     *
     * @return The filter instance.
     */
    @Override
    public Filter getFilter() {
        // Each call builds a new filter over filteredUsers rather than users. So narrowing a query
        // from "an" to "ann" searches the full list again, not the previous matches.
        return new UserFilter(this, filteredUsers);
    }
}
