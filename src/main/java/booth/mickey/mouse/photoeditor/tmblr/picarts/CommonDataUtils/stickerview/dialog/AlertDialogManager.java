package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MyApplication;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

public class AlertDialogManager {

    public void showAlert(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showToast(Activity activity, String msg) {
        ((MyApplication) activity.getApplication()).showToast(activity, msg);
    }

    /**
     * Explains the storage permission; the button opens this app's settings page.
     */
    public void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_storage_message)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Type 2 forces the update: the dialog cannot be dismissed and the screen closes after the
     * store opens.
     */
    public void showUpdateDialog(final Activity activity, final int type, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(msg)
                .setCancelable(type != 2)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdConstants.rateApp(activity);
                        if (type == 2) {
                            activity.finish();
                        }
                    }
                });
        if (type != 2) {
            builder.setNegativeButton(R.string.btn_cancel, null);
        }
        builder.show();
    }

    public void showMessageDialog(final Activity activity, String msg, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
