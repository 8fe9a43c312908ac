/*
 * Static helpers used across the app: typed SharedPreferences access, date arithmetic,
 * external-storage folders for saving and listing pictures, ad pacing, notification alarm control,
 * and small device and package queries. Every preference helper opens one private file named after
 * the package, and the ad pacing methods are built on it. Each increment*AdCounters method raises
 * two stored counters, and the matching canShow*Ad method reads them, compares them with a stored
 * target and resets them. isAdDue chains formatDate, convertDateFormat and daysBetween to compare
 * a stored day with today. Many methods catch their own exceptions and return a default such as
 * null, "", 0 or false instead of throwing.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MyApplication;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.model.FileItem;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Tag for most log lines in this class. Being public and not final, it can be reassigned from
     * anywhere, which changes the tag for every later call here.
     */
    public static String LOG_TAG = "Utils";

    /**
     * Returns a whole number from min to max inclusive. Math.random() lies in [0,1), so min +
     * r*(max-min+1) lies in [min, max+1). Rounding can give max+1, which the return line clamps
     * back to max. Example min 6, max 18: the raw value is in [6,19), rounds to 6..19, and 19
     * becomes 18. When max is below min, e.g. (1, 0), the raw value is exactly 1, which is not
     * below 0, so 0 is returned.
     */
    public static int randomInt(int min, int max) {
        int randomNum = Math.round((float) (min + Math.random() * ((max - min) + 1)));
        return randomNum < max ? randomNum : max;

    }

    /**
     * Both strings must be in yyyy-MM-dd form. The millisecond gap is divided by 86,400,000 and
     * truncated toward zero, so "2017-03-01" to "2017-03-05" gives 4 and the reverse order gives
     * -4. A string that fails to parse is logged and the result is 0, the same as for two equal
     * dates.
     */
    public static int daysBetween(String firstDate, String secondDate) {
        int dateDifferent = 0;
        // A fresh formatter per call means concurrent callers never share one, which matters
        // because SimpleDateFormat is not thread-safe. The US locale keeps the parsed digits
        // independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date1 = sdf.parse(firstDate);
            Date date2 = sdf.parse(secondDate);
            if (date1 != null && date2 != null) {
                // Read in UTC, every day is 24 hours long, also across a clock change.
                dateDifferent = (int) ((date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000));
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        return dateDifferent;
    }

    /**
     * Returns epoch milliseconds for a moment freq days from now, at a random hour from 6 to 18
     * and minute from 1 to 59, with seconds and milliseconds zeroed. Example: called at 20:15 on
     * the 10th with freq 2, it might return the 12th at 09:37:00.000. With freq 0 the day stays
     * today, so the chosen time can fall before the current time. Any exception leaves
     * Constants.DEFAULT_TRIGGER_TIME as the result.
     */
    public static long getNextTriggerTime(int freq) {
        long triggerAfterTime = Constants.DEFAULT_TRIGGER_TIME;
        try {
            Logger.log(LOG_TAG, "freq:" + freq);

            Calendar current_calendar = Calendar.getInstance();
            Date currentTime = current_calendar.getTime();

            // currentTime was taken as a Date before add() changes the calendar, so the first log
            // line still shows the starting time.
            current_calendar.add(Calendar.DAY_OF_YEAR, freq);  // add days
            // set() after add() replaces the clock fields on the already shifted day, so the date
            // comes only from freq and the time of day only from randomInt.
            current_calendar.set(Calendar.HOUR_OF_DAY, randomInt(6, 18));
            current_calendar.set(Calendar.MINUTE, randomInt(1, 59));
            current_calendar.set(Calendar.SECOND, 0);
            current_calendar.set(Calendar.MILLISECOND, 0);

            Date triggerTime = current_calendar.getTime();

            // Uses a 12-hour clock with an AM/PM marker. It serves only the two log lines; the
            // returned value does not depend on it.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
            String currentDate = sdf.format(currentTime);

            String triggerDate = sdf.format(triggerTime);
            Logger.log(LOG_TAG, currentDate);
            Logger.log(LOG_TAG, triggerDate);

            triggerAfterTime = triggerTime.getTime();

        } catch (Exception e) {
            Logger.logError(e);
        }

        return triggerAfterTime;
    }

    /**
     * Renders the view through its drawing cache and returns a bitmap created from that cache. The
     * cache is then destroyed and disabled, so the view no longer holds it. Any exception, for
     * example when the cache cannot be built and comes back null, is logged and null is returned,
     * so callers must handle null.
     */
    public static Bitmap getImageViewBitmap(ImageView imageView) {
        Bitmap bitmap = null;
        try {
            imageView.setDrawingCacheEnabled(true);
            imageView.buildDrawingCache();
            // createBitmap has to run before destroyDrawingCache, which releases the cache bitmap
            // it reads from.
            bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
            imageView.destroyDrawingCache();
            imageView.setDrawingCacheEnabled(false);


        } catch (Exception e) {
            Logger.logError(e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Same steps as getImageViewBitmap, applied to a whole layout so that all of its children
     * appear in the result. Returns null on failure.
     */
    public static Bitmap getLayoutBitmap(RelativeLayout mainRelativeLayout) {
        Bitmap bitmap = null;
        try {
            mainRelativeLayout.setDrawingCacheEnabled(true);
            mainRelativeLayout.buildDrawingCache();
            bitmap = Bitmap.createBitmap(mainRelativeLayout.getDrawingCache());
            mainRelativeLayout.destroyDrawingCache();
            mainRelativeLayout.setDrawingCacheEnabled(false);


        } catch (Exception e) {
            Logger.logError(e);
            bitmap = null;
        }
        return bitmap;

    }

    /**
     * Formats an epoch-millisecond value with the given pattern, in the device's default locale
     * and time zone. An invalid pattern is rejected by the constructor, which sits outside the
     * try, so that exception reaches the caller. Failures inside the try give "".
     */
    public static String formatDate(long dateTimeMillis, String format) {
        SimpleDateFormat originalFormat = new SimpleDateFormat(format, Locale.getDefault());
        String formattedDate = "";
        try {
            formattedDate = originalFormat.format(new Date(dateTimeMillis));
        } catch (Exception e) {
            Logger.logError(e);
            formattedDate = "";
        }
        return formattedDate;
    }

    /**
     * Returns the absolute path of the app folder under Constants.STORAGE_ROOT, creating the
     * folder if needed. It returns "" when external storage is not mounted, when write permission
     * is missing, or when the folder still cannot be made. Only in that last case, and only when
     * the storage root exists and showDialog is true, a dialog offers to open the storage
     * settings. The method returns "" at once and does not wait for the user's choice.
     */
    public static String getOrCreateAppDirectory(final Activity activity, boolean showDialog) {
        String dirPath = "";
        Logger.log(AppUtils.LOG_TAG, "canReadWritePermission");

        // Both checks come first. When either fails, no folder is touched, no dialog is shown and
        // "" is returned.
        if (isSdCardMounted() && hasWriteStoragePermission(activity)) {
            Logger.log(AppUtils.LOG_TAG, "isSDcardMounted && hasExternalStoragePermission");
            File file = new File(Constants.STORAGE_ROOT, "Micky Mouse Photo Editor");
            Logger.log(AppUtils.LOG_TAG, "External Storage: " + file.getAbsolutePath());
            // mkdirs is tried up to twice, and a failure is only logged. The existence check that
            // follows decides whether a path is returned.
            if (!file.exists()) {
                Logger.log(AppUtils.LOG_TAG, "!file.exists() try 1");
                if (!file.mkdirs()) {
                    Logger.log(AppUtils.LOG_TAG, "Problem creating wallpaper folder");
                }
            }

            file = new File(Constants.STORAGE_ROOT, "Micky Mouse Photo Editor");
            if (!file.exists()) {
                Logger.log(AppUtils.LOG_TAG, "!file.exists() try 2");
                if (!file.mkdirs()) {
                    Logger.log(AppUtils.LOG_TAG, "Problem creating wallpaper folder");
                }
            }

            file = new File(Constants.STORAGE_ROOT, "Micky Mouse Photo Editor");
            if (file.exists()) {
                dirPath = file.getAbsolutePath();
                Logger.log(AppUtils.LOG_TAG, "External Storage dirPath: " + dirPath);
            }

            // The dialog appears only when the storage root is present but the folder is missing,
            // which tells an unwritable root apart from an absent one.
            if (new File(Constants.STORAGE_ROOT).exists()) {
                if (!file.exists()) {
                    if (showDialog) {
                        try {
                            // getDialogTheme wraps the activity in a light dialog theme chosen by
                            // platform version.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogTheme(activity));
                            builder.setMessage(R.string.sdcard_scan_message);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                        // Opens the storage settings with startActivityForResult,
                                        // so the activity gets Constants.REQUEST_CODE_SDCARD_SCAN
                                        // back in onActivityResult when the user returns. Errors
                                        // are reported under the "CreateDir" label.
                                        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.startActivityForResult(intent, Constants.REQUEST_CODE_SDCARD_SCAN);
                                    } catch (Exception e) {
                                        Logger.reportError(activity, "CreateDir", e);
                                    }
                                }
                            });

                            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        Logger.logError(e);
                                    }
                                }
                            });

                            // show() must come before getButton, because an AlertDialog's buttons
                            // exist only once it is shown. Both buttons then take the colour
                            // stored under APP_COLOR_THEME, default "#424242". If Color.parseColor
                            // rejects the stored value, the exception goes to the outer catch
                            // after the dialog is already visible, and the buttons keep their
                            // default colours.
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                            int theme_color = Color.parseColor(getStringPreference(activity, "APP_COLOR_THEME", "#424242"));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme_color);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme_color);

                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            }

        }
        return dirPath;
    }

    /**
     * Writes bmp to pictureName.format in an app folder under the public Pictures directory and
     * returns the file's path, or null on any failure. If that folder cannot be created, a folder
     * of the same name at the external storage root is used instead. Only "png" and "jpg" are
     * matched, ignoring case. Any other format, "jpeg" included, is written as PNG while the file
     * keeps the given extension.
     */
    public static String savePicture(Context context, Bitmap bmp, String pictureName, int quality, String format) {
        String picturePath = null;
        boolean success = true;
        // Get the directory for the user's public pictures directory.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Micky Mouse Photo Editor");

        if (!file.exists()) {
            success = file.mkdirs();
            if (!success) {
                Logger.log("savePicture", file + " not success");
                file = new File(dirPath, "Micky Mouse Photo Editor");
                // exists() is checked first so that an already present fallback folder counts as
                // success, since mkdirs returns false for a directory that exists.
                success = file.exists() || file.mkdirs();

            }
        }
        if (success) {
            Logger.log("savePicture", file + " is success");
            // Example: pictureName "edit_01" with format "jpg" gives a file named edit_01.jpg in
            // the chosen folder.
            File newFile = new File(file, pictureName + "." + format);
            try {
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }

                // FileOutputStream truncates an existing file, so earlier content under the same
                // name is replaced.
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    // The quality argument has no effect on PNG, which is lossless. It matters
                    // only for JPEG, where a value from 0 to 100 trades file size for detail.
                    if (format.equalsIgnoreCase("png")) {
                        bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    } else if (format.equalsIgnoreCase("jpg")) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    } else {
                        bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    }
                    // The stream is closed before registerFile hands the file to the application
                    // object. picturePath is set only after both steps succeed, so null means the
                    // save did not complete.
                    fos.close();
                    registerFile(context, newFile);
                    picturePath = newFile.toString();

                } catch (Exception e) {
                    // A failure during compress or registration closes the stream, reports the
                    // error and leaves picturePath null.
                    fos.close();
                    Logger.log("savePicture", "cannot save picture");
                    Logger.reportError(context, "savePicture", e);
                }
            } catch (IOException e) {
                Logger.log("savePicture", "cannot save picture");
                Logger.reportError(context, "savePicture", e);
            }
        } else {
            Logger.log("savePicture", file + " not success");
        }

        return picturePath;

    }

    /**
     * Rewrites a date string from one pattern into another, both in the default locale. For
     * example, "05-03-2017" read with "dd-MM-yyyy" and written with "yyyy-MM-dd" gives
     * "2017-03-05". A string that fails to parse, or a bad finalFormat, yields "". An invalid
     * intendedFormat throws from the constructor before the try.
     */
    public static String convertDateFormat(String date, String intendedFormat, String finalFormat) {
        String finalDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(intendedFormat, Locale.getDefault());
        try {
            Date d = sdf.parse(date);
            DateFormat df2 = new SimpleDateFormat(finalFormat, Locale.getDefault());
            finalDate = df2.format(d);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return finalDate;
    }

    /**
     * Adds one to the stored Common_Counter and broadcasts the new total in the "some_msg" extra,
     * using action android.intent.action.SETCOMMONPREF. The read for the extra sees the new value
     * because apply() updates the in-memory preferences at once, even though the disk write comes
     * later. A failed broadcast is only printed, and the counter stays incremented.
     */
    public static void incrementCommonCounter(Activity activity) {
        AppUtils.putIntPreference(activity, "Common_Counter", AppUtils.getIntPreference(activity, "Common_Counter", 0) + 1);
        try {
            Intent intent = new Intent("android.intent.action.SETCOMMONPREF");
            intent.putExtra("some_msg", AppUtils.getIntPreference(activity, "Common_Counter", 0));
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the event to the application object. If the application class is not MyApplication,
     * the cast fails and the error is only logged.
     */
    public static void logEvent(Activity activity, String event) {
        try {
            ((MyApplication) activity.getApplicationContext()).trackEvent(activity, event);
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
     */
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Points the intent at the first resolving activity whose lowercased package name starts with
     * prefix. The name is lowercased before the comparison, so prefix must itself be lowercase to
     * match. For example, prefix "com.example" matches "Com.Example.App", and the intent gets the
     * name in its original case. The first match wins, in the order the package manager returns
     * them. If nothing resolves or nothing matches, the intent is left unchanged.
     */
    public static void setPackageByPrefix(Context context, Intent intent, String prefix) {
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < infoList.size(); i++) {
            Logger.log("packageName:", infoList.get(i).activityInfo.packageName.toLowerCase() + "");
            if (infoList.get(i).activityInfo.packageName.toLowerCase().startsWith(prefix)) {
                intent.setPackage(infoList.get(i).activityInfo.packageName);
                break;
            }

        }

    }

    /**
     * scanFile runs whether or not the file existed or was deleted.
     */
    public static void removeFromDownloads(Context context, File file) {
        // A delete that returns false passes silently. Only exceptions, from the file checks or
        // from scanFile, are logged.
        try {
            if (file.exists()) {
                Logger.log("removeFromDownload", "exists");
                if (file.delete()) {
                    Logger.log("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.log("removeFromDownload", " file not exist to delete from download folder");
            }
            scanFile(context, file);


        } catch (Exception e) {
            Logger.logError(e);
        }


    }

    /**
     * Stores the value. All preference helpers share one private file named
     * after the package, so keys must be unique app-wide.
     */
    public static void putIntPreference(Context context, String key, int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            // apply() updates the in-memory store at once and finishes the disk write in the
            // background, so a getIntPreference right after this call already sees the new value.
            editor.apply();
        } catch (Exception e) {
            // Failures are only printed, so a caller cannot tell that the value was not stored.
            e.printStackTrace();
        }
    }

    /**
     * FEATURE_CAMERA denotes a camera facing away from the screen, so a device with only a front
     * camera returns false.
     */
    public static boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * getBoolean-style unboxing applies here: putBoolean takes a primitive, so a null value throws
     * inside the try, is printed, and nothing is stored.
     */
    public static void putBooleanPreference(Context context, String key, Boolean value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing a null value to putString removes the key, so a later getStringPreference returns
     * its default.
     */
    public static void putStringPreference(Context context, String key, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored REPEAT_TIME, default "N/A", is only logged. Passing true restarts the
     * notification alarm through startNotificationAlarm, and passing false cancels it.
     */
    public static void setNotificationAlarm(boolean startNotificationService, Context context) {
        String repeatTime = getStringPreference(context, "REPEAT_TIME", "N/A");
        Logger.log(LOG_TAG, "notification service previous repeated " + repeatTime);

        if (startNotificationService) {
            startNotificationAlarm(context);
        } else {
            stopAlarm(context);
        }

    }

    /**
     * Only the lookup's success matters; the activity list that GET_ACTIVITIES loads is ignored.
     * NameNotFoundException means false, and any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the put helpers, the read helpers have no try. A key stored with another type makes
     * getInt throw ClassCastException to the caller.
     */
    public static int getIntPreference(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);

    }

    /**
     * API 11 and later get the Holo light dialog theme without an action bar. Older versions get
     * the light theme without a title bar.
     */
    public static ContextThemeWrapper getDialogTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            return new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }
    }

    /**
     * Returns defaultValue, which may be null, when the key is absent. A key stored with another
     * type throws ClassCastException.
     */
    public static String getStringPreference(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Lists pictures from the folder savePicture uses, resolved the same way, so this call creates
     * the folder if it is missing. Only files whose names begin with the app folder name are kept,
     * so a picture saved under any other name is not listed. The result is sorted newest first by
     * modification time. It is empty when the folder is missing, unusable or unreadable.
     */
    public static ArrayList<FileItem> getSavedPictures() {
        boolean success = true;
        ArrayList<FileItem> files_list = new ArrayList<>();

        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Micky Mouse Photo Editor");

        if (!file.exists()) {
            success = file.mkdirs();
            if (!success) {
                Logger.log("savePicture", file + " not success");
                file = new File(dirPath, "Micky Mouse Photo Editor");
                success = file.exists() || file.mkdirs();

            }
        }
        // isDirectory rules out a plain file that carries the folder name.
        if (success && file.isDirectory()) {
            // listFiles gives null when the folder cannot be read, e.g. without storage permission.
            File files[] = file.listFiles();

            for (int i = 0; files != null && i < files.length; i++) {

                // A FileItem is built for every entry but added only when the name test passes.
                FileItem fileItem = new FileItem();
                Logger.log(AppUtils.LOG_TAG, "path:" + files[i].getAbsolutePath());
                // The path test holds for every entry here, because the folder name is part of the
                // path; the name prefix is the test that filters.
                if (files[i].getAbsolutePath().contains("Micky Mouse Photo Editor") &&
                        files[i].getName().startsWith("Micky Mouse Photo Editor")) {
                    fileItem.path = files[i].getAbsolutePath();
                    fileItem.lastModified = files[i].lastModified();
                    files_list.add(fileItem);
                }
            }
            // newest first
            Collections.sort(files_list, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem f1, FileItem f2) {
                    // Plain comparisons avoid subtracting longs, which could overflow and flip the
                    // sign. For (100, 200) this returns 1, so the item with time 200 comes first.
                    return f1.lastModified < f2.lastModified ? 1
                            : (f1.lastModified == f2.lastModified ? 0 : -1);
                }
            });
        }

        return files_list;
    }

    /**
     * Passes the file to the application object's refreshGallery. If the application class is not
     * MyApplication, the cast fails and the error is only logged.
     */
    public static void registerFile(Context context, File file) {
        try {
            ((MyApplication) context.getApplicationContext()).refreshGallery(file);

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Passes the file to the application object's logGalleryScan. A failed cast or call is only
     * logged.
     */
    public static void scanFile(Context context, File file) {
        try {
            (((MyApplication) context.getApplicationContext())).logGalleryScan(file);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Reads Constants.ONE_TIME_FLAG_KEY and returns false until it has been stored as true.
     */
    public static boolean isOneTimeFlagSet(Context context) {
        return AppUtils.getBooleanPreference(context, Constants.ONE_TIME_FLAG_KEY, false);

    }

    /**
     * defaultValue is unboxed for getBoolean, so passing null throws to the caller.
     */
    public static boolean getBooleanPreference(Context context, String key, Boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);

    }

    /**
     * Returns a path for a JPEG file named after the current epoch milliseconds, e.g.
     * 1500000000123.jpg. The app folder sits on external storage when that is mounted, or under
     * the system root directory when it is not. Only the folder is created, not the file. Two
     * calls in the same millisecond return the same path. The result is null when the folder
     * cannot be made or any exception occurs.
     */
    public static File createImageFile() {
        File image = null;

        try {
            File folder;
            if (isSdCardMounted()) {
                folder = new File(Environment.getExternalStorageDirectory(), "Micky Mouse Photo Editor");
            } else {
                folder = new File(Environment.getRootDirectory(), "Micky Mouse Photo Editor");
            }

            if (folder.exists() || folder.mkdirs()) {
                image = new File(folder.getPath() + File.separator + new Date().getTime() + ".jpg");
            }

        } catch (Exception ignored) {
        }

        return image;

    }

    /**
     * Reads Constants.OTHER_FLAG_KEY and returns false until it has been stored as true.
     */
    public static boolean isOtherFlagSet(Context context) {
        return AppUtils.getBooleanPreference(context, Constants.OTHER_FLAG_KEY, false);

    }

    /**
     * Returns true when the stored show_ad_after_days is 0, which is its default. Otherwise it
     * returns true only when more days than that setting have passed since
     * last_user_ad_update_date, whose default is "01-01-2016".
     */
    public static boolean isAdDue(Context context) {
        String last_update = getStringPreference(context, "last_user_ad_update_date", "01-01-2016");
        String current_update = formatDate(new Date().getTime(), "dd-MM-yyyy");

        // Dates are kept as dd-MM-yyyy but daysBetween parses only yyyy-MM-dd, hence this
        // conversion. If the stored date is unreadable, it converts to "" and daysBetween gives 0,
        // so any positive threshold then yields false.
        String updatePreviousDate = convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd");
        String updateCurrentDate = convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd");
        int day_different = daysBetween(updatePreviousDate, updateCurrentDate);

        Logger.log("checkForAdLoad", "last_update:" + last_update);
        Logger.log("checkForAdLoad", "current_update:" + current_update);
        Logger.log("checkForAdLoad", "day_different:" + day_different);

        // Example: last "01-03-2017" and today "05-03-2017" give 4 days, so a threshold of 3
        // returns true and a threshold of 4 returns false.
        return AppUtils.getIntPreference(context, "show_ad_after_days", 0) == 0 || day_different > AppUtils.getIntPreference(context, "show_ad_after_days", 0);
    }

    /**
     * Returns 2 when the random draw falls above the first ratio, otherwise 1. With the defaults
     * 100 and 0, the draw never exceeds 100, so the result is always 1.
     */
    public static int getRandomAdType(Context context) {
        int google_ratio = AppUtils.getIntPreference(context, "google_ad_ratio", 100);
        int fb_ratio = AppUtils.getIntPreference(context, "facebook_ad_ratio", 0);

        // Example with ratios 70 and 30: draws 1 to 70 give 1 and draws 71 to 100 give 2. With
        // both ratios 0, randomInt(1, 0) returns 0, which is not above 0, so the result is 1.
        int randomNo = AppUtils.randomInt(1, google_ratio + fb_ratio);
        Logger.log("GetRandomAd", "Google Ratio: " + google_ratio);
        Logger.log("GetRandomAd", "Facebook Ratio: " + fb_ratio);
        Logger.log("GetRandomAd", "Random Number: " + randomNo);

        if (randomNo > google_ratio) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns null when the asset is missing or unreadable, so callers must check before applying
     * it to a view.
     */
    public static Typeface getRobotoMediumTypeface(Context context) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception e) {
            Logger.logError(e);
        }

        return tf;
    }

    /**
     * Same as getRobotoMediumTypeface, for the regular-weight font file.
     */
    public static Typeface getRobotoRegularTypeface(Context context) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            Logger.logError(e);
        }

        return tf;
    }

    /**
     * Only the mobile and Wi-Fi networks are checked, so other connection types count as offline.
     * A network that is still connecting already counts as online. Any error gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can return null, and then the result stays false.
            if (cm != null) {

                NetworkInfo network_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo network_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (network_mobile != null && network_mobile.isConnectedOrConnecting()) {
                    isOnline = true;
                } else if (network_wifi != null && network_wifi.isConnectedOrConnecting()) {
                    isOnline = true;

                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return isOnline;

    }

    /**
     * Reads the versionCode of this app's own package. Returns 0 when the lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.logError(e);
        }
        return versionCode;
    }

    /**
     * The count starts from 0 when the key is absent.
     */
    public static void incrementNotificationCount(Context context) {
        AppUtils.putIntPreference(context, "notification_generate_count",
                AppUtils.getIntPreference(context, "notification_generate_count", 0) + 1);
    }

    /**
     * Zeroes both progress counters and draws a new target from interstitial_position, default 5.
     * For a position above 3 the target is randomInt(p-2, p), so 5 gives 3 to 5. Otherwise it is
     * randomInt(1, p), so 3 gives 1 to 3. canShowProgressAd performs the same reset.
     */
    public static void resetProgressAdCounters(Context context) {
        int progressPosition = AppUtils.getIntPreference(context, "interstitial_position", 5);
        AppUtils.putIntPreference(context, "progress_ad_counter", 0);
        AppUtils.putIntPreference(context, "ad_counter_progress", 0);
        if (progressPosition > 3) {
            AppUtils.putIntPreference(context, "progress_ad_count", AppUtils.randomInt(progressPosition - 2, progressPosition));
        } else {
            AppUtils.putIntPreference(context, "progress_ad_count", AppUtils.randomInt(1, progressPosition));
        }

        int progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", 0);
        Logger.log(LOG_TAG, "canShowAd set after progress_ad_count:" + progress_ad_count);
    }

    /**
     * The two counters rise together. They drift apart only because canShowProgressAd's target
     * branch zeroes ad_counter_progress alone.
     */
    public static void incrementProgressAdCounters(Context context) {
        AppUtils.putIntPreference(context, "progress_ad_counter",
                AppUtils.getIntPreference(context, "progress_ad_counter", 0) + 1);
        AppUtils.putIntPreference(context, "ad_counter_progress",
                AppUtils.getIntPreference(context, "ad_counter_progress", 0) + 1);
    }

    /**
     * Every call may rewrite the stored counts. Trace with position 5, target 4, and both counters
     * raised before each call. At 4 and 4 the target branch fires: it zeroes ad_counter_progress,
     * sets the target to 6 and returns true. At the next call the counters are 5 and 1, so the
     * position branch resets both, draws a new target and returns false. In this trace there is
     * one true per five events.
     */
    public static boolean canShowProgressAd(Context context) {
        boolean isTimeToShow = false;
        try {
            int progress_ad_counter = AppUtils.getIntPreference(context, "progress_ad_counter", 0);
            int progressPosition = AppUtils.getIntPreference(context, "interstitial_position", 5);
            int ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_progress", 0);
            // When no target has been stored yet, the target equals the position.
            int progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", progressPosition);

            Logger.log(LOG_TAG, "canShowAd #######################################");
            Logger.log(LOG_TAG, "canShowAd progress_ad_counter:" + progress_ad_counter);
            Logger.log(LOG_TAG, "canShowAd interstitial_position:" + progressPosition);
            Logger.log(LOG_TAG, "canShowAd ad_counter_progress:" + ad_counter_progress);
            Logger.log(LOG_TAG, "canShowAd progress_ad_count:" + progress_ad_count);

            // Hitting the position exactly also counts as a show. It resets the same way
            // resetProgressAdCounters does, then returns true.
            if (ad_counter_progress == progressPosition) {
                AppUtils.putIntPreference(context, "progress_ad_counter", 0);
                AppUtils.putIntPreference(context, "ad_counter_progress", 0);
                if (progressPosition > 3) {
                    AppUtils.putIntPreference(context, "progress_ad_count", AppUtils.randomInt(progressPosition - 2, progressPosition));
                } else {
                    AppUtils.putIntPreference(context, "progress_ad_count", AppUtils.randomInt(1, progressPosition));
                }

                int progress_ad_count_2 = AppUtils.getIntPreference(context, "progress_ad_count", 0);
                Logger.log(LOG_TAG, "canShowAd set after progress_ad_count:" + progress_ad_count_2);
                return true;
            }

            // The total count has reached the position without that show, so the state is reset
            // the same way but false is returned.
            if (progress_ad_counter >= progressPosition) {
                AppUtils.putIntPreference(context, "progress_ad_counter", 0);
                AppUtils.putIntPreference(context, "ad_counter_progress", 0);
                if (progressPosition > 3) {
                    AppUtils.putIntPreference(context, "progress_ad_count", AppUtils.randomInt(progressPosition - 2, progressPosition));
                } else {
                    AppUtils.putIntPreference(context, "progress_ad_count", AppUtils.randomInt(1, progressPosition));
                }

                int progress_ad_count_2 = AppUtils.getIntPreference(context, "progress_ad_count", 0);
                Logger.log(LOG_TAG, "canShowAd set without progress_ad_count:" + progress_ad_count_2);
            } else {
                ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_progress", 0);
                Logger.log(LOG_TAG, "canShowAd check ad_counter_progress:" + ad_counter_progress);
                // The target was met early. Only ad_counter_progress is zeroed, and the target
                // becomes position + 1. When both counters rise together, that target cannot be
                // reached before progress_ad_counter hits the position and forces a full reset.
                if (ad_counter_progress >= progress_ad_count) {
                    AppUtils.putIntPreference(context, "ad_counter_progress", 0);
                    AppUtils.putIntPreference(context, "progress_ad_count", progressPosition + 1);
                    int progress_ad_count_2 = AppUtils.getIntPreference(context, "progress_ad_count", 0);
                    Logger.log(LOG_TAG, "canShowAd set rotate progress_ad_count:" + progress_ad_count_2);
                    return true;

                }
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        // Reached only on the false paths, including after a logged exception.
        return isTimeToShow;
    }

    /**
     * Direct-ad counterpart of incrementProgressAdCounters. It raises both direct counters
     * together.
     */
    public static void incrementDirectAdCounters(Context context) {
        AppUtils.putIntPreference(context, "rotate_ad_direct_counter",
                AppUtils.getIntPreference(context, "rotate_ad_direct_counter", 0) + 1);
        AppUtils.putIntPreference(context, "ad_direct_counter_rotate",
                AppUtils.getIntPreference(context, "ad_direct_counter_rotate", 0) + 1);
    }

    /**
     * Same decision scheme as canShowProgressAd, using the direct keys, with direct_position
     * defaulting to 5 and the target defaulting to the position.
     */
    public static boolean canShowDirectAd(Context context) {
        boolean isTimeToShow = false;
        try {
            int rotate_ad_direct_counter = AppUtils.getIntPreference(context, "rotate_ad_direct_counter", 0);
            int directPosition = AppUtils.getIntPreference(context, "direct_position", 5);
            int ad_direct_counter_rotate = AppUtils.getIntPreference(context, "ad_direct_counter_rotate", 0);
            int direct_ad_count = AppUtils.getIntPreference(context, "direct_ad_count", directPosition);

            Logger.log(LOG_TAG, "canShowDirectAd #######################################");
            Logger.log(LOG_TAG, "canShowDirectAd rotate_ad_direct_counter:" + rotate_ad_direct_counter);
            Logger.log(LOG_TAG, "canShowDirectAd direct_position:" + directPosition);
            Logger.log(LOG_TAG, "canShowDirectAd ad_direct_counter_rotate:" + ad_direct_counter_rotate);
            Logger.log(LOG_TAG, "canShowDirectAd direct_ad_count:" + direct_ad_count);

            if (ad_direct_counter_rotate == directPosition) {
                AppUtils.putIntPreference(context, "rotate_ad_direct_counter", 0);
                AppUtils.putIntPreference(context, "ad_direct_counter_rotate", 0);
                if (directPosition > 3) {
                    AppUtils.putIntPreference(context, "direct_ad_count", AppUtils.randomInt(directPosition - 2, directPosition));
                } else {
                    AppUtils.putIntPreference(context, "direct_ad_count", AppUtils.randomInt(1, directPosition));
                }

                int direct_ad_count_2 = AppUtils.getIntPreference(context, "direct_ad_count", 0);
                Logger.log(LOG_TAG, "canShowDirectAd set after direct_ad_count:" + direct_ad_count_2);
                return true;
            }

            // The total count has reached the position without a show, so the state is reset and
            // false is returned.
            if (rotate_ad_direct_counter >= directPosition) {
                AppUtils.putIntPreference(context, "rotate_ad_direct_counter", 0);
                AppUtils.putIntPreference(context, "ad_direct_counter_rotate", 0);
                if (directPosition > 3) {
                    AppUtils.putIntPreference(context, "direct_ad_count", AppUtils.randomInt(directPosition - 2, directPosition));
                } else {
                    AppUtils.putIntPreference(context, "direct_ad_count", AppUtils.randomInt(1, directPosition));
                }

                int direct_ad_count_2 = AppUtils.getIntPreference(context, "direct_ad_count", 0);
                Logger.log(LOG_TAG, "canShowDirectAd set without direct_ad_count:" + direct_ad_count_2);
            } else {
                ad_direct_counter_rotate = AppUtils.getIntPreference(context, "ad_direct_counter_rotate", 0);
                Logger.log(LOG_TAG, "canShowDirectAd check ad_direct_counter_rotate:" + ad_direct_counter_rotate);
                // The target was met early: only ad_direct_counter_rotate is zeroed and the target
                // becomes position + 1.
                if (ad_direct_counter_rotate >= direct_ad_count) {
                    AppUtils.putIntPreference(context, "ad_direct_counter_rotate", 0);
                    AppUtils.putIntPreference(context, "direct_ad_count", directPosition + 1);
                    int direct_ad_count_2 = AppUtils.getIntPreference(context, "direct_ad_count", 0);
                    Logger.log(LOG_TAG, "canShowDirectAd set rotate direct_ad_count:" + direct_ad_count_2);
                    return true;

                }
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        return isTimeToShow;
    }

    /**
     * Rotate-ad counterpart of the other increment methods. It raises both rotate counters
     * together.
     */
    public static void incrementRotateAdCounters(Context context) {
        AppUtils.putIntPreference(context, "rotate_ad_counter", AppUtils.getIntPreference(context, "rotate_ad_counter", 0) + 1);
        AppUtils.putIntPreference(context, "ad_counter_rotate", AppUtils.getIntPreference(context, "ad_counter_rotate", 0) + 1);
    }

    /**
     * Same scheme again, using the rotate keys, but with different defaults. rotate_ad_counter
     * reads as 1 when absent, and rotate_position is 3, so a reset draws the target from
     * randomInt(1, 3) because 3 is not above 3. With nothing stored, a first call sees 1, 0 and a
     * target of 3: no branch fires, and it returns false.
     */
    public static boolean canShowRotateAd(Context context) {
        boolean isTimeToShow = false;
        try {
            int rotate_ad_counter = AppUtils.getIntPreference(context, "rotate_ad_counter", 1);
            int rotatePosition = AppUtils.getIntPreference(context, "rotate_position", 3);
            int ad_counter_rotate = AppUtils.getIntPreference(context, "ad_counter_rotate", 0);
            int rotate_ad_count = AppUtils.getIntPreference(context, "rotate_ad_count", rotatePosition);

            Logger.log(LOG_TAG, "canShowRotateAd #######################################");
            Logger.log(LOG_TAG, "canShowRotateAd rotate_ad_counter:" + rotate_ad_counter);
            Logger.log(LOG_TAG, "canShowRotateAd rotate_position:" + rotatePosition);
            Logger.log(LOG_TAG, "canShowRotateAd ad_counter:" + ad_counter_rotate);
            Logger.log(LOG_TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);

            if (ad_counter_rotate == rotatePosition) {
                AppUtils.putIntPreference(context, "rotate_ad_counter", 0);
                AppUtils.putIntPreference(context, "ad_counter_rotate", 0);
                if (rotatePosition > 3) {
                    AppUtils.putIntPreference(context, "rotate_ad_count", AppUtils.randomInt(rotatePosition - 2, rotatePosition));
                } else {
                    AppUtils.putIntPreference(context, "rotate_ad_count", AppUtils.randomInt(1, rotatePosition));
                }

                int rotate_ad_count_2 = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
                Logger.log(LOG_TAG, "canShowRotateAd set after rotate_ad_count:" + rotate_ad_count_2);
                return true;
            }

            if (rotate_ad_counter >= rotatePosition) {
                AppUtils.putIntPreference(context, "rotate_ad_counter", 0);
                AppUtils.putIntPreference(context, "ad_counter_rotate", 0);
                if (rotatePosition > 3) {
                    AppUtils.putIntPreference(context, "rotate_ad_count", AppUtils.randomInt(rotatePosition - 2, rotatePosition));
                } else {
                    AppUtils.putIntPreference(context, "rotate_ad_count", AppUtils.randomInt(1, rotatePosition));
                }

                int rotate_ad_count_2 = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
                Logger.log(LOG_TAG, "canShowRotateAd set without rotate_ad_count:" + rotate_ad_count_2);
            } else {
                ad_counter_rotate = AppUtils.getIntPreference(context, "ad_counter_rotate", 0);
                Logger.log(LOG_TAG, "canShowRotateAd check ad_counter:" + ad_counter_rotate);
                // The target was met early: only ad_counter_rotate is zeroed and the target
                // becomes position + 1.
                if (ad_counter_rotate >= rotate_ad_count) {
                    AppUtils.putIntPreference(context, "ad_counter_rotate", 0);
                    AppUtils.putIntPreference(context, "rotate_ad_count", rotatePosition + 1);
                    int rotate_ad_count_2 = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
                    Logger.log(LOG_TAG, "canShowRotateAd set rotate rotate_ad_count:" + rotate_ad_count_2);
                    return true;

                }
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        return isTimeToShow;
    }

    /**
     * Cancels and then sets, each through a new AlarmReceiver. A failure in the cancel is only
     * logged, so setting still runs.
     */
    public static void startNotificationAlarm(final Context context) {
        AppUtils.stopAlarm(context);
        AppUtils.startAlarm(context);
    }

    /**
     * Failures are logged with e.toString() only, without a stack trace.
     */
    public static void startAlarm(Context context) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.setAlarm(context);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * The log line after cancelAlarm is written only when the cancel did not throw.
     */
    public static void stopAlarm(Context context) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.cancelAlarm(context);
            Logger.log(LOG_TAG, "after stoping : Alarm is not active");
        } catch (Exception e) {
            Logger.log(LOG_TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * On API 23 and later this reflects the runtime grant, so it can be false even when the
     * manifest requests the permission.
     */
    public static boolean hasWriteStoragePermission(Context context) {
        boolean hasPermission = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }
}
