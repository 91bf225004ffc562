/*
 * Shows the device call log as a scrollable list, asking for call-log read permission first when
 * it is not yet held. onCreate stores a dialling code, derived from the SIM's country, in a public
 * static field. Both the granted path and the permission callback then reach showCallLog. It
 * queries the number, type and cached name sorted by date, builds two parallel lists and hands
 * them to CallLogAdapter. If permission is refused, no content view is ever set.
 */
package directsend.unsavednumber.messagewhatsapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import directsend.unsavednumber.messagewhatsapp.CallLogEntry;
import directsend.unsavednumber.messagewhatsapp.adapter.CallLogAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
    public static String countryCode;
    static final String[] TYPES = {"INCOMING", "OUTGOING", "MISSED"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String iso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
        // Region lookups use upper-case codes, so for example a SIM iso of "in" becomes "IN" and
        // yields the string "91".
        countryCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT)));
        if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            showCallLog();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is ignored and only the first result is checked, so a denial leaves the
        // screen empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCallLog();
        }
    }

    void showCallLog() {
        List<CallLogEntry> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Oldest first: the adapter reads the list from its end.
        Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{
                CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME}, null, null, CallLog.Calls.DATE);
        while (c.moveToNext()) {
            // Column indexes follow the projection order. Types 1, 2 and 3 map to TYPES by
            // subtracting one, so 2 gives OUTGOING, and any other type becomes an empty string.
            int type = c.getInt(1);
            items.add(new CallLogEntry(c.getString(0), type >= 1 && type <= 3 ? TYPES[type - 1] : ""));
            // names stays index-aligned with items, one entry per row, even when the cached name
            // is null.
            names.add(c.getString(2));
        }
        c.close();
        RecyclerView view = new RecyclerView(this);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(new CallLogAdapter(this, items, names));
        setContentView(view);
    }
}
