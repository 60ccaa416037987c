/*
 * Lets the user edit a clone of their stored profile in a list under an avatar header, and, on
 * leaving, sends any changes to the server. Each row tap opens a dialog that writes into mUser and
 * into the matching slot of subtitles, then reloadListView refreshes the list. Changing the avatar
 * runs in stages: showPhotoPicker, a camera or album result, startCropWithOrientation (which may
 * rotate the image on a worker thread first), a crop result, then an upload. The static
 * tempPhotoPath carries the file between these stages and is reassigned at each one. On back, save
 * runs only when mUser no longer matches getMe(), and it stores the result in SSJContext.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.http.ResponseInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

import unnamed.AppLogger;
import unnamed.BitmapRotator;
import unnamed.DisplayUtils;
import unnamed.ImageUploader;
import unnamed.LoadingDialog;
import unnamed.MenuAdapter;
import unnamed.ResponseCallback;
import unnamed.StoragePaths;
import unnamed.UserApi;

/**
 * Edit user's account information
 */
public class SSJAccountEditActivity extends SSJBaseActivity implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {
    /**
     * Request codes 10 and 11 launch capture or pick, and 12 and 13 launch the crop.
     * onActivityResult dispatches on them, and the crop code tells which source the image came
     * from.
     */
    public static final int PICK_FROM_CAMERA = 10;
    public static final int PICK_FROM_ALBUM = 11;
    public static final int PICK_FROM_CAMERA_CROP = 12;
    public static final int PICK_FROM_ALBUM_CROP = 13;
    /**
     * Shared by all stages of the avatar flow. It names the capture target, then the picked album
     * file, then a rotated copy, and finally the crop output that gets uploaded.
     */
    static String tempPhotoPath = null;
    // UI
    LoadingDialog mProgressDialog = null;
    private ListView mListView;
    private MenuAdapter mAdapter;
    private View mHeader;
    private ImageView mImageAvatar;
    private String[] titles;
    // Data
    SSJUser mUser;
    /**
     * Slot i is the subtitle of titles[i] and shows in list row i + 1, because the header takes
     * position 0.
     */
    String[] subtitles;
    /**
     * Gender chosen in the open dialog. It is copied to mUser only when OK is pressed.
     */
    int mGenderSelected;
    EditText mTempText;
    /**
     * Used only to post crop work from the executor back to the thread that created it in
     * onCreate.
     */
    private UploadHandler mHandler;

    /**
     * The picked image comes back to onActivityResult as PICK_FROM_ALBUM.
     */
    final void choiceImageByAlbum(String path) {
        BitmapRotator.pickFromAlbum(this, PICK_FROM_ALBUM, new File(path));
    }

    /**
     * Called from redressImage's worker thread. The crop is posted through mHandler so the dialog
     * and the crop launch run on the thread that created the handler. A fresh tempPhotoPath
     * becomes the crop output, which the crop branch of onActivityResult later uploads.
     */
    final void cropOnUIThread(final String gallaryPath, final int cropFrom) {
        this.mHandler.post(new Runnable() {
            public void run() {
                SSJAccountEditActivity.this.mProgressDialog.hide();
                SSJAccountEditActivity.tempPhotoPath = getNewTmpPhotoPath();
                BitmapRotator.startCrop(SSJAccountEditActivity.this, new File(gallaryPath), new File(SSJAccountEditActivity.tempPhotoPath), cropFrom);
            }
        });
    }

