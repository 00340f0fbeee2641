/*
 * Shows a directory of store groups, or the stores of a single group, loaded by a DirectoryRequest
 * through the call manager. onAfterCreate sets up the list and starts the request only on a fresh
 * start. onCallStartedExtras receives the result, keeps it in storeGroups and fills the list.
 * onResume refills from storeGroups, or requests again when it is still null. storeGroups goes
 * through the instance-state bundle, so a recreated activity can show the list without a new
 * request. Tapping a group opens DirectoryListActivity, and tapping a store opens
 * StoreDetailActivity.
 */
package com.dortevik.app.directory;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortevik.app.location.activity.StoreDetailActivity;
import com.dortevik.firstunited.R;

import app.locations.list.ContactUsAdapter;
import app.directory.list.DirectoryAdapter;
import app.navigation.BaseActivity;
import app.requests.DirectoryRequest;
import app.model.product.GroupList;
import app.model.product.Group;
import app.model.product.Product;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;

public class DirectoryActivity extends BaseActivity {

	public ListView listView;
	/**
	 * Stays null until a call result or a restored state sets it, and while null, onResume starts
	 * a new request.
	 */
	public GroupList storeGroups;
	
	@Override
	public void onAfterCreate(Bundle savedInstanceState) {
		setContentView(R.layout.directory);

		//apply the background
		UiHelper.applyBackground(findViewById(android.R.id.content));
		
		UiHelper.setupSimpleActionBar(
				this, 
				ResourceResolver.instance.getText(R.string.alias_dashboard_screentitlecontactplus_txt));			
			
		this.listView = (ListView) this.findViewById(R.id.listview);
		// The separator colour is read as an integer through ResourceResolver from a string alias.
		this.listView.setDivider(new ColorDrawable(ResourceResolver.instance.getIntegerValue(R.string.alias_global_cellseparatorcolor_txt)));
		this.listView.setDividerHeight(DirectoryActivity.this.getResources().getDimensionPixelSize(R.dimen.divider_height));

		this.listView.setFastScrollEnabled(true);
				
		// When recreating, no request is sent, because onRestoreInstanceState brings back
		// storeGroups and onResume then fills the list from it.
		if(null != savedInstanceState) {
			return;
		}
		
		this.callManager.execute(false, new DirectoryRequest(), false);
		
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.isFinishing()) {
			return;
		}
		
		// While a progress dialog is showing, this neither populates nor starts a second request,
		// and the pending call's handler fills the list instead.
		if(isProgressShowing()) {
			return;
		}
		
		if (null != this.storeGroups) {
			this.populateList();
		} else {
			this.callManager.execute(false, new DirectoryRequest(), false);
		}
	}
	
	public void populateList() {
		// With 3 groups the list shows the groups and a tap opens one of them, with 1 group it
		// shows that group's products directly, and with 0 groups no adapter is set and the list
		// stays empty.
		if (this.storeGroups.groups.size() > 1) {// more than one group
			this.listView.setAdapter(new ContactUsAdapter(this.storeGroups.groups));
			this.listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						// event code for opening a group
						UiHelper.getInstanceOrDefault().logEvent(1557);
						Intent intent = new Intent(DirectoryActivity.this, DirectoryListActivity.class);
						// The tapped Group travels as a Serializable extra under the key
						// DirectoryListActivity reads back.
						intent.putExtra("com.dortevik.extra.STORE_GROUP", (Group) parent.getAdapter().getItem(position));
						startActivity(intent);
					}
				});
		} else if (this.storeGroups.groups.size() > 0) {
			this.listView.setAdapter(new DirectoryAdapter(this.storeGroups.groups.get(0).products,this.storeGroups.groups.get(0).active));
				this.listView.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
							// event code for opening a store
							UiHelper.getInstanceOrDefault().logEvent(1558);

							Intent intent = new Intent(DirectoryActivity.this,StoreDetailActivity.class);
							intent.putExtra("com.dortevik.intent.extra.STORE", (Product) parent.getAdapter().getItem(position));
							startActivity(intent);
						}
					});
		}		
		
	}
	
	@Override
	public void onCallStartedExtras(int callType, int responseCode,
			Bundle data) {
		
		super.onCallStartedExtras(callType, responseCode, data);
		
		// Progress dialogs are dismissed for every call type and response code, before any of them
		// is handled.
		this.dismissProgressDialogs();
		
		switch (callType) {
		case 2:
			switch (responseCode) {
			// For call type 2, code 200 stores the returned GroupList and fills the list, code 201
			// shows the reason text in an error dialog, and any other code is ignored.
			case 200:
				this.storeGroups = (GroupList) data
						.getSerializable("com.dortevik.intent.extra.STORES_GROUPS");
				this.populateList();
				break;
			case 201:
				String reason = data.getString(Intent.EXTRA_TEXT);
				this.showErrorDialog(reason, true);
				break;
			}
			break;
		}
	}			

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This may restore null if the activity was saved before any result arrived, in which case
		// onResume requests again.
		this.storeGroups = (GroupList)savedInstanceState.getSerializable("com.dortevik.extra.INSTANCE_DATA");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("com.dortevik.extra.INSTANCE_DATA", this.storeGroups);
	}	
	
}
