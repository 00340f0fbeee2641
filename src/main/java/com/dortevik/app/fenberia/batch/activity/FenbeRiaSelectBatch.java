/*
 * Shows the session's batches in a searchable list and lets the user pick one for the batch
 * payment form. Each keystroke in the search box filters the adapter. A tapped batch opens
 * FenbeRiaConfirmBatch with request 1. When that screen returns OK, its result data is passed back
 * unchanged to this screen's caller and this screen closes; any other result leaves the list open.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.IndexableListView;

import payments.model.PaymentData;
import payments.model.PaymentRequest;
import app.ui.util.UiHelper;
import app.navigation.BaseActivity;
import app.batch.list.BatchAdapter;
import app.resources.ResourceResolver;

import java.util.List;

public class FenbeRiaSelectBatch extends BaseActivity implements SearchView.OnQueryTextListener {
    public IndexableListView batchList;
    public BatchAdapter batchAdapter;

    public SearchView searchView;
    public List<PaymentRequest> batches;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applying the background drawable
        setContentView(R.layout.retail_plus_select_batch);
        UiHelper.applyBackground(findViewById(android.R.id.content));

        final String noticeTitleText = ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_selectbatch_txt);
        UiHelper.setupActionBar(this, noticeTitleText, false);

        PaymentData data = App.sharedInstance.appConfig.sessions.value;
        // The adapter is built over the session's batch list, so the list shows whatever batches
        // the session holds when the screen opens.
        this.batches = data.batches;

        // Initializing the SearchView
        this.searchView = findViewById(R.id.search_view);
        // Keeping the search box expanded lets the user type a filter at once, without tapping an
        // icon first.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setQueryHint(ResourceResolver.instance.getTextValue(R.string.alias_account_details_search_hint_txt));
        this.searchView.setSubmitButtonEnabled(false);

        // Initializing the list of batches
        this.batchList = findViewById(R.id.list_batches);
        this.batchList.setDivider(
                new ColorDrawable(ResourceResolver.instance.getColor(R.string.alias_global_cellseparatorcolor_txt).intValue()));

        // Set list item click callback
        this.batchList.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // Construct intent and start batch confirmation activity
                final Intent intent =
                        new Intent(FenbeRiaSelectBatch.this, FenbeRiaConfirmBatch.class);

                // The batch is taken through the parent AdapterView rather than from the batches
                // list, so after filtering the tapped row's own batch is used.
                intent.putExtra(
                        "com.dortevik.extra.BATCH", (PaymentRequest) parent.getItemAtPosition(position));

                // Request 1 is matched in onActivityResult, which relays the confirm screen's
                // answer.
                startActivityForResult(intent, 1);
            }
        });

        // Inflate list adapter
        this.batchAdapter =
                new BatchAdapter(this.batches, this.getResources().getConfiguration().orientation);

        this.batchList.setFastScrollEnabled(true);
        this.batchList.setAdapter(this.batchAdapter);

        this.batchList.setDividerHeight(
                this.batchAdapter != null
                        ? this.getResources().getDimensionPixelSize(R.dimen.divider_height)
                        : 0);
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String text) {
        // The filter runs on every change, including an empty string when the box is cleared.
        this.batchAdapter.getFilter().filter(text);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // The confirm screen's data, with the BATCH, PRENOTE and HOLD_ALL extras, goes
                    // back unchanged, so the caller reads the same keys it would read from that
                    // screen directly.
                    this.setResult(RESULT_OK, data);
                    this.finish();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
