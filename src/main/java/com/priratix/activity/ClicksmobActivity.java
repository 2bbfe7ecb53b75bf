/*
 * Lists offers loaded from TaskRepository and opens the tapped offer's target URL with whichever
 * app handles a view intent. onCreate shows a progress dialog and starts the load. The callback
 * either fills the list through showOffers or only closes the dialog on error, which leaves the
 * list empty.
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
import com.priratix.data.TaskRepository;
import com.priratix.model.CactusmediaOffer;
import com.priratix.rewardabletv.R;

import java.util.ArrayList;
import java.util.List;

public class ClicksmobActivity extends BaseTopBarActivity implements AdapterView.OnItemClickListener {

    private ListView offerListView;
    private CactusmediaOfferAdapter offerAdapter;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                       Lifecycle Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_clicksmob);

        offerListView = (ListView) findViewById(R.id.clicksmob_listview);
        offerListView.setOnItemClickListener(this);

        setTopBarTitle(getString(R.string.new_task_name_third_party_clicksmob));

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Loading Clicksmob Tasks...");
        dialog.show();

        // The raw list is handed to showOffers, which treats its items as CactusmediaOffer; on
        // error no adapter is set.
        TaskRepository.getInstance().loadClicksmobOffers(new ListCallback() {
            @Override
            public void onSuccess(List response) {
                showOffers(response);
                dialog.dismiss();
            }

            @Override
            public void onError(String message, int code) {
                dialog.dismiss();
            }
        });
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                    Data Accessor Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private void showOffers(List<CactusmediaOffer> response) {
        // A null response becomes an empty list, so the adapter is always given a list.
        if (response == null) {
            response = new ArrayList<>();
        }

        // The first call creates the adapter with this list; later calls only notify the existing
        // adapter.
        if (offerAdapter == null) {
            offerAdapter = new CactusmediaOfferAdapter(this, response);
            offerListView.setAdapter(offerAdapter);
        }
        else {
            offerAdapter.notifyDataSetChanged();
        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                       Click Listeners
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position goes straight to the adapter because this list has no header or footer to
        // shift positions.
        CactusmediaOffer offer = offerAdapter.getOffer(position);
        String url = offer.getTargetURLString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
