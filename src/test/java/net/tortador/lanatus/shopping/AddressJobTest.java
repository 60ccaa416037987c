/*
 * Exercises the address book against the backend. The first test adds an address through the
 * editor and its three-level area picker, reopens a row to edit it, toggles the default, chooses
 * one address for an order and deletes one. The server's list is read back through serverList
 * after each change. The second test checks how SSJAddress turns area codes into text and picker
 * indexes. Editors are always reached through edit, which clicks a cell, takes the intent the list
 * started and builds the editor from it. After a save or delete the test waits for the editor to
 * finish, then polls the server, since the write lands later.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAddressEditActivity;
import net.tortador.lanatus.activity.SSJAddressShowActivity;
import net.tortador.lanatus.model.SSJAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AddressManager;
import unnamed.ResponseCallback;
import unnamed.UserApi;

/**
 * Issue 9 job 6: the address list (account/get_address); adding with the three-level picker,
 * editing, the default, deleting (account/add_address, update_address, delete_address), and
 * choosing one for the order.
 */
public class AddressJobTest extends AppTestCase {

    /** The server's addresses (account/get_address), asked again until there are count. */
    private static JSONArray serverList(int count) {
        // One-element arrays let the anonymous callback hand back the list and the finished flag.
        final JSONArray[] list = {null};
        // Each of up to 50 rounds sends a fresh request and idles until it finishes. A round ends
        // early only on an exact count match.
        for (int tries = 0; tries < 50; tries++) {
            final boolean[] done = {false};
            UserApi.getAddresses(new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject json) {
                    // optJSONArray gives null when data is missing or is not an array, which
                    // leaves the round without a match.
                    list[0] = json.optJSONArray("data");
                }

                // An error stores nothing, so the round ends without a new list and the loop asks
                // again.
                @Override
                public void onResponseError(int code, JSONObject body) {
                }

                @Override
                public void onResponseFinished() {
                    // The flag is set here, not in the success callback, so the wait below also
                    // ends after an error.
                    done[0] = true;
                }
            });
            TestSupport.idleUntil("account/get_address", TestSupport.flag(done));
            // Only an exact length counts. For example, serverList(1) keeps asking while the
            // server still holds zero or two addresses.
            if (list[0] != null && list[0].length() == count) {
                return list[0];
            }
        }
        // This is reached after all 50 rounds miss.
        throw new AssertionError("the server never had " + count + " addresses");
    }

    /**
     * Clicks a cell on the list, checks that it started the editor, and builds the editor from
     * that same intent. The editor therefore gets whatever extras the list attached: none for add,
     * the address for a row.
     */
    private static SSJAddressEditActivity edit(SSJAddressShowActivity list, View cell) {
        cell.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SSJAddressEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SSJAddressEditActivity.class, intent).setup().get();
    }

    @Test
    public void addEditDefaultChooseAndDeleteAddresses() {
        TestSupport.signInNewUser();
        SSJAddressShowActivity list = Robolectric.buildActivity(SSJAddressShowActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_view);
        // A newly signed-in user starts with no addresses.
        assertEquals(0, rows.getAdapter().getCount());

        // Add: the form, the three-level picker (浙江省/杭州市/西湖区), save.
        SSJAddressEditActivity add = edit(list, list.findViewById(R.id.add_btn));
        ((EditText) add.findViewById(R.id.edit_name)).setText("王五");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13700000000");
        ((EditText) add.findViewById(R.id.edit_address)).setText("文三路3号");
        add.findViewById(R.id.btn_area).performClick();
        OptionsPopupWindow picker = (OptionsPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // These indexes choose the area checked below. Clicking the first child of the picker's
        // content view confirms the choice.
        picker.setSelectOptions(2, 0, 2);
        ((ViewGroup) picker.getContentView()).getChildAt(0).performClick();
        assertEquals("浙江省/杭州市/西湖区", Shop.text(add, R.id.edit_area));
        // The default cell is off for a new address, so one click stores is_default 1.
        add.findViewById(R.id.default_cell).performClick();
        add.findViewById(R.id.save_btn).performClick();
        // The save is sent before the editor finishes, so the server is read only after the editor
        // closes.
        TestSupport.idleUntil("the editor to close", finishing(add));

        JSONObject stored = serverList(1).optJSONObject(0);
        assertEquals("王五", stored.optString("recipient"));
        // The area is stored as a numeric district code, not as the text shown.
        assertEquals(330106, stored.optInt("district"));
        assertEquals(1, stored.optInt("is_default"));

        // The list shows it; a row opens the editor with the address, which reopens the picker
        // on its area.
        list = Robolectric.buildActivity(SSJAddressShowActivity.class).setup().get();
        // A new list activity is built so the rows come from a fresh load, not the earlier empty
        // adapter.
        final ListView shown = (ListView) list.findViewById(R.id.list_view);
        View row = shown.getAdapter().getView(0, null, shown);
        // The title joins the name and phone with four spaces. The subtitle starts with the
        // default marker and then the area parts, separated by spaces.
        assertEquals("王五    13700000000", Shop.text(row, R.id.address_title));
        assertEquals("[默认] 浙江省 杭州市 西湖区 文三路3号", Shop.text(row, R.id.address_subtitle));
        SSJAddressEditActivity change = edit(list, row.findViewById(R.id.address_cell));
        assertEquals("浙江省/杭州市/西湖区", Shop.text(change, R.id.edit_area));
        ((EditText) change.findViewById(R.id.edit_name)).setText("王六");
        // A second click on the default cell turns the default off, so the update stores
        // is_default 0.
        change.findViewById(R.id.default_cell).performClick();
        change.findViewById(R.id.save_btn).performClick();
        TestSupport.idleUntil("the editor to close", finishing(change));
        // serverList(1) already matches on count before the update lands, so the poll waits on the
        // changed recipient instead.
        TestSupport.idleUntil("account/update_address", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "王六".equals(serverList(1).optJSONObject(0).optString("recipient"));
            }
        });
        assertEquals(0, serverList(1).optJSONObject(0).optInt("is_default"));

        // A second address from the editor is the only one chosen for the order; a tick chooses
        // another.
        SSJAddressEditActivity second = edit(list, list.findViewById(R.id.add_btn));
        ((EditText) second.findViewById(R.id.edit_name)).setText("赵七");
        ((EditText) second.findViewById(R.id.edit_phone)).setText("13600000000");
        ((EditText) second.findViewById(R.id.edit_address)).setText("武侯祠大街4号");
        second.findViewById(R.id.btn_area).performClick();
        // No selection is set this time, so the picker confirms its first entries.
        picker = (OptionsPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) picker.getContentView()).getChildAt(0).performClick();
        second.findViewById(R.id.save_btn).performClick();
        // The new address is chosen for the order as soon as it is saved, with no wait. The first
        // entry of the manager's list is no longer selected.
        assertEquals("赵七", AddressManager.getInstance().getSelectedAddress().recipient);
        assertFalse(AddressManager.getInstance().getAddressList().get(0).selected);
        list = Robolectric.buildActivity(SSJAddressShowActivity.class).setup().get();
        final ListView two = (ListView) list.findViewById(R.id.list_view);
        assertEquals(2, two.getAdapter().getCount());
        // The tick on row 0 moves the order's choice back to the first address.
        two.getAdapter().getView(0, null, two).findViewById(R.id.select_image).performClick();
        assertEquals("王六", AddressManager.getInstance().getSelectedAddress().recipient);
        // The test waits until the server holds both addresses, so the delete below acts on a list
        // of two.
        serverList(2);

        // Delete the first.
        SSJAddressEditActivity delete = edit(list, two.getAdapter().getView(0, null, two).findViewById(R.id.address_cell));
        delete.findViewById(R.id.delete_btn).performClick();
        TestSupport.idleUntil("the editor to close", finishing(delete));
        // Once the first address is deleted, the server's single remaining entry must be the
        // second address.
        TestSupport.idleUntil("account/delete_address", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "赵七".equals(serverList(1).optJSONObject(0).optString("recipient"));
            }
        });
    }

    @Test
    public void districtsEndTheAreaSearch() {
        TestSupport.awaitUser();
        SSJAddress address = new SSJAddress();
        address.province = 440000;
        address.city = 440300;
        address.district = 440305;
        address.address = "科技园1号";
        assertEquals("广东省 深圳市 南山区 科技园1号", address.fullAddress());
        // The indexes 3, 1, 2 are the same ones BuyJobTest's pickArea sets to choose this
        // province, city and district, so the lookup undoes the picker's choice.
        assertEquals(Arrays.asList(3, 1, 2), SSJAddress.getPickerIndexBy("440000", "440300", "440305"));
        // A new address (no codes yet) starts the picker at its first entries.
        assertEquals(Arrays.asList(0, 0, 0), SSJAddress.getPickerIndexBy("0", "0", "0"));
        // An address with no codes has an empty area text.
        assertEquals("", new SSJAddress().getArea());
    }

    /**
     * Wraps isFinishing in a BooleanSupplier so idleUntil can wait for the editor to close after
     * its request.
     */
    private static BooleanSupplier finishing(final SSJAddressEditActivity activity) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        };
    }
}
