/*
 * Shows a list of AppInfo entries as RecyclerView rows, each with the app icon, its name and a
 * tick image that reflects the entry's battery-check flag. Tapping a tick flips the flag on the
 * adapter's entry and on the entry at the same index in Constant.appInfosMain, so the two lists
 * stay in step. The list can be emptied, refilled in place or swapped for another list, and each
 * of these is followed by a full refresh.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tools.batterysaver.Battery.Constant;
import com.tools.batterysaver.Battery.model.AppInfo;
import com.tools.batterysaver.R;

import java.util.ArrayList;

public class BatterySelectionAdapter extends RecyclerView.Adapter<BatterySelectionAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AppInfo> mAppList;
    String section = "";
    private SharedPreferences sharedPrefs;

    /**
     * Keeps the caller's list by reference, so clearAll and addAll change that same list object.
     */
    public BatterySelectionAdapter(Context context, ArrayList<AppInfo> appList) {
        mContext = context;
        mAppList = appList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passes attachToRoot as false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_battery_kill_process_adapter_lay, parent, false);

        return new BatterySelectionAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.img_app_icon.setImageDrawable(mAppList.get(position).getIcon());
        holder.txt_app_name.setText(mAppList.get(position).getAppname());

        // The image is set on both branches because a recycled row still shows its previous item's
        // tick.
        if (mAppList.get(position).isIs_battery_check()) {
            holder.check_tick.setImageResource(R.drawable.select_good);
        }else{
            holder.check_tick.setImageResource(R.drawable.unselect_good);
        }

        // Toggles the selection both in this list and in the shared app list
        holder.check_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag at tap time, so the new image and the stored flag agree even
                // after repeated taps; position is the value captured when the row was bound.
                if (mAppList.get(position).isIs_battery_check()) {
                    holder.check_tick.setImageResource(R.drawable.unselect_good);
                    mAppList.get(position).setIs_battery_check(false);

                    // Needs Constant.appInfosMain to hold the matching entry at the same index, or
                    // get throws IndexOutOfBoundsException.
                    Constant.appInfosMain.get(position).setIs_battery_check(false);

                }else {
                    holder.check_tick.setImageResource(R.drawable.select_good);
                    mAppList.get(position).setIs_battery_check(true);

                    Constant.appInfosMain.get(position).setIs_battery_check(true);

                }
            }
        });

    }

    public void clearAll() {
        mAppList.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies newList into the list already held instead of replacing it, so the list passed to the
     * constructor is changed too.
     */
    public void addAll(ArrayList<AppInfo> newList) {
        mAppList.clear();
        mAppList.addAll(newList);
        notifyDataSetChanged();

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_app_icon,check_tick;
        TextView txt_app_name;

        ViewHolder(View itemView) {
            super(itemView);
            img_app_icon = itemView.findViewById(R.id.img_app_icon);
            check_tick = itemView.findViewById(R.id.check_tick);


            txt_app_name = itemView.findViewById(R.id.txt_app_name);

        }
    }

    /**
     * Replaces the held reference, unlike addAll, so later clearAll or addAll calls act on
     * applist.
     */
    public void setList(ArrayList<AppInfo> applist){
        this.mAppList = applist;
        notifyDataSetChanged();
    }



}
