package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.ui.activity.EditInformationActivity;
import com.aldelin.volunteer.hexi.ui.activity.InputIdNumActivity;
import com.aldelin.volunteer.hexi.ui.activity.InvitationRecordActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.PersonalInformationActivity;
import com.aldelin.volunteer.hexi.ui.activity.RealApproveActivity;
import com.aldelin.volunteer.hexi.ui.activity.SelectAreaActivity;
import com.aldelin.volunteer.hexi.ui.activity.UpdateAddressActivity;
import com.aldelin.volunteer.hexi.ui.activity.UpdateNameActivity;
import com.aldelin.volunteer.hexi.ui.activity.UpdateOrganizationActivity;
import com.aldelin.volunteer.hexi.ui.activity.UpdateSpecialtyActivity;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.soundcloud.android.crop.CropImageActivity;
import com.soundcloud.android.crop.CropPathActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile: edit it, change the avatar, personal and real-name details, the area, invitations. */
public class ProfileTest extends AppTestBase {

    private static String save() {
        return App.getApplication().getString(R.string.save);
    }

    /** Taps the action bar's 保存 of a screen, and waits until the screen closes. */
    private static void saveAndClose(final Activity screen) {
        ((View) find(screen.getWindow().getDecorView(), TextView.class, save()).getParent()).performClick();
        waitForFinish(screen);
    }

