/*
 * Lists call log entries in a RecyclerView, newest first, with each row showing number, name and a
 * call-type icon, and opens a WhatsApp chat for the tapped number through an api.whatsapp.com
 * link. bindItem stores each row's reversed list index as the view tag, and the click listener in
 * CallViewHolder reads it back to pick the entry for openWhatsApp. The items and names lists share
 * that index, and the country code prefix comes from MainActivity.countryCode.
 */
package directsend.unsavednumber.messagewhatsapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import directsend.unsavednumber.messagewhatsapp.Activity.MainActivity;
import directsend.unsavednumber.messagewhatsapp.CallLogEntry;
import directsend.unsavednumber.messagewhatsapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public  class CallLogAdapter extends RecyclerView.Adapter {
   Activity activity;
   /**
    * items and names run in parallel: names.get(i) labels items.get(i), so names needs at least as
    * many entries as items.
    */
   List<CallLogEntry> items;
   List<String> names;

   @Override
   public int getItemCount() {
       // A null list counts as empty and gives zero rows.
       if (this.items != null) {
           return this.items.size();
       }
       return 0;
   }

   public CallLogAdapter(Activity activity, List<CallLogEntry> list,List<String> name){
       this.activity = activity;
       this.items = list;
       this.names= name;

   }
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return inflateViewHolder(parent, viewType);
   }


    /**
     * pos is an index into items, already reversed by bindItem, not an adapter position;
     * countryCode is put in front of the number as given, so passing "" leaves the number
     * unchanged.
     */
    public void openWhatsApp(int pos,String countryCode) {
        PackageManager packageManager = this.activity.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        String number = this.items.get(pos).getNumber();

        // Removing the plus sign turns "+911234567890" into "911234567890" for the phone
        // parameter.
        number = number.replace("+", "");
        try {
            String msg = "";
            // The country code goes directly before the stripped number. The text is empty, so nothing
            // follows "&text=".
            String url2 = "https://api.whatsapp.com/send?phone=" + countryCode + number + "&text=" + URLEncoder.encode(msg, "UTF-8");
            // With the intent limited to the WhatsApp package, resolveActivity returns null when
            // that app is absent, and the toast is shown instead of calling startActivity.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url2));
            if (i.resolveActivity(packageManager) != null) {
                this.activity.startActivity(i);
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.avail_whatsapp), Toast.LENGTH_SHORT).show();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
       bindItem((CallViewHolder) holder, i);
   }

   public void bindItem(CallViewHolder holder, int position) {
       // Entries are shown newest first, so the list is read from its end.
       position = (this.items.size() - (position + 1));
       CallLogEntry item = this.items.get(position);
       holder.numberView.setText(item.getNumber());
       holder.nameView.setText(names.get(position));
       // The tag holds the reversed index so the click handler finds the same entry without
       // redoing the arithmetic.
       holder.itemView.setTag(position);
       // Any type string other than these three sets no icon here.
       switch (item.getType()) {
           case "OUTGOING":
               holder.typeIcon.setImageResource(R.drawable.outgoing);
               return;
           case "INCOMING":
               holder.typeIcon.setImageResource(R.drawable.incoming);
               return;
           case "MISSED":
               holder.typeIcon.setImageResource(R.drawable.misscall);
               return;
           default:
               return;
       }
   }



   public CallViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
       // viewType is ignored, so every row uses the same layout.
       return new CallViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_layout, null));
   }

    /**
     * Being an inner class lets the click listener reach the adapter's items and activity and call
     * openWhatsApp.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView numberView;
        ImageView typeIcon;

        public CallViewHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.textView);
            this.nameView = itemView.findViewById(R.id.textView1);
            this.typeIcon = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = (Integer) view.getTag();

                    // A number of exactly ten characters is treated as lacking a country code, so
                    // the user chooses: Yes prefixes MainActivity.countryCode, No sends it
                    // unchanged. Any other length opens directly with no prefix.
                    if(items.get(pos).getNumber().length()==10){

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Do you want to add country code of this number?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        openWhatsApp(pos, MainActivity.countryCode);

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        openWhatsApp(pos, "");

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Alert");
                        // This call overrides the builder's setCancelable(false), so the back key
                        // can dismiss the dialog, and dismissing it opens nothing.
                        alert.setCancelable(true);

                        alert.show();


                    }
                    else {

                        openWhatsApp(pos, "");
                    }

                }
            });
        }
    }
}
