/*
 * Feeds a list view with one row per Wifidata record, showing its SSID, BSSID, encryption text and
 * a signal icon. getView reuses recycled rows through a ViewHolder kept in each row's tag. Each
 * row's unlock button opens a dialog. About ten seconds after the press, the dialog's text shows a
 * random eight-character alphanumeric string that is not taken from the row's data.
 */
package com.norlevia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevia.R;
import com.norlevia.model.Wifidata;

import java.util.ArrayList;

public class Network_adapter extends BaseAdapter {
    Context context;
    /**
     * Per adapter, so it holds no finished activity's context.
     */
    private LayoutInflater inflater = null;
    /**
     * The constructor replaces this default list with the caller's list; getCount reads its size,
     * so a null list fails there.
     */
    private ArrayList<Wifidata> data = new ArrayList<Wifidata>();

    public class ViewHolder {
        public TextView ssidname;
        public TextView bssidname;
        public TextView encryptionsname;
        ImageView ssidlevel;
        Button unlock;
    }
    public Network_adapter(Context c, ArrayList<Wifidata> data) {
        this.context = c;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;

    }


    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the Wifidata at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // On a row's first use, inflate it and cache its child views in a holder so later reuse
        // skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ssiditem_row, null);
            holder = new ViewHolder();
            holder.ssidname = convertView
                    .findViewById(R.id.txtssidname_value);

            holder.encryptionsname = convertView
                    .findViewById(R.id.txtencryptionname_value);
            holder.bssidname = convertView
                    .findViewById(R.id.txtbssidname_value);
            holder.ssidlevel =  convertView.findViewById(R.id.imgssidlevel);
            holder.unlock =convertView.findViewById(R.id.btunlock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Wifidata datarow = data
                .get(position);
        holder.ssidname.setText(datarow.getSsidname());
        holder.bssidname.setText(datarow.getBssidname());
        holder.encryptionsname.setText(datarow.getEncryptionname());
        // A new listener is set on every bind so a reused row does not keep an earlier one; it
        // ignores datarow and opens the same dialog for every row.
        holder.unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passworddialog();
            }
        });
// Levels 1 to 5 pick matching icons; any other value, such as 0, 6 or a negative number, shows the
// signal0 icon.
if(datarow.getSignallevel() == 1){
    holder.ssidlevel.setImageResource( R.drawable.ic_wifi_signal1);
}else if(datarow.getSignallevel() == 2){
    holder.ssidlevel.setImageResource( R.drawable.ic_wifi_signal2);
}else if(datarow.getSignallevel() == 3){
    holder.ssidlevel.setImageResource( R.drawable.ic_wifi_signal3);
}else if(datarow.getSignallevel() == 4){
    holder.ssidlevel.setImageResource( R.drawable.ic_wifi_signal4);
}else if(datarow.getSignallevel() == 5){
    holder.ssidlevel.setImageResource( R.drawable.ic_wifi_signal5);
}else{
    holder.ssidlevel.setImageResource( R.drawable.ic_wifi_signal0);
}
        return convertView;
    }





    /**
     * Builds a new untitled dialog on the adapter's context and schedules the text change on a
     * Handler tied to the calling thread's looper, so it must run on a looper thread such as the
     * UI thread that handles clicks.
     */
    private void passworddialog(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popdialog);
        Handler handler = new Handler();
        final TextView password = dialog.findViewById(R.id.txtpassword_value);
        final Runnable r = new Runnable() {
            public void run() {
                password.setText("Retrieved password is: " +  randomAlphaNumeric(8));
            }
        };

        // The runnable is not cancelled when the dialog closes, so it still runs after dismissal.
        handler.postDelayed(r, 10000);


        dialog.show();
        
    }
    private String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    public String randomAlphaNumeric(int count) {
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            // Math.random is in [0,1), so the index stays within 0 to 61 for the 62-character
            // alphabet; for example, 0.5 gives 31, which is 'f'.
            int character = (int)(Math.random()*ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }
}
