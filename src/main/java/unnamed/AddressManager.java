package unnamed;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.tortador.lanatus.model.SSJAddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's addresses, kept in step with account/*_address, and the one chosen for the
 * next order.
 */
public class AddressManager {
    private static AddressManager instance;
    private ArrayList<SSJAddress> addressList = new ArrayList<SSJAddress>();

    public static AddressManager getInstance() {
        if (instance == null) {
            instance = new AddressManager();
        }
        return instance;
    }

    public ArrayList<SSJAddress> getAddressList() {
        return addressList;
    }

    /**
     * Reloads the list; the default address comes back selected.
     */
    public void refresh() {
        UserApi.getAddresses(new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                addressList.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    SSJAddress address = new Gson().fromJson(data.optJSONObject(i).toString(), SSJAddress.class);
                    address.selected = address.is_default > 0;
                    addressList.add(address);
                }
            }

            @Override
            public void onResponseError(int connectionError, JSONObject errbody) {
            }

            @Override
            public void onResponseFinished() {
            }
        });
    }

    /**
     * Adds a new address (id 0) or updates a stored one. A default address takes the default
     * from the others, and a selected one the selection.
     */
    public void saveAddress(final SSJAddress address) {
        // The codes may have changed in the editor.
        address.updateArea();
        if (address.is_default > 0) {
            for (SSJAddress a : addressList) {
                a.is_default = 0;
            }
        }
        if (address.id == 0) {
            addressList.add(address);
            UserApi.addAddress(address, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject json) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        address.id = data.optLong("id");
                    }
                }

                @Override
                public void onResponseError(int connectionError, JSONObject errbody) {
                }

                @Override
                public void onResponseFinished() {
                }
            });
        } else {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).id == address.id) {
                    addressList.set(i, address);
                }
            }
            UserApi.updateAddress(address, null);
        }
        if (address.selected) {
            selectAddress(address);
        }
    }

    /**
     * Adds the address and makes it the one chosen for the order.
     */
    public void addAndSelectAddress(SSJAddress address) {
        saveAddress(address);
        selectAddress(address);
    }

    public void selectAddress(SSJAddress address) {
        for (SSJAddress a : addressList) {
            a.selected = (a == address);
        }
    }

    public void deleteAddress(SSJAddress address) {
        for (int i = addressList.size() - 1; i >= 0; i--) {
            if (addressList.get(i).id == address.id) {
                addressList.remove(i);
            }
        }
        UserApi.deleteAddress(address, null);
    }

    /**
     * The chosen address, else the default one, else null.
     */
    public SSJAddress getSelectedAddress() {
        SSJAddress result = null;
        for (SSJAddress a : addressList) {
            if (a.selected) {
                return a;
            }
            if (a.is_default > 0 && result == null) {
                result = a;
            }
        }
        return result;
    }
}
