package com.aldelin.volunteer.hexi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The update: a newer version on the server is offered, downloaded and handed to the installer. */
public class UpdateTest extends AppTestBase {

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalledTheSameVersionIsNot() {
        // the server's latest version is the installed one (1.1.5): no dialog
        int offers = offers();
        startApp();
        settle(1500);
        assertEquals(offers, offers());

        server.insert("appVersions", "{\"appType\": 4, \"mobileType\": 1, \"version\": \"1.2.0\", \"build\": \"130\","
                + " \"filename\": \"hexi-1.2.0.apk\", \"url\": \"files/hexi-1.2.0.apk\", \"information\": \"更新测试：新增消息提醒\","
                + " \"level\": \"0\", \"userName\": \"管理员\"}");
        try {
            final MainActivity main = startApp();
            // the permissions the main screen asks for at its start: the user denies them
            answerPermissions(main, false);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog instanceof AldelinAlertDialog && dialog.isShowing()
                            && texts(dialog.getWindow().getDecorView()).contains("更新测试：新增消息提醒");
                }
            });
            assertEquals(offers + 1, offers());
            AldelinAlertDialog offer = (AldelinAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(offer.getWindow().getDecorView()).contains("1.2.0"));
            offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

            // the storage permission is asked for again, and the user allows it: the download starts
            answerPermissions(main, true);
            assertEquals(MainActivity.UPDATE, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);

            final Intent[] installer = new Intent[1];
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Intent next = Shadows.shadowOf(main).getNextStartedActivity();
                    if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                        installer[0] = next;
                    }
                    return installer[0] != null;
                }
            });
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            assertEquals("com.aldelin.volunteer.hexi.provider", installer[0].getData().getAuthority());
            File apk = new File(StorageUtils.getDiskCachePath("linkage/temp/update", main), "hexi-1.2.0.apk");
            assertEquals(32 * 1024, apk.length());
        } finally {
            server.remove("appVersions", "build", "130");
        }
    }

    /** The update offers shown so far: the app's alert dialogs (its loading dialog is another kind). */
    private static int offers() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += dialog instanceof AldelinAlertDialog ? 1 : 0;
        }
        return n;
    }
}
