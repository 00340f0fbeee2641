/*
 * Reuses the create form to change an existing smart transfer. On initial load it fills every row
 * from the ScheduleEditModel in the intent and keeps that model's scheduleId, which buildTransfer
 * copies so that the submit screen sends an update instead of an add. The id is saved and restored
 * with the instance state because no form row holds it.
 */
package com.dortevik.app.transfer.smart.activity;

import android.os.Bundle;

import com.dortevik.firstunited.R;

import app.schedule.entry.ScheduleEditModel;

public class SmartTransferEditActivity extends SmartTransferCreateActivity {

    public String transferId;

    @Override
    public ScheduleEditModel buildTransfer() {
        ScheduleEditModel schedule = super.buildTransfer();

        schedule.scheduleId = transferId;
        return schedule;
    }

    @Override
    public void setInitialLoad(boolean initialLoad) {

        // Rows are filled from the intent only when initialLoad is true; if the extra is missing,
        // the rows stay as buildRows left them.
        if (initialLoad) {
            ScheduleEditModel request = (ScheduleEditModel) getIntent().getSerializableExtra("com.dortevik.intent.extra.SMART_TRANSFER");

            if (request != null) {
                monitorAccountSpinner.setValue(request.fromAccount);
                transferAccountSpinner.setValue(request.toAccount);
                amountInput.setAmount(request.amount);
                balanceTypeSpinner.setValue(request.schedule);
                balanceConditionSpinner.setValue(request.action);
                memoInput.setText(request.memo);
                transferId = request.scheduleId;
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.alias_smarttransfers_screen_title_edit_txt;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        transferId = savedInstanceState.getString("transfer_id");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("transfer_id", transferId);
        super.onSaveInstanceState(outState);
    }
}
