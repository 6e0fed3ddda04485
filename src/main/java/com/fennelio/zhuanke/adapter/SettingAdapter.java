/*
 * Binds a list of SettingEntity rows into a RecyclerView, using each entity's tag both as the view
 * type and as the switch for what a row holds. onCreateViewHolder picks one of two layouts from
 * that type. onBindViewHolder fills the title and icon for every row, then wires a spinner for the
 * three spinner tags. The color and launch spinners read and write their own keys in the default
 * SharedPreferences, and YinzhangAdapter reads the color key too. The language spinner only
 * reports a code to the listener, and when no listener is set, no spinner choice is saved or
 * reported.
 */
package com.fennelio.zhuanke.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.MainActivity;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.entity.SettingEntity;
import com.rey.material.widget.Spinner;

import java.util.List;

/**
 * Adapter for the settings list. The item tag doubles as the view type, so TAG_LAN,
 * TAG_LAUNCH_INDEX and TAG_COLOR_TYPE each bind a spinner for language, launch page or seal
 * color. Every other tag is a plain row with a title and an icon.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    /**
     * Used to inflate rows and resolve spinner strings; preferences and icons go through the
     * application context instead.
     */
    private Context mContext;

    /**
     * Held by reference, not copied, so a position here is the adapter position and changes to the
     * caller's list show up on the next bind.
     */
    private List<SettingEntity> settings;

    /**
     * Stays null until setOnItemClickListener is called; every callback and both preference writes
     * check it first.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * onSettingItemClick fires for taps on the row container or its title, and onLanSelected
     * receives one of zh, en, ja or ko from the language spinner.
     */
    public static interface OnRecyclerViewItemClickListener {
        void onSettingItemClick(View view, SettingEntity settingEntity);
        void onLanSelected(String code);
    }

    public SettingAdapter(Context context, List<SettingEntity> settingEntities) {
        this.mContext = context;
        this.settings = settingEntities;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View v;
        // Any tag outside these three, unknown values included, falls through to the plain row
        // layout. Both layouts must provide the ids ViewHolder looks up, because every row's title
        // and icon are set in onBindViewHolder.
        if(viewType == MainActivity.TAG_LAN || viewType == MainActivity.TAG_LAUNCH_INDEX || viewType == MainActivity.TAG_COLOR_TYPE) {
            v = LayoutInflater.from(mContext).inflate(R.layout.widget_item_setting_liabout, parent, false);
            viewHolder = new ViewHolder(v);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.widget_item_setting_li, parent, false);
            viewHolder = new ViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SettingEntity sE = settings.get(position);
        // The seal color is stored as COLOR_ORI or COLOR_BLACK, not as a spinner position. Any
        // stored value other than COLOR_ORI, missing keys included, selects the second item.
        // YinzhangAdapter reads the same key and applies grayscale only for COLOR_BLACK.
        if(sE.getTag() == MainActivity.TAG_COLOR_TYPE) {
            Spinner spn_label = (Spinner) holder.liView.findViewById(R.id.spinner_label);
            String[] items = {mContext.getResources().getString(R.string.color_ori), mContext.getResources().getString(R.string.color_black)};
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
            final int stored_int = prefs.getInt("yz_color_index", MainActivity.COLOR_ORI);
            int index = (stored_int == MainActivity.COLOR_ORI) ? 0 : 1;
            ArrayAdapter<String> adapter =new ArrayAdapter<String>(mContext, R.layout.widget_row_spn, items);
            adapter.setDropDownViewResource(R.layout.widget_row_spn_dropdown);

            spn_label.setAdapter(adapter);
            spn_label.setSelection(index);
            spn_label.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner parent, View view, int position, long id) {
                    if (mOnItemClickListener != null) {
                        // This maps position back to the stored code: 0 becomes COLOR_ORI and
                        // anything else becomes COLOR_BLACK.
                        int color_index = (position == 0) ? MainActivity.COLOR_ORI : MainActivity.COLOR_BLACK;
                        // commit blocks until the value is written, so the next bind of a
                        // YinzhangAdapter card reads the new choice.
                        prefs.edit().putInt("yz_color_index", color_index).commit();
                    }
                }
            });
        } else if(sE.getTag() == MainActivity.TAG_LAUNCH_INDEX) {
            Spinner spn_label = (Spinner) holder.liView.findViewById(R.id.spinner_label);
            String[] items = {mContext.getResources().getString(R.string.search), mContext.getResources().getString(R.string.rec), mContext.getResources().getString(R.string.setting)};
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
            // Unlike the color key, this value is the spinner position itself and defaults to 0
            // when the key is missing, so the order of items above fixes what each stored number
            // means.
            final int launch_int = prefs.getInt("yz_launch_index", 0);
            ArrayAdapter<String> adapter =new ArrayAdapter<String>(mContext, R.layout.widget_row_spn, items);
            adapter.setDropDownViewResource(R.layout.widget_row_spn_dropdown);

            spn_label.setAdapter(adapter);
            spn_label.setSelection(launch_int);
            spn_label.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner parent, View view, int position, long id) {
                    if (mOnItemClickListener != null) {
                        // The position is stored unchanged; saving needs a listener to be set,
                        // although the listener itself is not called.
                        prefs.edit().putInt("yz_launch_index", position).commit();
                    }
                }
            });
        } else if(sE.getTag() == MainActivity.TAG_LAN) {
            Spinner spn_label = (Spinner) holder.liView.findViewById(R.id.spinner_label);
            String[] items = {"汉语", "English", "日本語", "한국어"};
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApp.getIns().getApplicationContext());
            // A missing key gives zh. For example, a stored ja yields index 2, the third item; any
            // code other than en, ja or ko, zh included, maps to index 0.
            String lang_str = prefs.getString("yz_lan_setting", "zh");
            int index = 0;
            if (lang_str.equals("en")) index = 1;
            else if (lang_str.equals("ja")) index = 2;
            else if (lang_str.equals("ko")) index = 3;
            ArrayAdapter<String> adapter =new ArrayAdapter<String>(mContext, R.layout.widget_row_spn, items);
            adapter.setDropDownViewResource(R.layout.widget_row_spn_dropdown);

            spn_label.setAdapter(adapter);
            spn_label.setSelection(index);
            spn_label.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner parent, View view, int position, long id) {
                    if (mOnItemClickListener != null) {
                        // This mirrors the mapping above, so positions and codes keep the same
                        // order as items. Nothing is saved here; the listener decides what to do
                        // with the code.
                        String lan = "zh";
                        if (position == 1) lan = "en";
                        else if (position == 2) lan = "ja";
                        else if (position == 3) lan = "ko";
                        mOnItemClickListener.onLanSelected(lan);
                    }
                }
            });
        }
        // This runs for every tag, so spinner rows also show a title and icon; getIcon must return
        // a drawable resource id.
        holder.titleView.setText(sE.getTitle());
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(AndroidApp.getIns().getApplicationContext(), sE.getIcon()));
        holder.liView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onSettingItemClick(v, sE);
                }
            }
        });
        // The title gets its own copy of the handler, so a tap on it reports the same entity, with
        // the title passed as the view.
        holder.titleView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onSettingItemClick(v, sE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public int getItemViewType(int position) {
        SettingEntity se = settings.get(position);
        return se.getTag();
    }

    /**
     * Looks up views once per inflated row; liView is both the clickable container and the parent
     * searched for the spinner.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout liView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.yz_setting_tit);
            iconView = (ImageView) itemView.findViewById(R.id.yz_setting_icon);
            liView = (LinearLayout) itemView.findViewById(R.id.yz_setting_li);
        }
    }

    /**
     * Each handler reads the field when it fires, so replacing the listener also affects rows that
     * are already bound.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
