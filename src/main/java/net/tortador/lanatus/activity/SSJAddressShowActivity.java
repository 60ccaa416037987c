/*
 * Shows the user's addresses from the address manager through an AddressListAdapter and handles
 * taps on them. The add button opens SSJAddressEditActivity with no extra, so the editor starts a
 * new address. onClick acts on views tagged with an SSJAddress: it either opens the editor for
 * that address or selects it. onResume refreshes the list so that edits made in the editor show
 * when the user returns.
 */
package net.tortador.lanatus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJAddress;

import unnamed.AddressListAdapter;

public class SSJAddressShowActivity extends SSJBaseActivity implements View.OnClickListener {
    ///////// Views ////////////
    private ListView mListView;
    private AddressListAdapter mListAdapter;
    private RelativeLayout mAddBtn;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_show);
        initActionBar();
        assignViews();
        // The adapter gets this list once. Later notifyDataSetChanged calls redraw from the same
        // list, so changes appear only if they reach it.
        ArrayList<SSJAddress> addressList = getAddressManager().getAddressList();
        mListAdapter = new AddressListAdapter(this, getLayoutInflater(), addressList);
        mListView.setAdapter(mListAdapter);
        initActionListener();
    }

    private void assignViews() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAddBtn = (RelativeLayout) findViewById(R.id.add_btn);
    }

    private void initActionListener() {
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNormalActivity(SSJAddressEditActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views without an SSJAddress tag are ignored.
        SSJAddress address = (SSJAddress) v.getTag();
        if (address != null) {
            // The exact class is compared, so only a plain RelativeLayout opens the editor. Any
            // other tagged view, the tick icon, selects the address.
            if (v.getClass() == RelativeLayout.class) {
                Intent intent = new Intent(this, SSJAddressEditActivity.class);
                intent.putExtra(SSJAddressEditActivity.KEY_ADDRESS, address);
                startActivity(intent);
            } else {
                // After selecting, the list is redrawn so the tick moves to the chosen row.
                getAddressManager().selectAddress(address);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mListAdapter.notifyDataSetChanged();
    }
}