    /**
     * The millisecond timestamp keeps successive temp names apart, e.g. photo_<millis>.jpg in the
     * photo directory.
     */
    final String getNewTmpPhotoPath() {
        return StoragePaths.getPhotoDir() + "photo_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * index is the subtitles slot. Occupation (5) and address (6) allow 10 characters, signature
     * (7) allows 500, and any other slot, such as nickname (0), allows 12.
     */
    private int maxLength(int index) {
        int length = 12;
        switch (index) {
            case 5:
                length = 10;
                break;
            case 6:
                length = 10;
                break;
            case 7:
                length = 500;
                break;
        }

        return length;
    }

    /**
     * Runs on the application executor so decoding and rotating stay off the UI thread. If
     * decoding fails, the original file is cropped unrotated. Otherwise the rotated bitmap is
     * saved to a new temp file and that file is cropped. Both bitmaps are recycled after the crop
     * is posted, which is possible because the crop reads from disk, not from memory.
     */
    private void redressImage(final File mat, final int degree, final int requestCode) {
        SSJApplication.getExecutor().execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapRotator.decodeBitmap(mat.getAbsolutePath(), SSJAccountEditActivity.this);

                if (bitmap == null) {
                    cropOnUIThread(mat.getAbsolutePath(), requestCode);
                } else {
                    final Bitmap rotated = BitmapRotator.rotateBitmap(bitmap, degree);
                    // Only the save target. cropOnUIThread replaces tempPhotoPath again with the
                    // crop output path.
                    SSJAccountEditActivity.tempPhotoPath = getNewTmpPhotoPath();
                    String savedPath = BitmapRotator.saveBitmap(rotated, SSJAccountEditActivity.tempPhotoPath);
                    cropOnUIThread(savedPath, requestCode);

                    if ((rotated != null) && (!rotated.isRecycled())) {
                        rotated.recycle();
                    }
                }

                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * Called after a dialog writes into subtitles or mUser. The header is rebuilt because the
     * display name may have changed.
     */
    final void reloadListView() {
        this.mAdapter.notifyDataSetChanged();
        updateHeader();
    }

    final void replacePhotoByCamera(String path) {
        BitmapRotator.takePhoto(SSJAccountEditActivity.this, PICK_FROM_CAMERA, new File(path));
    }

    private void showDatePicker() {
        // The dialog uses 0-based months and mUser uses 1-based months, hence the -1 here and the
        // +1 in onDateSet. For example, birth_month 3 opens the picker at month index 2.
        new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mUser.birth_year, mUser.birth_month - 1, mUser.birth_day).show();
    }

    /**
     * fieldName is looked up by reflection on mUser's class, so it must name a String field
     * declared there. If the lookup, the access or the cast fails, field stays null: the box
     * starts empty and OK only refreshes the list. index picks the title, the length limit and the
     * subtitles slot.
     */
    private void showFieldEdit(final int index, String fieldName) {
        String title = titles[index];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更改" + title);

        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_edit, null);
        mTempText = (EditText) view.findViewById(R.id.profile_et_name);

        //设置EditText的最大输入长度
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength(index))};
        mTempText.setFilters(filters);

        String textOld = "";
        Field declaredField;
        try {
            declaredField = mUser.getClass().getDeclaredField(fieldName);
            textOld = (String) declaredField.get(mUser);
        } catch (Exception e) {
            declaredField = null;
        }
        // A final copy so the OK listener can capture it.
        final Field field = declaredField;

        mTempText.setText(textOld);

        builder.setView(view);
        builder.setNegativeButton(getString(R.string.comm_cancel), null);
        builder.setPositiveButton(getString(R.string.comm_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (field != null) {
                    String text = mTempText.getText().toString();
                    try {
                        field.set(mUser, text);
                        // The subtitle changes only after the field write succeeds, so the list
                        // never shows a value mUser lacks.
                        subtitles[index] = text;
                    } catch (IllegalAccessException ignored) {
                    }
                }

                reloadListView();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The dialog opens with mUser.gender checked, and which is an index into the account_genders
     * array. Cancel leaves mUser.gender untouched because only OK copies mGenderSelected. Slot 3
     * is the gender row.
     */
    private void showGenderPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.account_select_gender));

        String[] genders = getResources().getStringArray(R.array.account_genders);
        mGenderSelected = mUser.gender;
        builder.setSingleChoiceItems(genders, mGenderSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mGenderSelected = which;
            }
        });

        builder.setNegativeButton(getString(R.string.comm_cancel), null);
        builder.setPositiveButton(getString(R.string.comm_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mUser.gender = mGenderSelected;
                subtitles[3] = mUser.getDisplayGender();
                reloadListView();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Items are matched by position: 0 is camera, 1 is album, and 2 (cancel) falls to default. A
     * new temp path is generated before the switch, whichever item is chosen.
     */
    final void showPhotoPicker() {
        String[] items = { "拍照", "相册", "取消" };
        new AlertDialog.Builder(this).setTitle("修改头像").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SSJAccountEditActivity.tempPhotoPath = getNewTmpPhotoPath();
                switch (which) {
                    default:
                        break;
                    case 0:
                        replacePhotoByCamera(SSJAccountEditActivity.tempPhotoPath);
                        break;
                    case 1:
                        choiceImageByAlbum(SSJAccountEditActivity.tempPhotoPath);
                }
            }
        }).create().show();
    }

    /**
     * Checks the stored profile from getMe(), not the clone, and requires a non-empty mobile
     * number.
     */
    private void showPwdModify() {
        if ((getMe() != null) && (getMe().mobile != null) && (!getMe().mobile.isEmpty()))
            startNormalActivity(SSJModifyPwd.class);
        else
            showToast("请先绑定手机号码");
    }

    /**
     * cropRequestCode is the crop request code (12 for camera, 13 for album), which onActivityResult
     * later receives. Reads the EXIF orientation of the file at tempPhotoPath: 6, 3 and 8 mean
     * rotate by 90, 180 and 270 degrees. Any other value crops without rotating.
     */
    private void startCropWithOrientation(int cropRequestCode) {
        File file = new File(tempPhotoPath);
        int orientation = BitmapRotator.readOrientation(file.getAbsolutePath());
        int degree = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }

        // The loading dialog is hidden either just below or, after rotation, in cropOnUIThread
        // once the rotated file is saved.
        mProgressDialog.showMessage(R.string.comm_loading);
        if (degree != 0) {
            redressImage(file, degree, cropRequestCode);
        } else {
            mProgressDialog.hide();
            // The crop writes to a new file, so tempPhotoPath now names the crop result that
            // onActivityResult uploads.
            tempPhotoPath = getNewTmpPhotoPath();
            BitmapRotator.startCrop(this, file, new File(tempPhotoPath), cropRequestCode);
        }
    }

    /**
     * The avatar is loaded remotely only when it starts with "http". After an upload, avatar holds
     * the upload key, so that load is skipped and the bitmap set by updateUserAvatar stays on
     * screen.
     */
    private void updateHeader() {
        ImageView avatarView = (ImageView) mHeader.findViewById(R.id.profile_iv_avatar);
        mImageAvatar = avatarView;
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPhotoPicker();
            }
        });

        if ((mUser.avatar != null) && (mUser.avatar.startsWith("http"))) {
            loadRemoteImage(avatarView, mUser.avatar, R.mipmap.icon_head);
        }

        TextView nameView = (TextView) mHeader.findViewById(R.id.profile_tv_username);
        nameView.setText(mUser.getDisplayName());
    }

    /**
     * Stores the key returned by the upload as the avatar. The image is shown from the local
     * cropped file, not fetched from the server.
     */
    final void updateUserAvatar(String avatar, String path) {
        mUser.avatar = avatar;
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            this.mImageAvatar.setImageBitmap(bitmap);
        } catch (IOException e) {
            AppLogger.error(this, e.toString());
        }
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled crop, is ignored, so tempPhotoPath keeps its
        // last value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
                case PICK_FROM_CAMERA: // photo from camera
                    startCropWithOrientation(PICK_FROM_CAMERA_CROP);
                    break;
                case PICK_FROM_ALBUM: // photo from album
                    // The album file's own path replaces the temp path made in showPhotoPicker, so
                    // EXIF is read from the picked image.
                    Uri imageUri = data.getData();
                    tempPhotoPath = BitmapRotator.getPathFromUri(imageUri, this);
                    startCropWithOrientation(PICK_FROM_ALBUM_CROP);
                    break;
                case PICK_FROM_CAMERA_CROP: // crop photo from camera
                case PICK_FROM_ALBUM_CROP: // crop photo from album
                    // tempPhotoPath here is the crop output set in startCropWithOrientation or
                    // cropOnUIThread. If that file is missing, nothing is uploaded.
                    final File tmpfile = new File(tempPhotoPath);
                    if (tmpfile.exists()) {
                        try (FileInputStream fin = new FileInputStream(tmpfile)) {
                            // The whole cropped file is read into memory because the uploader
                            // takes a byte array.
                            byte[] buffer = new byte[fin.available()];
                            fin.read(buffer);

                            mProgressDialog.showMessage(R.string.comm_upload);
                            ImageUploader uploader = ImageUploader.getInstance();
                            uploader.upload(buffer, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo respInfo, JSONObject res) {
                                    mProgressDialog.hide();
                                    // A null response body counts as failure. Otherwise its "key"
                                    // string becomes the new avatar value.
                                    if (res == null) {
                                        showToast("图像上传失败，请稍后重试！");
                                        AppLogger.error(SSJAccountEditActivity.this, respInfo.toString());
                                    } else {
                                        try {
                                            String urlHash = res.getString("key");
                                            updateUserAvatar(urlHash, tempPhotoPath);
                                        } catch (JSONException e) {
                                            showToast("图像上传失败，请稍后重试！");
                                        }
                                    }
                                }
                            }, null);
                        } catch (Exception e2) {
                            AppLogger.error(e2.toString());
                        }
                    } else {
                        showToast("图像上传失败，请稍后重试！");
                        return;
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackClick(View view) {
        // If nothing changed, normal back handling runs. Otherwise save sends the edits and closes
        // the screen.
        if (mUser.sameWithUser(getMe())) {
            super.onBackClick(view);
        } else {
            save();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same change check, with no view.
        onBackClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_edit);
        initActionBar();

        mProgressDialog = new LoadingDialog(this, false);
        mHandler = new UploadHandler(this);

        // Edits go to a clone, so the stored profile remains the baseline that onBackClick
        // compares against.
        mUser = getMe().clone();

        mHeader = getLayoutInflater().inflate(R.layout.view_like_header, null);
        View gapView = mHeader.findViewById(R.id.profile_view_gap);

        // The gap view's height comes from DisplayUtils, set before the header is added to the
        // list.
        ViewGroup.LayoutParams params = gapView.getLayoutParams();
        params.height = DisplayUtils.getGapHeight();
        gapView.setLayoutParams(params);

        updateHeader();

        mListView = (ListView) findViewById(R.id.account_lv_content);
        mListView.setOnItemClickListener(this);
        mListView.addHeaderView(mHeader);

        titles = getResources().getStringArray(R.array.account_setting_array);
        // The order must match titles and the positions in onItemClick. Slot 4 is the password row
        // and has no subtitle.
        subtitles = new String[]{
                mUser.nickname,
                mUser.mobile,
                mUser.getBirthday(),
                mUser.getDisplayGender(),
                "",
                mUser.occupation,
                mUser.address,
                mUser.getSignature()};
        mAdapter = new MenuAdapter(this, titles, subtitles);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        mUser.birth_year = year;
        mUser.birth_month = month + 1;
        mUser.birth_day = day;
        subtitles[2] = mUser.getBirthday();
        reloadListView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // position counts the header as 0, so the subtitles slot is position - 1. Position 2
        // (mobile) has no branch, so the mobile row does nothing when tapped.
        if (position == 1) {
            showFieldEdit(position - 1, "nickname");
        } else if (position == 3) {
            showDatePicker();
        } else if (position == 4) {
            showGenderPicker();
        } else if (position == 5) {
            showPwdModify();
        } else if (position == 6) {
            showFieldEdit(position - 1, "occupation");
        } else if (position == 7) {
            showFieldEdit(position - 1, "address");
        } else if (position == 8) {
            showFieldEdit(position - 1, "signature");
        }
    }

    public void save() {
        // A null avatar, or one starting with "http" in any letter case, is treated as unchanged
        // and left out of the request. Only a key from a new upload is sent.
        if ((mUser.avatar == null) || (mUser.avatar.toLowerCase().startsWith("http"))) {
            mUser.avatar = null;
        }

        Map<String, String> map = new HashMap<>();
        map.put("nickname", mUser.getSafeNickname());
        map.put("gender", "" + mUser.gender);
        map.put("birthday", mUser.getBirthday());
        if (mUser.avatar != null)
            map.put("avatar", mUser.avatar);
        map.put("occupation", safeStr(mUser.occupation));
        map.put("address", safeStr(mUser.address));
        map.put("signature", safeStr(mUser.signature));
        // On success, only the avatar is taken from the server's data.user object. The finally
        // block stores mUser as the current user even when parsing fails. An error response only
        // shows a toast with the code.
        UserApi.updateUser(map, new ResponseCallback() {
            public void onResponseError(int code, JSONObject response) {
                showToast(getString(R.string.account_save_failed) + " " + code);
            }

            public void onResponseFinished() {
            }

            public void onResponseSuccess(JSONObject response) {
                try {
                    JSONObject userObj = response.getJSONObject("data").getJSONObject("user");
                    Gson parser = new Gson();
                    SSJUser tmp = parser.fromJson(userObj.toString(), SSJUser.class);
                    mUser.avatar = tmp.avatar;
                } catch (Exception e) {
                    AppLogger.error(SSJAccountEditActivity.this, e.toString());
                } finally {
                    SSJContext.shareInstance(getApplicationContext()).setMe(mUser);
                    finishAfter(1000);
                }
            }
        });
        // Runs right after the request is dispatched, without waiting for a callback.
        finish();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive.
     * Runnables passed to post run directly through the message callback, not through
     * handleMessage.
     */
    class UploadHandler extends Handler {
        WeakReference<SSJAccountEditActivity> activity_ref;

        public UploadHandler(SSJAccountEditActivity activity) {
            activity_ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are dropped.
            SSJAccountEditActivity activity = activity_ref.get();
            if (activity == null)
                return;

            super.handleMessage(msg);
        }
    }
}