    /** A new login: the Mine tab's exit row, then the login screen. */
    private static User logInAgain(MainActivity main, String mobile, String password) {
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.exit).performClick();
        return logIn(mobile, password);
    }

    /** Picks the organisation with this name in the organisation dialog that the tap opens (or that opens next). */
    private static void chooseOrg(View opener, final String name) {
        final Dialog before = ShadowDialog.getLatestDialog();
        final boolean wasShowing = before != null && before.isShowing();
        if (opener != null) {
            opener.performClick();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && (d != before || !wasShowing)
                        && find(d.getWindow().getDecorView(), TextView.class, name) != null;
            }
        });
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void editedProfileComesBackAfterANewLogin() {
        MainActivity main = startApp();
        String mobile = newMobile();
        register(mobile, "资料编辑", idCard(21), "pro12345");
        logIn(mobile, "pro12345");
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.user_layout).performClick();
        EditInformationActivity edit = next(main, EditInformationActivity.class);
        pick(edit.findViewById(R.id.edu), "博士");
        pick(edit.findViewById(R.id.political), "中共党员");
        pick(edit.findViewById(R.id.user_work_industry), "文化");
        pick(edit.findViewById(R.id.user_industry_organization), "越秀路街道志愿服务队");
        pick(edit.findViewById(R.id.area_layout), "越秀路街道");
        pick(edit.findViewById(R.id.street_layout), "越秀路社区");
        edit.findViewById(R.id.full).performClick();
        type(edit, R.id.user_specialty, "心理咨询");
        // leaving the app and coming back keeps what was picked
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);
        edit.findViewById(R.id.save).performClick();
        waitForToast(App.getApplication().getString(R.string.update_data_success));

        User user = logInAgain(main, mobile, "pro12345");
        assertEquals("博士", user.getEduBackground());
        assertEquals("中共党员", user.getPoliticalStatus());
        assertEquals("文化", user.getProfessionType());
        assertEquals("越秀路街道志愿服务队", user.getItemName());
        assertEquals("越秀路社区", user.getCommunityOrgName());
        assertEquals("心理咨询", user.getSpecialty());
        assertEquals(1, user.getWorkType());
    }

    @Test
    public void pickedAndCroppedAvatarIsUploadedAndShownAfterANewLogin() throws Exception {
        File photo = new File(App.getApplication().getCacheDir(), "avatar-source.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        mediaStore(photo.getAbsolutePath());

        MainActivity main = startApp();
        String mobile = newMobile();
        register(mobile, "换头像", idCard(22), "ava12345");
        logIn(mobile, "ava12345");
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.user_image).performClick();
        ShadowActivity.IntentForResult toPicker = Shadows.shadowOf(main).getNextStartedActivityForResult();
        final PhotoGridActivity picker = Robolectric.buildActivity(PhotoGridActivity.class, toPicker.intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(com.aldelin.mobilelibrary.R.id.photo_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        // the photo's cell keeps the height its layout gives (110dp), not a thin strip
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        assertEquals(Math.round(110 * picker.getResources().getDisplayMetrics().density), grid.getChildAt(1).getHeight());
        Shadows.shadowOf(grid).performItemClick(1);
        ShadowActivity.IntentForResult toCrop = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        CropPathActivity path = Robolectric.buildActivity(CropPathActivity.class, toCrop.intent).setup().get();
        ShadowActivity.IntentForResult toCropScreen = Shadows.shadowOf(path).getNextStartedActivityForResult();
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCropScreen.intent).setup().get();
        settle(300);
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitForFinish(crop);
        Shadows.shadowOf(path).receiveResult(toCropScreen.intent, Shadows.shadowOf(crop).getResultCode(),
                Shadows.shadowOf(crop).getResultIntent());
        Shadows.shadowOf(picker).receiveResult(toCrop.intent, Shadows.shadowOf(path).getResultCode(),
                Shadows.shadowOf(path).getResultIntent());
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(main).receiveResult(toPicker.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        waitForToast(App.getApplication().getString(R.string.update_data_success));

        User user = logInAgain(main, mobile, "ava12345");
        assertTrue(user.getHeaderUrl(), user.getHeaderUrl().startsWith(server.baseUrl() + "/uploads/"));
        main.findViewById(R.id.tab_main).performClick();
        main.findViewById(R.id.tab_personal).performClick();
        final RemoteImageView head = (RemoteImageView) main.findViewById(R.id.user_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = head.getDrawable();
                if (shown instanceof TransitionDrawable) {
                    shown = ((TransitionDrawable) shown).getDrawable(1);
                }
                return shown != null && shown.getCurrent() instanceof GlideBitmapDrawable;
            }
        });
    }

    @Test
    public void personalDetailsAreSavedFromTheirEditScreens() {
        MainActivity main = startApp();
        String mobile = newMobile();
        register(mobile, "个人资料", idCard(23), "per12345");
        logIn(mobile, "per12345");
        ActivityController<PersonalInformationActivity> controller =
                Robolectric.buildActivity(PersonalInformationActivity.class).setup();
        PersonalInformationActivity details = controller.get();

        details.findViewById(R.id.user_address_layout).performClick();
        UpdateAddressActivity address = next(details, UpdateAddressActivity.class);
        type(address, R.id.content, "河西区解放南路100号");
        saveAndClose(address);
        details.findViewById(R.id.user_specialty_layout).performClick();
        UpdateSpecialtyActivity specialty = next(details, UpdateSpecialtyActivity.class);
        type(specialty, R.id.content, "法律援助");
        saveAndClose(specialty);
        controller.pause().resume();
        assertEquals("河西区解放南路100号", ((TextView) details.findViewById(R.id.user_address)).getText().toString());
        assertEquals("法律援助", ((TextView) details.findViewById(R.id.user_specialty)).getText().toString());

        pick(details.findViewById(R.id.user_edu_layout), "硕士");
        final TextView edu = (TextView) details.findViewById(R.id.user_edu);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "硕士".equals(edu.getText().toString());
            }
        });

        User user = logInAgain(main, mobile, "per12345");
        assertEquals("河西区解放南路100号", user.getAddress());
        assertEquals("法律援助", user.getSpecialty());
        assertEquals("硕士", user.getEduBackground());
    }

    @Test
    public void chosenAreaShowsOnTheHomePageAndTheStreetIsSaved() {
        final MainActivity main = startApp();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("关于开展文明城区创建志愿服务活动的通知");
            }
        });
        // the user leaves the home page for the area screen, chooses 天津市 / 南开区 and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        final SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
        chooseOrg(area.findViewById(R.id.city_layout), "天津市");
        chooseOrg(null, "南开区");
        assertTrue(area.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = texts(main.getWindow().getDecorView());
                return shown.contains("南开区志愿者招募") && !shown.contains("关于开展文明城区创建志愿服务活动的通知");
            }
        });
        // each recommended row of the new area is listed once
        final ListView home = (ListView) main.findViewById(R.id.ptr_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(home).contains("长虹邻里节");
            }
        });
        settle(500);
        assertEquals(rows(home), 1, data(home).getCount());

        // the street of the user's own organisation, from the personal details
        String mobile = newMobile();
        register(mobile, "选街道", idCard(24), "str12345");
        logIn(mobile, "str12345");
        PersonalInformationActivity details = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        details.findViewById(R.id.user_department_layout).performClick();
        UpdateOrganizationActivity street = next(details, UpdateOrganizationActivity.class);
        chooseOrg(street.findViewById(R.id.street_layout), "越秀路街道");
        saveAndClose(street);
        User user = logInAgain(main, mobile, "str12345");
        assertEquals("越秀路街道", user.getStreetOrgName());
    }

    @Test
    public void realNameDetailsAreSavedAndCommitted() {
        MainActivity main = startApp();
        String mobile = newMobile();
        register(mobile, "实名前", idCard(25), "rea12345");
        logIn(mobile, "rea12345");
        final RealApproveActivity approve = Robolectric.buildActivity(RealApproveActivity.class).setup().get();

        approve.findViewById(R.id.user_name_layout).performClick();
        UpdateNameActivity name = next(approve, UpdateNameActivity.class);
        type(name, R.id.name, "实名后");
        saveAndClose(name);

        approve.findViewById(R.id.user_idCard_layout).performClick();
        final InputIdNumActivity card = next(approve, InputIdNumActivity.class);
        String number = idCard(26);
        View root = card.getWindow().getDecorView();
        for (char c : number.toCharArray()) {
            View key = root.findViewWithTag(String.valueOf(c));
            key.performClick();
        }
        root.findViewWithTag("完成").performClick();
        waitForFinish(card);

        approve.findViewById(R.id.user_gender_layout).performClick();
        View gender = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        gender.findViewById(R.id.woman_layout).performClick();
        final TextView shownGender = (TextView) approve.findViewById(R.id.user_gener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "女".equals(shownGender.getText().toString());
            }
        });

        approve.findViewById(R.id.user_address_layout).performClick();
        UpdateAddressActivity address = next(approve, UpdateAddressActivity.class);
        type(address, R.id.content, "河西区黑牛城道8号");
        saveAndClose(address);

        approve.findViewById(R.id.real_name_commit).performClick();
        assertTrue(approve.isFinishing());
        assertEquals(1, User.realName);

        User user = logInAgain(main, mobile, "rea12345");
        assertEquals("实名后", user.getName());
        assertEquals(number, user.getIdentityCard());
        assertEquals("女", user.getSex());
        assertEquals("河西区黑牛城道8号", user.getAddress());
    }

    @Test
    public void invitationRecordsListTheInvitedUsers() {
        startApp();
        String mobile = newMobile();
        register(mobile, "邀请人", idCard(27), "inv12345");
        User user = logIn(mobile, "inv12345");
        server.insert("users", "{\"id\": \"" + user.getId() + "01\", \"mobile\": \"13700000001\", \"nickName\": \"受邀小刘\","
                + " \"name\": \"刘洋\", \"invitedBy\": \"" + user.getId() + "\", \"createDate\": \"now-2d\"}");
        final InvitationRecordActivity records = Robolectric.buildActivity(InvitationRecordActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(records.getWindow().getDecorView()).contains("受邀小刘");
            }
        });
        assertTrue(texts(records.getWindow().getDecorView()).contains("13700000001"));
    }
}
