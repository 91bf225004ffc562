/*
 * Robolectric tests that drive MainActivity against an in-memory call-log provider holding three
 * fixed calls. start registers the provider and can grant permission before setup, and list idles
 * the looper and fetches the RecyclerView. assertRows checks row order and icons, and open taps a
 * row, optionally presses a dialog button, then reads the link of the activity started. Tests that
 * follow links register a package whose activity accepts https views, so the view intent can
 * resolve.
 */
package directsend.unsavednumber.messagewhatsapp.Activity;

import static android.Manifest.permission.READ_CALL_LOG;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import directsend.unsavednumber.messagewhatsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String URL = "https://api.whatsapp.com/send?phone=";
    final Application app = RuntimeEnvironment.getApplication();

    /** Stand-in for the phone's call log. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
         * starts empty until onCreate fills it.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The column names match the CallLog.Calls constants the activity projects and sorts
            // by, so its query runs here unchanged.
            db.execSQL("CREATE TABLE calls(number, type, name, date)");
            // Dates 1, 3, 2 give the ascending order Bob, Cy, Ann, which the screen shows reversed
            // as Ann, Cy, Bob; Bob's type is 1, Ann's 2 and Cy's 3.
            db.execSQL("INSERT INTO calls VALUES (?,?,?,?), (?,?,?,?), (?,?,?,?)", new Object[]{
                    "5550199", 1, "Bob", 1, "5550100123", 2, "Ann", 3, "+15550100", 3, "Cy", 2});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    MainActivity start(boolean granted) {
        if (granted) {
            // Permission has to be granted before setup because onCreate checks it on the first
            // pass.
            shadowOf(app).grantPermissions(READ_CALL_LOG);
        }
        // Registering under CallLog.AUTHORITY routes the activity's CallLog.Calls.CONTENT_URI
        // query to this provider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    RecyclerView list(MainActivity activity) {
        // Idling lets the RecyclerView lay out so its rows exist as children; child 0 of the
        // content frame is null when setContentView never ran.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    void assertRows(MainActivity activity) {
        // The icons are listed in screen order: Ann's type 2 is outgoing, Cy's type 3 is missed
        // and Bob's type 1 is incoming.
        int[] icons = {R.drawable.outgoing, R.drawable.misscall, R.drawable.incoming};
        RecyclerView list = list(activity);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.imageView);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            rows += ((TextView) row.findViewById(R.id.textView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textView1)).getText() + ",";
        }
        assertEquals("5550100123 Ann,+15550100 Cy,5550199 Bob,", rows);
    }

    /** Taps a row, then the dialog's button if one is given, and returns the link opened. */
    String open(MainActivity activity, int row, int button) {
        list(activity).getChildAt(row).performClick();
        // A button of 0 means the tap is expected to open no dialog.
        if (button != 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity consumes the recorded intent, so a second open in one test sees
        // only its own start; null means nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getData().toString();
    }

    void installWhatsApp() throws Exception {
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Chat");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    @Test
    public void showsCallLogNewestFirst() {
        assertRows(start(true));
    }

    @Test
    public void asksForCallLogThenShowsIt() {
        MainActivity activity = start(false);
        assertEquals(READ_CALL_LOG, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(list(activity));
        shadowOf(app).grantPermissions(READ_CALL_LOG);
        // The grant result 0 equals PERMISSION_GRANTED, which is all the callback checks.
        activity.onRequestPermissionsResult(1, new String[]{READ_CALL_LOG}, new int[]{0});
        assertRows(activity);
    }

    @Test
    public void tenDigitNumberAsksForCountryCode() throws Exception {
        // SIM country "in" makes the stored code 91. The positive button prefixes it to the
        // ten-digit number, while the negative button opens the number unchanged.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        installWhatsApp();
        MainActivity activity = start(true);
        assertEquals(URL + "915550100123&text=", open(activity, 0, AlertDialog.BUTTON_POSITIVE));
        assertEquals(URL + "5550100123&text=", open(activity, 0, AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void otherNumberOpensAtOnceOrShowsToast() throws Exception {
        MainActivity activity = start(true);
        // Before the package is installed, row 1 starts nothing and a toast appears. Afterwards
        // the leading plus of +15550100 is dropped in the link and no dialog is shown.
        assertNull(open(activity, 1, 0));
        assertEquals(activity.getString(R.string.avail_whatsapp), ShadowToast.getTextOfLatestToast());
        installWhatsApp();
        assertEquals(URL + "15550100&text=", open(activity, 1, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
