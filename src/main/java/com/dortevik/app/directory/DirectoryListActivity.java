/*
 * Lists the stores of one group handed over in the launching intent. The Group extra supplies the
 * action-bar title, looked up as text keyed by the group's id, and the products and active value
 * given to DirectoryAdapter. Tapping a row logs an event and opens StoreDetailActivity with that
 * row's Product.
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

import app.navigation.BaseActivity;
import app.model.product.Group;
import app.model.product.Product;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.directory.list.DirectoryAdapter;

public class DirectoryListActivity extends BaseActivity {

	@Override
	public void onAfterCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.directory_list);
		
		// This extra is required, and it must be the Group that DirectoryActivity puts under this
		// key, since its id, products and active are all read below.
		Group storeGroup = (Group) this.getIntent().getSerializableExtra("com.dortevik.extra.STORE_GROUP");
	
		//apply the background
		UiHelper.applyBackground(this.findViewById(android.R.id.content));

		UiHelper.setupActionBar(this,ResourceResolver.instance.getTextByKey(storeGroup.id),false);

		ListView listView = (ListView) this.findViewById(R.id.listview);
		listView.setDivider(new ColorDrawable(ResourceResolver.instance.getIntegerValue(R.string.alias_global_cellseparatorcolor_txt)));
		listView.setDividerHeight(DirectoryListActivity.this.getResources().getDimensionPixelSize(R.dimen.divider_height));
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					// event code for opening a store
					UiHelper.getInstanceOrDefault().logEvent(1558);
					Intent intent = new Intent(DirectoryListActivity.this,StoreDetailActivity.class);
					// The store extra key matches the one DirectoryActivity uses, so
					// StoreDetailActivity gets a Product either way.
					intent.putExtra("com.dortevik.intent.extra.STORE", (Product) parent.getAdapter().getItem(position));
					DirectoryListActivity.this.startActivity(intent);
				}
			});

		listView.setFastScrollEnabled(true);
		
		listView.setAdapter(new DirectoryAdapter(storeGroup.products, storeGroup.active));
		
	}
		
}
