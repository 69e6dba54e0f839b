package com.zalvabex.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.userinterface.customviews.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed applications with a tick for the ones whose notifications the lock screen
 * shows. Ticking or unticking a row adds or removes its package in the allowed applications.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Replaced as a whole by setAppsChecked, which runs off the main thread.
     */
    private volatile List<AppInfo> apps;
    private final Activity activity;

    /**
     * A null list (a fragment recreated by the system) starts empty.
     */
    public AppListAdapter(List<AppInfo> apps, Activity activity) {
        this.apps = apps != null ? apps : new ArrayList<AppInfo>();
        this.activity = activity;
    }

    /**
     * Marks every listed application with its allowed state. With reload, or while nothing is
     * listed yet, the installed applications are read again first, sorted by name. May run off the
     * main thread; the caller refreshes the list afterwards.
     */
    public void setAppsChecked(Context context, boolean reload) {
        List<AppInfo> list = (reload || apps.isEmpty()) ? loadInstalledApps(context) : new ArrayList<AppInfo>(apps);
        Set<String> allowedApplications = LockPreferences.getAllowedApplications(context);
        for (AppInfo app : list) {
            app.setChecked(allowedApplications.contains(app.getPackageName()));
        }
        apps = list;
    }

    private List<AppInfo> loadInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> applications = pm.getInstalledApplications(0);
        List<AppInfo> list = new ArrayList<>();
        for (ApplicationInfo applicationInfo : applications) {
            list.add(new AppInfo(pm.getApplicationLabel(applicationInfo).toString(),
                    applicationInfo.packageName, pm.getApplicationIcon(applicationInfo)));
        }
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo first, AppInfo second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return list;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.nameText.setText(app.getName());
        holder.packageText.setText(app.getPackageName());
        holder.iconView.setImageDrawable(app.getIcon());
        holder.checkBox.setChecked(app.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                AppInfo app = apps.get(position);
                setAllowed(app, !app.isChecked());
                holder.checkBox.setChecked(app.isChecked());
            }
        });
    }

    private void setAllowed(AppInfo app, boolean allowed) {
        app.setChecked(allowed);
        if (allowed) {
            LockPreferences.addAllowedApplication(activity, app.getPackageName());
        } else {
            LockPreferences.removeAllowedApplication(activity, app.getPackageName());
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;
        final TextView packageText;
        final CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            nameText = itemView.findViewById(R.id.app_name);
            packageText = itemView.findViewById(R.id.app_package);
            checkBox = itemView.findViewById(R.id.app_allowed_check_box);
        }
    }
}
