/*
 * Shows the user's accounts as groups of an expandable list and each account's statements as
 * children, driven by requests sent through the call manager. All results come back through
 * onCallStartedExtras: case 1 fills the account list, case 2 fills one account's statements, case
 * 3 handles a downloaded statement, and case 4 clears everything and asks for the accounts again.
 * accountGroups, statementsByAccount and selectedGroup are shared by the list listeners, the
 * result handler and the file helpers. selectedGroup must be set by a child click before
 * getStatementFile runs. The instance is retained, so this state outlives view re-creation and
 * onViewStateRestored pushes it into the new adapter.
 */
package app.statements;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.dortevik.app.web.ExternalUrlActivity;
import com.dortevik.firstunited.R;

import app.common.CloseableRef;
import app.common.OptionalValue;
import app.model.receipt.Receipt;
import app.model.receipt.Section;
import app.model.receipt.SectionList;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.navigation.PermissionType;
import app.permissions.PermissionChecker;
import app.requests.PreferencesRequest;
import app.requests.StatementAccountRequest;
import app.requests.StatementAccountsRequest;
import app.requests.StatementDownloadRequest;
import app.resources.ResourceResolver;
import app.statements.adapter.StatementsAdapter;
import app.ui.util.UiHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class to display statement menu
 *
 */

public class StatementsFragment extends BaseFragment {

    public static final String TAG = StatementsFragment.class.getCanonicalName();

    // Currently selected group
    public int selectedGroup = Integer.MIN_VALUE;

