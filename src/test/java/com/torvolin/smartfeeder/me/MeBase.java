package com.torvolin.smartfeeder.me;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.bertsir.zbar.utils.QRUtils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;
import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.ims.MultiImageSelectorActivity;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the baby, sharing and reminder tests, done as a person does them on the phone. */
abstract class MeBase extends AppTest {

    /** Registers an account, keeps its session on this phone, answers {id, token}. */
    String[] account(String phone) throws Exception {
        String id = signIn(phone, "secret1");
        return new String[]{id, UserData.instance.getToken()};
    }

    /** This phone acts as that account from now on. */
    static void use(String[] account) {
        UserData.instance.setUserId(account[0]);
        UserData.instance.setToken(account[1]);
        OkGo.getInstance().getCommonHeaders().put("masterAccountId", account[0]);
    }

    /** The babies of the account in use, as the server has them. */
    JSONArray serverBabies() throws Exception {
        return backend("GET", "/api/accounts/data", null).getJSONObject("data").getJSONArray("members");
    }

    void allowCameraAndPictures() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Like opened, for a screen the app starts later (after an answer or a permission check). */
    <T extends Activity> T openedLater(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    static <T extends Fragment> T tab(MainActivity main, int itemId, Class<T> type) {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, type);
    }

    /** The baby list of the Me tab. */
    static RecyclerView babyList(MainActivity main) {
        return tab(main, R.id.main_navigation_me, MeFragment.class).getView().findViewById(R.id.rvBabyContent);
    }

    static View row(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Turns the wheels of the pick dialog on screen to these rows, then taps OK (or "sure"). */
    static void pick(int... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int wheel = 0;
        View sure = dialog.findViewById(R.id.btnSure);
        for (View view : views) {
            if (view instanceof WheelPicker && view.isShown() && wheel < rows.length) {
                ((WheelPicker) view).setSelectedItemPosition(rows[wheel++]);
            }
            if (view instanceof TextView && text(android.R.string.ok).equals(text(view))) {
                sure = view;
            }
        }
        click(sure);
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Taps a field that opens SingleInputActivity, deletes its text key by key, types the keys one by one, completes. */
    String fill(Activity caller, int fieldId, String keys) {
        click(caller, fieldId);
        SingleInputActivity input = opened(SingleInputActivity.class);
        String typed = keys(input, keys);
        click(input.tvToolbarRight);
        deliverResult(caller, input);
        return typed;
    }

    /** Clears the field key by key, then types the keys one by one; answers what the field holds. */
    static String keys(SingleInputActivity input, String keys) {
        EditText field = input.findViewById(R.id.etSingleInput);
        field.setSelection(field.length());
        while (field.length() > 0) {
            field.getText().delete(field.length() - 1, field.length());
        }
        for (char key : keys.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
        }
        return field.getText().toString();
    }

    /** The phone has a picture cropper (an activity taking CROP for images). */
    void installCropper() throws Exception {
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, crop);
    }

    static Bitmap qr(String text) {
        return QRUtils.getInstance().createQRCode(text, 400, 400);
    }

    /** Puts the picture into the phone's gallery (MediaStore) as its only image. */
    File toGallery(Bitmap picture) throws Exception {
        File file = new File(app.getExternalFilesDir(null), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getAbsolutePath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        return file;
    }

    /** In the picker the app opened, taps the gallery's picture; answers the picker. */
    MultiImageSelectorActivity pickFromGallery() {
        MultiImageSelectorActivity picker = openedLater(MultiImageSelectorActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) root.getChildAt(1);
        int cells = picker.getIntent().getBooleanExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true) ? 2 : 1;
        waitFor(() -> grid.getAdapter().getItemCount() == cells);
        click(row(grid, grid.getAdapter().getItemCount() - 1));
        return picker;
    }

    /** The phone's image store, holding one picture. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_added"});
            cursor.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
