/*
 * Creates or edits one shipping address. onCreate takes an SSJAddress from the KEY_ADDRESS extra,
 * or makes a new one, and fills the form from it when its id is positive. Save and delete pass
 * that address to the address manager. A three-level province, city and district picker fills the
 * area text and the three code fields, and save copies those codes into the address only after a
 * pick has been confirmed. The busying flag stops a second save or delete while the activity waits
 * 800 ms to finish. prepareAddressPicker must run after assignViews, because it attaches a
 * listener to mBtnArea.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bigkoo.pickerview.OptionsPopupWindow;
import unnamed.AppLogger;

// 地址增加、编辑
public class SSJAddressEditActivity extends SSJBaseActivity {
    ////////////////////////////////////////////////////////////////////////
    // Key defines
    public static final String KEY_ADDRESS = "key_address";
    ////// Views

    //////// form ctrls
    private EditText mEditName;
    private EditText mEditPhone;
    TextView mEditArea;
    private ImageButton mBtnArea;
    private EditText mEditAddress;
    private EditText mEditPostcode;
    RelativeLayout mAddressEditView;
    private RelativeLayout mDefaultCell;
    ImageView mDefaultImage;
    private Button mDeleteBtn;
    private Button mSaveBtn;
    OptionsPopupWindow mPopup;

    //////// Data
    boolean busying = false;
    SSJAddress address;

    // for picker
    String province_code = null;
    /**
     * province_code, city_code and district_code are set together by the picker listener. save
     * parses them with Integer.parseInt only when district_code is non-null, so an address whose
     * area was never re-picked keeps its stored numbers.
     */
    String city_code = null;
    String district_code = null;
    /**
     * Until the picker confirms a choice (province_code still null), the area button restores
     * these indexes from the address.
     */
    int province_index = 0;
    int city_index = 0;
    int district_index = 0;
    /**
     * These are the three picker levels from getPickerDataSource. onOptionsSelect uses the same
     * three indexes to walk the children arrays of getAddressData, so both sources must list items
     * in the same order.
     */
    private ArrayList<String> options1Items = null;
    private ArrayList<ArrayList<String>> options2Items = null;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = null;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        initActionBar();
        assignViews();
        prepareAddressPicker();
        initActionListener();
        // The listeners above read the address field only when clicked, so assigning it after they
        // are attached is fine. With no extra, updateCellValue fills the form only if the fresh
        // address has a positive id.
        this.address = (SSJAddress) getIntent().getSerializableExtra(KEY_ADDRESS);
        if (this.address == null) {
            this.address = new SSJAddress();
        }
        updateCellValue();
    }

    private void assignViews() {
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditArea = (TextView) findViewById(R.id.edit_area);
        mBtnArea = (ImageButton) findViewById(R.id.btn_area);

        mEditAddress = (EditText) findViewById(R.id.edit_address);
        mEditPostcode = (EditText) findViewById(R.id.edit_postcode);
        mAddressEditView = (RelativeLayout) findViewById(R.id.address_edit_view);

        mDefaultCell = (RelativeLayout) findViewById(R.id.default_cell);
        mDefaultImage = (ImageView) findViewById(R.id.default_image);

        mDeleteBtn = (Button) findViewById(R.id.delete_btn);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
    }

    /**
     * The rules are checked in order, and a toast is shown for the first one that fails. Name,
     * area and street must be non-empty. Then the phone text must be exactly 11 characters long;
     * only its length is checked. The postcode is never checked.
     */
    private boolean checkAddressEdit() {
        boolean valid = false;
        if (mEditName.getText().toString().isEmpty() ||
                mEditArea.getText().toString().isEmpty() ||
                mEditAddress.getText().toString().isEmpty()) {
            showToast("请补全收货地址");
        } else if (mEditPhone.getText().toString().length() != 11) {
            showToast("请确保您的手机号为11位数字");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onRightItemClick(View sender) {
        save();
    }

    private void initActionListener() {
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bottom save button marks the address as selected. The action bar's
                // right item calls save without changing selected.
                address.selected = true;
                save();
            }
        });
        mDefaultCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cell toggles is_default between 0 and 1 and swaps the icon. The new
                // value is stored only when save later runs.
                if (address.is_default > 0) {
                    address.is_default = 0;
                    mDefaultImage.setImageResource(R.mipmap.icon_choice_n);
                } else {
                    address.is_default = 1;
                    mDefaultImage.setImageResource(R.mipmap.icon_choice_p);
                }
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busying) {
                    busying = true;
                    showProgressDialog("正在删除 ...");
                    // An address without a positive id was never stored, so for it only the
                    // progress dialog and the delayed finish happen.
                    if (address.id > 0L) {
                        getAddressManager().deleteAddress(address);
                    }
                    // busying is not cleared again, because the activity finishes 800 ms later.
                    finishAfter(800);
                }
            }
        });
    }

    private void prepareAddressPicker() {
        if (mPopup == null) {
            mPopup = new OptionsPopupWindow(this);
            final JSONArray addressData = SSJAddress.getAddressData();
            // 三级联动效果
            ArrayList<Object> selectorSource = SSJAddress.getPickerDataSource();
            options1Items = (ArrayList<String>) selectorSource.get(0);
            options2Items = (ArrayList<ArrayList<String>>) selectorSource.get(1);
            options3Items = (ArrayList<ArrayList<ArrayList<String>>>) selectorSource.get(2);
            //设置选择的三级单位
            mPopup.setPicker(options1Items, options2Items, options3Items, true);
            //监听确定选择按钮
            mPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    try {
                        province_index = options1;
                        city_index = option2;
                        district_index = options3;
                        // For example, picking (2, 0, 3) reads addressData[2], then its
                        // children[0], then that city's children[3]. The text becomes
                        // "province/city/district", and each level's code is stored on the way.
                        JSONObject json = (JSONObject) addressData.get(options1);
                        province_code = json.getString("code");
                        String address = "" + json.getString("name");
                        json = (JSONObject) json.getJSONArray("children").get(option2);
                        city_code = json.getString("code");
                        String name = json.getString("name");
                        // An empty city name drops that segment, so the text becomes
                        // "province/district". The district segment is always appended.
                        if (!name.isEmpty()) {

                            address += "/" + name;
                        }
                        json = (JSONObject) json.getJSONArray("children").get(options3);
                        district_code = json.getString("code");
                        name = json.getString("name");

                        address += "/" + name;

                        mEditArea.setText(address);

                    } catch (JSONException e) {
                        AppLogger.error(e.toString());
                    }

                }
            });
            mBtnArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 恢复index，如果一个省也没选择
                    if (province_code == null) {
                        ArrayList<Integer> indexes = SSJAddress.getPickerIndexBy("" + address.province, "" + address.city, "" + address.district);
                        if (indexes.size() >= 3) {
                            province_index = indexes.get(0);
                            city_index = indexes.get(1);
                            district_index = indexes.get(2);
                        }
                    }
                    mPopup.setSelectOptions(province_index, city_index, district_index);
                    mPopup.showAtLocation(mAddressEditView, Gravity.BOTTOM, 0, 0);
                }
            });

        }

    }

    final void save() {
        // Validation runs first so its toast appears even while busy. After that, busying stops a
        // repeated tap from saving twice.
        if (!checkAddressEdit() || busying) {
            return;
        }
        busying = true;
        showProgressDialog("请稍后 ...");
        address.recipient = mEditName.getText().toString();
        address.mobile = mEditPhone.getText().toString();
        address.postcode = mEditPostcode.getText().toString();
        address.address = mEditAddress.getText().toString();
        // Without a confirmed pick, the address keeps the province, city and district it came
        // with.
        if (district_code != null) {
            address.province = Integer.parseInt(province_code);
            address.city = Integer.parseInt(city_code);
            address.district = Integer.parseInt(district_code);
        }
        getAddressManager().saveAddress(address);
        finishAfter(800);
    }

    private void updateCellValue() {
        if (address.id > 0L) {
            mEditName.setText(address.recipient);
            mEditPhone.setText(address.mobile);
            mEditPostcode.setText(address.postcode);
            // The stored area is reshaped into the picker's format. Double spaces become single,
            // spaces become slashes, and a trailing slash is cut. For example, "A B C " becomes
            // "A/B/C/" and then "A/B/C".
            String area = address.getArea();
            area = area.replace("  ", " ");
            area = area.replace(' ', '/');
            if (area.endsWith("/")) {
                area = area.substring(0, area.length() - 1);
            }
            mEditArea.setText(area);
            mEditAddress.setText(address.address);
            if (address.is_default > 0) {
                mDefaultImage.setImageResource(R.mipmap.icon_choice_p);
            } else {
                mDefaultImage.setImageResource(R.mipmap.icon_choice_n);
            }
        } else {
            // For a new address, only the title changes. The fields and the default icon keep
            // their layout values.
            setTitle("添加收货地址");
        }
    }
}
