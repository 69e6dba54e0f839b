/*
 * Shows a list of AppInfo items in a scrollable recycler view and updates their state in a
 * background task. The list is handed to newInstance. onAttach keeps the host activity, which also
 * receives the list's scroll callbacks. onViewCreated builds the adapter and may jump to a saved
 * position. loadApps starts LoadAppsTask, which shows a progress dialog, calls the adapter's
 * setAppsChecked off the main thread, then redraws the list and dismisses the dialog; onDestroy
 * dismisses it too.
 */
package com.zalvabex.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elio.lock.screen.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.zalvabex.userinterface.customviews.AppInfo;

import java.util.List;

public class InstalledAppsFragment extends Fragment {

    /**
     * Held by reference, as given to newInstance, and passed to the adapter in onViewCreated.
     */
    private List<AppInfo> apps;
    private ObservableRecyclerView recyclerView;

    private NotificationsAllowedAppsActivity activity;
    /**
     * Static, so one dialog reference is shared by every instance of this fragment;
     * dismissProgressDialog clears it after closing.
     */
    private static ProgressDialog progressDialog;

    public static InstalledAppsFragment newInstance(List<AppInfo> apps) {
        InstalledAppsFragment appsFragment = new InstalledAppsFragment();
        appsFragment.setApps(apps);
        return appsFragment;
    }

    private void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        this.activity = (NotificationsAllowedAppsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_installed_applications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.applications_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // LoadAppsTask later reads this adapter back from the view and casts it to AppListAdapter,
        // so loadApps must run only after this point.
        recyclerView.setAdapter(new AppListAdapter(apps, getActivity()));

        recyclerView.setScrollViewCallbacks(activity);

        Bundle args = getArguments();
        if (args != null && args.containsKey("scroll")) {

            // Scrolling waits for the next global layout; getInt falls back to 0 if the stored
            // value is not an int.
            final int scrollPosition = args.getInt("scroll", 0);
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(scrollPosition);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    public void loadApps(boolean reload) {
        // reload is passed unchanged to the adapter's setAppsChecked.
        new LoadAppsTask(reload).execute();
    }

    private synchronized void dismissProgressDialog() {
        // A dialog that is no longer showing is left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //AsyncTask

    class LoadAppsTask extends AsyncTask<Void, Integer, Void> {
        private final boolean reload;

        LoadAppsTask(boolean reload) {
            this.reload = reload;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible before the
            // work starts.
            progressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait a little while");

        }

        /**
         * Runs off the main thread. It reads the host kept from onAttach, because getActivity()
         * is null once the fragment is detached in the meantime.
         */
        @Override
        protected Void doInBackground(Void... args) {
            // The adapter changes here, off the main thread; the view is told to redraw only in
            // onPostExecute, back on the main thread.
            AppListAdapter appListAdapter = (AppListAdapter) recyclerView.getAdapter();
            appListAdapter.setAppsChecked(activity.getApplicationContext(), reload);
            return null;
        }

        @Override
        protected void onPostExecute(Void resultCode) {
            // Redraws every row from the adapter's updated state before closing the dialog.
            recyclerView.getAdapter().notifyDataSetChanged();
            dismissProgressDialog();
        }
    }
}
