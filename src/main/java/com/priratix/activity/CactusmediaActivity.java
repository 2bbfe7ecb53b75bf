/*
 * Loads Cactusmedia's offers once in onCreate behind a progress dialog and shows them in a list,
 * reusing the Clicksmob layout and its list view id. The adapter is built only when the request
 * answers, and the click handler reads offers from it by position.
 */
package com.priratix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priratix.adapter.CactusmediaOfferAdapter;
import com.priratix.callback.ListCallback;
import com.priratix.model.CactusmediaOffer;
import com.priratix.network.PriratixApiClient;
import com.priratix.rewardabletv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Cactusmedia's offers, as ClicksmobActivity lists Clicksmob's. Tapping one hands its
 * target URL to whatever app handles ACTION_VIEW.
 */
public class CactusmediaActivity extends BaseTopBarActivity implements AdapterView.OnItemClickListener {

    private ListView offerListView;
    private CactusmediaOfferAdapter offerAdapter;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_clicksmob);

        offerListView = (ListView) findViewById(R.id.clicksmob_listview);
        offerListView.setOnItemClickListener(this);

        setTopBarTitle(getString(R.string.new_task_name_third_party_cactusmedia));

        // The dialog is dismissed on both outcomes of the request, so it never outlives the load.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Loading Cactusmedia Tasks...");
        dialog.show();

        // A failed request reports onSuccess(null), which shows an empty list.
        new PriratixApiClient().fetchCactusmediaOffers(new ListCallback<CactusmediaOffer>() {
            @Override
            public void onSuccess(List<CactusmediaOffer> offers) {
                offerAdapter = new CactusmediaOfferAdapter(CactusmediaActivity.this,
                        offers != null ? offers : new ArrayList<CactusmediaOffer>());
                offerListView.setAdapter(offerAdapter);
                dialog.dismiss();
            }

            // On error the list gets no adapter, so it stays empty and no item can be clicked.
            @Override
            public void onError(String message, int code) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's offers directly, since no header rows are added to this
        // list.
        CactusmediaOffer offer = offerAdapter.getOffer(position);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getTargetURLString())));
    }
}
