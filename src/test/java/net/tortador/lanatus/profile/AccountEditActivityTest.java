/*
 * Exercises the account edit screen. Fields are changed through the dialogs that its list rows
 * open, and pressing back both closes the screen and saves. Results are checked twice: on the
 * server through UserApi.getUserInfo, and locally through TestSupport.me or SSJUser.loadCurrent.
 * The avatar test walks the album pick, the crop request and its result file, then waits for the
 * upload; the last test breaks the session so the save fails and shows a toast.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAccountEditActivity;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserApi;

/** Issue 10 job 3: editing the account. */
public class AccountEditActivityTest extends AppTestCase {

    @Test
    public void backSavesTheEditedFields() {
        final SSJUser user = TestSupport.signInNewUser();
        SSJAccountEditActivity activity = Robolectric.buildActivity(SSJAccountEditActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.account_lv_content);

        editField(list, 1, "小厨");
        // Row 3 opens a date picker rather than a text dialog.
        list.performItemClick(null, 3, 3);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the saved birthday reads 1995-05-20.
        date.updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handlers run on the main looper before the next row is clicked.
        ProfileTests.idle();
        list.performItemClick(null, 4, 4);
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        // The third choice, index 2, is the gender value 2 asserted below.
        shadowOf(gender).clickOnItem(2);
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileTests.idle();
        editField(list, 6, "厨师");
        editField(list, 7, "杭州");
        editField(list, 8, "爱做饭");

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The save is asynchronous and the in-memory user changes only when it returns; the other
        // fields are read from the server after that.
        TestSupport.idleUntil("the saved user", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "小厨".equals(TestSupport.me().nickname);
            }
        });
        JSONObject saved = server(user);
        assertEquals("小厨", saved.optString("nickname"));
        assertEquals("1995-05-20", saved.optString("birthday"));
        assertEquals(2, saved.optInt("gender"));
        assertEquals("厨师", saved.optString("occupation"));
        assertEquals("杭州", saved.optString("address"));
        assertEquals("爱做饭", saved.optString("signature"));
        // The nickname is also read back from storage, not just from memory.
        assertEquals("小厨", SSJUser.loadCurrent(activity).nickname);
    }

    @Test
    public void aCroppedAlbumPictureBecomesTheAvatar() throws IOException {
        final SSJUser user = TestSupport.signInNewUser();
        SSJAccountEditActivity activity = Robolectric.buildActivity(SSJAccountEditActivity.class).setup().get();
        final ImageView avatar = (ImageView) activity.findViewById(R.id.profile_iv_avatar);
        final Drawable before = avatar.getDrawable();

        avatar.performClick();
        // Item 1 of the avatar dialog must be the album choice, as the pick action below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = picture(activity, "album.jpg", Color.RED);
        // Answers the pick with the picture file's URI, which the screen must forward to the crop
        // request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // the crop app writes its square to the output the screen named
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes what a crop app would: a blue 64 by 64 square at the output path the request
        // named.
        write(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), new File(output.getPath()), Color.BLUE);
        // No data intent is passed, so the screen must read the cropped picture from that file.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        TestSupport.idleUntil("the uploaded picture shown", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // A new drawable object means the uploaded picture is shown; its content is not
                // compared.
                return avatar.getDrawable() != before;
            }
        });
        activity.onBackPressed();
        TestSupport.idleUntil("the saved avatar", new BooleanSupplier() {
            public boolean getAsBoolean() {
                String url = TestSupport.me().avatar;
                // The avatar counts as saved once it is a URL under the backend's files/ path.
                return url != null && url.startsWith(TestSupport.backend().baseUrl() + "files/");
            }
        });
        // The server and the local user must hold the same URL.
        assertEquals(TestSupport.me().avatar, server(user).optString("avatar"));
    }

    @Test
    public void aFailedSaveShowsItsMessage() {
        TestSupport.signInNewUser();
        SSJAccountEditActivity activity = Robolectric.buildActivity(SSJAccountEditActivity.class).setup().get();
        editField((ListView) activity.findViewById(R.id.account_lv_content), 1, "新名字");
        // the session has run out meanwhile
        TestSupport.me().session = "expired";

        // Back tries to save with the broken session.
        activity.onBackPressed();
        // The expected toast is the failure text, a space, and the error code.
        final String message = activity.getString(R.string.account_save_failed) + " -10005";
        TestSupport.idleUntil("the error message", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void editField(ListView list, int position, String text) {
        // For every row this helper is used on, clicking the row opens a dialog whose text field
        // is profile_et_name.
        list.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.profile_et_name)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileTests.idle();
    }

    /** The user as the server holds it. */
    private static JSONObject server(SSJUser user) {
        ProfileTests.Answer answer = new ProfileTests.Answer();
        UserApi.getUserInfo(user.uiid, answer);
        // Returns only the data object of the answer; Answer.await has already failed the test if
        // no JSON came back.
        return answer.await().optJSONObject("data");
    }

    private static File picture(Activity activity, String name, int color) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        // A 200 by 120 picture filled with the given colour, saved in the cache directory.
        write(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888), file, color);
        return file;
    }

    private static void write(Bitmap bitmap, File file, int color) throws IOException {
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // Compressed as JPEG at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