    /**
     * Created on the first child click whose file is not yet on disk and reused after that; the
     * download request gets it, case 3 reads the downloaded Receipt from it, and onDetach releases
     * it.
     */
    public CloseableRef<Receipt> pdfCache;
    public ExpandableListView listView;
    public StatementsAdapter adapter;
    /**
     * Set only after the account list arrives; because the instance is retained, a re-created view
     * then skips asking for the accounts again.
     */
    public boolean loaded;
    /**
     * Each Section keeps its own expanded flag, which the group listeners update and
     * onViewStateRestored reads back to re-expand groups.
     */
    public List<Section> accountGroups;
    /**
     * Keyed by account description; a missing or null entry means statements were never loaded,
     * while an empty list means they were loaded and there are none.
     */
    public HashMap<String, ArrayList<Receipt>> statementsByAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.new_statements_activty, container, false);
        UiHelper.applyGlobalBackground(layout);

        UiHelper.setupActionBar(getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlestatements_txt), true);

        MaterialButton preferencesButton = layout.findViewById(R.id.statement_delivery_preferences_btn_id);

        // The delivery preferences button is shown and styled only when this configured flag is
        // on; otherwise it is removed from the layout.
        if (ResourceResolver.instance.getBoolean2(R.string.alias_is_statements_delivery_preference_enabled)) {
            String buttonTxt = ResourceResolver.instance.getTextValue(R.string.alias_statements_delivery_preferences_txt);
            int backgroundColor = ResourceResolver.instance.getColor2(R.string.alias_statements_preferencesbtn_bgcolor_txt);
            int textColor = ResourceResolver.instance.getColor2(R.string.alias_statements_preferencesbtn_txtcolor_txt);
            UiHelper.styleButton(preferencesButton, buttonTxt, backgroundColor, textColor);

            preferencesButton.setOnClickListener(v -> {
                UiHelper.getLogSink().logEvent(1847);
                getCallManager().executeCall(false, new PreferencesRequest("estatement"), false);
            });
        } else {
            // Hide the button
            preferencesButton.setVisibility(View.GONE);
        }

        LinearLayout statements = layout.findViewById(R.id.grp_statement_accounts);
        listView = statements.findViewById(R.id.groupings_listview);
        listView.setDivider(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_filter_cellseparatorcolor_txt)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

        // A new adapter is built for every view, so retained data only reaches it through
        // updateAdapter and updateAccountStatements in onViewStateRestored.
        adapter = new StatementsAdapter(getActivity(), accountGroups);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // only load the statements if we currently collapsed (this will be false
            // if we are about the expand)
            if (!accountGroups.get(groupPosition).expanded) {
                UiHelper.getLogSink().logEvent(1784);

                // Three cases: no entry sends a request for that account, an empty list shows the
                // no-statements snackbar, and a non-empty list needs no work because the adapter
                // already holds it.
                if (statementsByAccount.get(accountGroups.get(groupPosition).description) == null) {
                    getCallManager().executeCall(false, new StatementAccountRequest(accountGroups.get(groupPosition).description), false);

                } else if (statementsByAccount.get(accountGroups.get(groupPosition).description).size() == 0) {
                    showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_statements_no_statements_for_this_account_message_txt));
                }
            }

            // Returning false leaves the click unhandled, so the list still expands or collapses
            // the group itself.
            return false;
        });

        listView.setOnGroupExpandListener(groupPosition -> accountGroups.get(groupPosition).expanded = true);

        listView.setOnGroupCollapseListener(groupPosition -> accountGroups.get(groupPosition).expanded = false);

        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            UiHelper.getLogSink().logEvent(1785);
            // Must be stored before getStatementFile, which builds the file name from
            // accountGroups.get(selectedGroup); case 3 and the save dialog rely on it still
            // pointing at this group.
            selectedGroup = groupPosition;
            // After updateAdapter, adapter.sections is the same list object as accountGroups, so
            // either one gives the same Section.
            Section currentGroup = adapter.sections.get(groupPosition);
            Receipt selectedStatement = statementsByAccount.get(currentGroup.description).get(childPosition);
            File toOpen = getStatementFile(selectedStatement);
            // A statement saved earlier is opened straight from disk with no request sent.
            if (toOpen.exists()) {
                openPdf(toOpen);

            } else {
                if (pdfCache == null) {
                    pdfCache = new OptionalValue<>(null);
                }

                getCallManager().executeCall(false, new StatementDownloadRequest(pdfCache, selectedStatement.title,
                        accountGroups.get(selectedGroup).description), false);
            }

            return false;
        });

        // Skipped on a re-created view once the accounts have loaded, because the retained fields
        // still hold them.
        if (!loaded) {
            getCallManager().executeCall(false, new StatementAccountsRequest(), false);
        }

        return layout;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapter is new at this point, so the retained account list must be handed to it
        // before its groups can be expanded.
        updateAdapter();

        // populate the statements of each account that has them loaded
        if (accountGroups.size() > 0) {
            for (Section section : accountGroups) {
                if (statementsByAccount.get(section.description) != null) {
                    updateAccountStatements(section);
                }
            }
        }

        // get the expansion state from the model
        for (int i = 0; i < accountGroups.size(); ++i) {
            if (accountGroups.get(i).expanded) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public void onCallStartedExtras(int callId, int stateId, Bundle arguments) {
        super.onCallStartedExtras(callId, stateId, arguments);
        hideProgress();
        switch (callId) {
            case 1:
                if (stateId == 200) {
                    // A list whose sections is null becomes an empty list, so the loop and later
                    // size checks never see null.
                    accountGroups = ((SectionList) arguments.getSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT_LIST")).sections;
                    accountGroups = accountGroups == null ? new ArrayList<>() : accountGroups;

                    for (int i = 0; i < accountGroups.size(); ++i) {
                        // Each account's items, which may be null, are stored as they arrived; a
                        // null entry makes the next expand send a request for that account.
                        statementsByAccount.put(accountGroups.get(i).description, accountGroups.get(i).items);
                        updateAccountStatements(accountGroups.get(i));
                    }

                    loaded = true;
                    updateAdapter();

                } else if (stateId == 201) {
                    showFatalError(arguments.getString(Intent.EXTRA_TEXT));
                }

                break;

            case 2:
                if (stateId == 200) {
                    Section section =
                            (Section) arguments.getSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT");
                    // Check if the list is empty or null and then show the message
                    if (section.items == null || section.items.size() == 0) {
                        showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_statements_no_statements_for_this_account_message_txt));
                    }
                    // Only accounts already in the map are updated. If items is null, the snackbar
                    // shows and null is stored, so the next expand asks again. If items is empty,
                    // the snackbar shows, the empty list is stored, and the next expand only shows
                    // the snackbar.
                    if (statementsByAccount.containsKey(section.description)) {
                        statementsByAccount.put(section.description, section.items);
                    }

                    // For a description not in the map this still runs and gives the adapter a
                    // null entry for it.
                    updateAccountStatements(section);
                } else if (stateId == 201) {
                    showFatalError(arguments.getString(Intent.EXTRA_TEXT));
                }

                break;

            case 3:
                if (stateId == 200) {
                    // The date field of the downloaded Receipt is compared with "PDF" or "URL",
                    // ignoring case, to choose between saving a file and opening a link.
                    Receipt selectedStatement = pdfCache.get();
                    if ("PDF".equalsIgnoreCase(selectedStatement.date)) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        // The save dialog is built only when the permission check returns true;
                        // otherwise this branch does nothing more here.
                        if (PermissionChecker.hasPermission(activity, PermissionType.STORAGE, R.id.btn_statements))
                            createConfirmDialog(517);
                    } else if ("URL".equalsIgnoreCase(selectedStatement.date)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        String message = ResourceResolver.instance.getTextValue(R.string.alias_statements_externalurl_disclaimer_txt);
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setCancelable(false);

                        alertDialogBuilder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), (dialog, which) -> {
                            // For the URL kind, amountText holds the address handed to
                            // ExternalUrlActivity.
                            String url = selectedStatement.amountText;
                            Intent openUrl = new Intent(getActivity(), ExternalUrlActivity.class);
                            openUrl.putExtra("com.dortevik.extra.URL", url);
                            openUrl.putExtra("com.dortevik.extra.URL_METHOD", "EXTERNAL");
                            startActivity(openUrl);
                        });

                        // The dialog cannot be cancelled, so one of these two buttons must close
                        // it; this one does nothing else.
                        alertDialogBuilder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), (dialog, which) -> {
                        });

                        alertDialogBuilder.create().show();
                    }
                } else if (stateId == 201) {
                    showErrorMessage(arguments.getString(Intent.EXTRA_TEXT));
                }

                break;

            case 4:
                if (stateId == 200) {
                    // Both collections are cleared in place, so the adapter, which shares the
                    // accountGroups list, sees them empty before the accounts are asked for again.
                    // loaded stays true.
                    statementsByAccount.clear();
                    accountGroups.clear();
                    updateAdapter();
                    getCallManager().executeCall(false, new StatementAccountsRequest(), false);
                } else if (stateId == 201) {
                    showFatalError(arguments.getString(Intent.EXTRA_TEXT));
                }
                break;

            default:

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance runs onCreate once, so these fields are set up once and keep their
        // data across configuration changes.
        setRetainInstance(true);
        loaded = false;
        accountGroups = new ArrayList<>();
        statementsByAccount = new HashMap<>();
    }

    /**
     * update the statements list for this account when a list is received
     */
    public final void updateAccountStatements(Section section) {
        // The adapter gets the fragment's stored list for this description, not section.items, so
        // it always matches what the map holds.
        String description = section.description;
        adapter.statementsByAccount.put(description, statementsByAccount.get(description));
        adapter.notifyDataSetChanged();
    }

    /**
     * Update the adapter with the current account groups
     */
    public final void updateAdapter() {
        // The adapter is pointed at the same list object and its group names are rebuilt in list
        // order, so group positions match accountGroups indexes.
        adapter.sections = accountGroups;
        adapter.groupNames.clear();
        for (Section section : adapter.sections) {
            adapter.groupNames.add(section.description);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Opens the given statementToOpen in an external pdf viewer
     */
    public final void openPdf(File statementToOpen) {
        // The FileProvider authority string must match the provider declared for the app, or no
        // content URI can be built for the file.
        Uri uriPath = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.dortevik.firstunited.fileprovider", statementToOpen);
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
        pdfOpenIntent.setDataAndType(uriPath, "application/pdf");
        pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking for a matching viewer first shows an error message instead of calling
        // startActivity with no activity able to take the intent.
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(pdfOpenIntent, 0);

        if (!resInfos.isEmpty()) {
            startActivity(pdfOpenIntent);

        } else {
            showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_statements_usrmsgnoviewer_txt));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only a real removal releases the cache; during a configuration change the retained
        // instance keeps pdfCache for the new view.
        if (isRemoving()) {
            if (pdfCache != null) {
                pdfCache.release();
            }
        }
    }

    /**
     * Only dialogId 517 builds and shows a dialog; any other id returns null and shows nothing.
     */
    public Dialog createConfirmDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 517:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgtitlewarning_txt));
                builder.setMessage(ResourceResolver.instance.getTextValue(R.string.alias_statements_usrmsgconfirmsave_txt));

                builder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), (dialog12, which) -> {
                    // write pdf
                    UiHelper.getLogSink().logEvent(1782);
                    // The statement is read from the cache when the user confirms, so it is the
                    // last one downloaded.
                    Receipt selectedStatement = pdfCache.get();
                    File toWrite = getStatementFile(selectedStatement);
                    File parent = toWrite.getParentFile();
                    // mkdir returns true only if this call created the directory, so createFile
                    // records whether the directory is new.
                    boolean createFile = parent != null && parent.mkdir();
                    try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(toWrite))) {
                        stream.write(selectedStatement.imageBytes);

                    } catch (IOException ex) {
                        // A failed write deletes the partial file so that a later child click does
                        // not find it and open a broken file.
                        toWrite.delete();

                        // only delete the folder if we created it in this scope.
                        // we don't want to delete any other statements that are
                        // already downloaded
                        if (createFile) {
                            parent.delete();
                        }


                        // A null file marks the failure for the check below, which shows the
                        // save-failed message instead of opening anything.
                        toWrite = null;
                    }

                    if (toWrite != null) {
                        openPdf(toWrite);

                    } else {
                        showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_statements_usrmsgsavefailed_txt));
                    }
                });
                // Pressing Cancel and dismissing the dialog log the same event.
                builder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), (dialog1, which) -> UiHelper.getLogSink().logEvent(1783));

                DialogInterface.OnCancelListener onCancelListener = dialog1 -> UiHelper.getLogSink().logEvent(1783);
                builder.setOnCancelListener(onCancelListener);
                dialog = builder.create();

                dialog.show();
                break;

            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * Get the file for a statement
     */
    public final File getStatementFile(Receipt selectedStatement) {
        // Saves into the app's external Downloads directory; for description "Checking" and title
        // "May Stmt #3" the name is statement.Checking.MayStmt3.pdf, because every character
        // outside A-Z, a-z and 0-9 is removed from the title.
        return new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                new StringBuilder("statement.")
                        .append(accountGroups.get(selectedGroup).description)
                        .append(".")
                        .append(selectedStatement.title.replaceAll("[^A-Za-z0-9]", ""))
                        .append(".")
                        .append("pdf")
                        .toString());
    }
}
