/*
 * Lets the user pick which installed apps to protect, then routes them to the security-question
 * screen. onCreate loads the saved app list, binds views and starts GetData, which splits the apps
 * on a background thread into advance, suggested and installed lists; onPostExecute gives each
 * list its own AppAdapter. All three adapters and the protect button share selectedMap and
 * protectedCount, so a tap in any list changes what the button saves and the count it shows. On
 * Android M and newer, the button first requires usage-stats access, through a dialog that opens
 * the system settings screen.
 */
package com.pelridex.applock.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProtectAppAskActivity extends AppCompatActivity {
    /**
     * Count shown on the protect button: each AppAdapter constructor adds the preselected apps in
     * its list, and each row tap adds or subtracts one.
     */
    int protectedCount = 0;
    AppSharedPreferen prefs;
    private List<AppInfo> allApps = new ArrayList<AppInfo>();
    private List<String> packageNames = new ArrayList<>();
    AppAdapter advanceAdapter;
    AppAdapter suggestedAdapter;
    AppAdapter installedAdapter;
    /**
     * Package name to chosen flag, shared by reference with every adapter; a missing key counts as
     * not chosen, the same as false.
     */
    Map<String, Boolean> selectedMap = new HashMap<>();
    public List<AppInfo> advanceApps = new ArrayList<AppInfo>();
    public List<AppInfo> suggestedApps = new ArrayList<AppInfo>();
    public List<AppInfo> installedApps = new ArrayList<AppInfo>();
    public List<AppInfo> displayedApps = new ArrayList<AppInfo>();
    RecyclerView advanceList, suggestedList, installedList;
    RecyclerView.LayoutManager advanceLayoutManager, suggestedLayoutManager, installedLayoutManager;
    AppCompatButton protectButton;
    RelativeLayout progressLayout, listLayout;
    /**
     * The usage-access watcher while it waits for the grant; null once it has fired.
     */
    AppOpsManager.OnOpChangedListener usageWatcher;
    /**
     * Returns true below API 21 or when the app-op mode is MODE_ALLOWED. Otherwise it registers a
     * mode watcher and returns false, so the caller shows the permission dialog while the watcher
     * waits for the grant.
     */
    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int m = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
            boolean granted = m == AppOpsManager.MODE_ALLOWED;
            if (granted) {
                return true;
            } else {
                // Continue to the security questions as soon as usage access gets granted
                if (usageWatcher != null) appOps.stopWatchingMode(usageWatcher); // one watcher however often protect is tapped
                appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        getApplicationContext().getPackageName(), usageWatcher = new AppOpsManager.OnOpChangedListener() {
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onOpChanged(String op, String packageName) {
                                // The callback can fire for any change of this op, so the mode is
                                // read again and nothing happens until it is MODE_ALLOWED.
                                int m = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                        android.os.Process.myUid(), getPackageName());
                                if (m != AppOpsManager.MODE_ALLOWED) {
                                    return;
                                }
                                // Unregistering before navigating means one grant leads to only
                                // one launch from this listener.
                                appOps.stopWatchingMode(this);
                                usageWatcher = null;
                                Intent intent = new Intent(ProtectAppAskActivity.this, SecurityQuestionActivity.class);
                                // The start goes through the application context, which is not an
                                // Activity, so NEW_TASK is needed; CLEAR_TASK also drops this
                                // screen from the back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                // False tells the click handler to show the usage-access dialog.
                return false;
            }
        }
    }

    /**
     * Needs setContentView to have run first, since every lookup searches the inflated layout;
     * onCreate calls it before it sets the layout managers.
     */
    void bindViews() {
        listLayout = (RelativeLayout) this.findViewById(R.id.layout_list);
        progressLayout = (RelativeLayout) this.findViewById(R.id.layout_progress);
        advanceList = (RecyclerView) this.findViewById(R.id.list_advance_app);
        suggestedList = (RecyclerView) this.findViewById(R.id.list_suggested_apps);
        installedList = (RecyclerView) this.findViewById(R.id.list_installed);
        protectButton = (AppCompatButton)this.findViewById(R.id.btn_protect);

    }
    /**
     * Sorts allApps into the three display lists off the main thread and marks advance and
     * suggested apps as chosen in selectedMap.
     */
    class GetData extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... aString) {

            displayedApps = allApps;
            // Each app is checked against both package tables. For example, with three apps where
            // one matches an advance package and one a suggested package, those two are copied
            // into advanceApps and suggestedApps and marked true, and the third falls through to
            // the installed pass.
            for (int sys_ind = 0; sys_ind < allApps.size(); sys_ind++) {
                for (int adv_ind = 0; adv_ind < Utility.ADVANCE_APP_PACKAGES.length; adv_ind++) {
                    if (Utility.ADVANCE_APP_PACKAGES[adv_ind].equals(allApps.get(sys_ind).getPackageName())) {
                        Log.e("AdvanceApp", Utility.ADVANCE_APP_PACKAGES[adv_ind] + sys_ind);
                        AppInfo info = new AppInfo();
                        info.setLabel(allApps.get(sys_ind).getLabel());
                        info.setPackageName(allApps.get(sys_ind).getPackageName());
                        info.setIcon(allApps.get(sys_ind).getIcon());
                        // Advance apps start out checked, and this entry makes the installed pass
                        // skip them.
                        selectedMap.put(allApps.get(sys_ind).getPackageName(), true);
                        advanceApps.add(info);
                    }
                }
                for (int suggested_ind = 0; suggested_ind < Utility.SUGGESTED_APP_PACKAGES.length; suggested_ind++) {
                    // Unlike the exact advance match, this comparison ignores case.
                    if (allApps.get(sys_ind).getPackageName().equalsIgnoreCase(Utility.SUGGESTED_APP_PACKAGES[suggested_ind])) {
                        AppInfo info = new AppInfo();
                        info.setLabel(allApps.get(sys_ind).getLabel());
                        info.setPackageName(allApps.get(sys_ind).getPackageName());
                        info.setIcon(allApps.get(sys_ind).getIcon());
                        selectedMap.put(allApps.get(sys_ind).getPackageName(), true);
                        suggestedApps.add(info);
                    }
                }
            }

            for (int sys_ind = 0; sys_ind < allApps.size(); sys_ind++) {
                // An app goes to the installed list only when it has no entry in selectedMap or
                // its entry is false.
                if (!selectedMap.containsKey(allApps.get(sys_ind).getPackageName()) || !selectedMap.get(allApps.get(sys_ind).getPackageName())) {
                    AppInfo info = new AppInfo();
                    info.setLabel(allApps.get(sys_ind).getLabel());
                    info.setPackageName(allApps.get(sys_ind).getPackageName());
                    info.setIcon(allApps.get(sys_ind).getIcon());
                    // This app's own package is never offered in the installed list.
                    if (!allApps.get(sys_ind).getPackageName().equals("com.pelridex.applock"))
                        installedApps.add(info);
                    // Sorts case-insensitively by app name in the default locale, so "alpha" comes
                    // before "Beta".
                    if (installedApps.size() > 0)
                        Collections.sort(installedApps, new Comparator<AppInfo>() {
                            public int compare(AppInfo obj1, AppInfo obj2) {
                                return obj1.getLabel().toLowerCase(Locale.getDefault()).compareTo(obj2.getLabel().
                                        toLowerCase(Locale.getDefault()));
                            }
                        });
                }

            }
            return null;
        }
        @Override
        protected void onPostExecute(String aString) {
            super.onPostExecute(aString);
            progressLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            advanceAdapter = new AppAdapter(advanceApps, ProtectAppAskActivity.this,  selectedMap);
            advanceList.setAdapter(advanceAdapter);
            suggestedAdapter = new AppAdapter(suggestedApps, ProtectAppAskActivity.this,  selectedMap);
            suggestedList.setAdapter(suggestedAdapter);
            installedAdapter = new AppAdapter(installedApps, ProtectAppAskActivity.this,  selectedMap);
            installedList.setAdapter(installedAdapter);


        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes only from the usage-access dialog; returning from settings moves on
        // to the security questions only with access granted and the watcher not yet fired.
        if (requestCode == 1 && usageWatcher != null && hasUsageAccess()) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
            usageWatcher = null;
            Intent intent = new Intent(this, SecurityQuestionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // a screen that is gone no longer moves on when access is granted later
        if (usageWatcher != null)
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        super.onDestroy();
    }

    /**
     * The order matters: the layout must exist before bindViews, and allApps plus the click
     * listener must be set before GetData starts filling the lists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_app_ask);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        LayoutInflater li = LayoutInflater.from(this);
        View customView = li.inflate(R.layout.custom_actionbar, null);
        TextView txttitle = (TextView) customView.findViewById(R.id.txt_title_ac);

        getSupportActionBar().setCustomView(customView);
        txttitle.setText("Protect your apps");
        bindViews();
        advanceLayoutManager = new LinearLayoutManager(this);
        suggestedLayoutManager = new LinearLayoutManager(this);
        installedLayoutManager = new LinearLayoutManager(this);
        suggestedList.setLayoutManager(suggestedLayoutManager);
        installedList.setLayoutManager(installedLayoutManager);
        advanceList.setLayoutManager(advanceLayoutManager);
        prefs = new AppSharedPreferen();
        // Empties the display lists so the background pass always starts from an empty state.
        installedApps.clear();
        suggestedApps.clear();
        advanceApps.clear();
        displayedApps.clear();
        // The saved app list from preferences is the only source for every list on this screen.
        allApps = AppSharedPreferen.getAppList(ProtectAppAskActivity.this);
        // The package names are kept apart so the click handler can write them back as JSON.
        for(AppInfo app: allApps)
        {
            packageNames.add(app.getPackageName());
        }

        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every chosen package is added to all six preference sets through prefs; unchosen
                // or missing entries are skipped.
                for(int a = 0; a< allApps.size(); a++)
                {
                    if(selectedMap.containsKey(allApps.get(a).getPackageName())&& selectedMap.get(allApps.get(a).getPackageName())){
                        prefs.addToLockedApps(ProtectAppAskActivity.this,allApps.get(a).getPackageName());
                        prefs.addToProtectedApps(ProtectAppAskActivity.this,allApps.get(a).getPackageName());
                        prefs.addToSelectedApps(ProtectAppAskActivity.this,allApps.get(a).getPackageName());
                        prefs.addToSecuredApps(ProtectAppAskActivity.this,allApps.get(a).getPackageName());
                        prefs.addToGuardedApps(ProtectAppAskActivity.this,allApps.get(a).getPackageName());
                        prefs.addToWatchedApps(ProtectAppAskActivity.this,allApps.get(a).getPackageName());


                    }

                }
                // On M and newer, the security questions open only once usage access is present;
                // without it the dialog shows, and the watcher or onActivityResult continues the
                // flow later.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!hasUsageAccess()) {
                        showUsageAccessDialog();
                    }
                    else{
                        Intent i = new Intent(ProtectAppAskActivity.this, SecurityQuestionActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(ProtectAppAskActivity.this, SecurityQuestionActivity.class);
                    startActivity(i);
                }
                // The full package list is saved as JSON under KEY_PACKAGE_LIST in PREFS_NAME
                // whichever navigation branch ran.
                Gson gson = new Gson();
                String packageListJson = gson.toJson(packageNames );
                SharedPreferences sharedPreferences = getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(AppSharedPreferen.KEY_PACKAGE_LIST, packageListJson);
                // commit writes synchronously, so the value is stored before the handler returns.
                editor.commit();
            }
        });
        // Starts the split; the lists stay hidden behind the progress layout until onPostExecute.
        new GetData().execute();

    }
    /**
     * Full-screen, untitled dialog that explains the permission and sends the user to the
     * usage-access settings.
     */
    void showUsageAccessDialog()
    {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_permission);
        myDialog.getWindow().setBackgroundDrawableResource(R.color.dilog_bg_cover);
        myDialog.setCanceledOnTouchOutside(false);
        // The back key can close it, but a touch outside cannot.
        myDialog.setCancelable(true);

        AppCompatButton gotit = (AppCompatButton) myDialog.findViewById(R.id.btn_got_it);

        gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 1 is what onActivityResult checks before it opens the security
                // questions.
                startActivityForResult(intent, 1);

            }
        });

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // MATCH_PARENT on both axes makes the dialog window fill the screen, showing the
        // dialog_bg_cover colour behind the content.
        myDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        myDialog.show();
    }
    /**
     * Shows one list of apps with a checkbox. The selection map it holds is the activity's shared
     * selectedMap, so all three lists read and write the same state.
     */
    class AppAdapter extends RecyclerView.Adapter {
        List<AppInfo> apps;
        Map<String, Boolean>  selected;
        Activity activity;

        public AppAdapter(List<AppInfo> list, Activity activity, Map<String, Boolean> s ) {
            this.apps = list;
            this.activity = activity;
            this.selected = s;
            // Adds to the shared protectedCount once per app in this list that is already marked
            // true; with an empty map nothing is counted.
            for (int i = 0; i < list.size(); i++) {

                if (s.size()!= 0)
                    if ((s.containsKey(list.get(i).getPackageName())) && s.get(list.get(i).getPackageName()))
                        protectedCount++;


            }

        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
        /**
         * Inflates with a null parent, so the row gets no layout params from the RecyclerView.
         */
        public AppViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_default_aap_list_view, null);
            AppViewHolder holder = new AppViewHolder(view);
            return holder;

        }

        /**
         * Fills one row from apps at this position, sets the checkbox from the shared map,
         * attaches the toggle and refreshes the button's count.
         */
        public void bindItem(AppViewHolder holder, final int position) {
            holder.icon.setImageDrawable(apps.get(position).getIcon());
            holder.name.setText(apps.get(position).getLabel());
            // With a non-empty map, every bound app gets an explicit entry, so an unseen package
            // is written back as false.
            if (selected.size() != 0 ) {
                boolean check;
                if (selected.containsKey(apps.get(position).getPackageName()) && selected.get(apps.get(position).getPackageName())) {
                    holder.checkBox.setChecked(true);
                    check = true;
                } else {
                    holder.checkBox.setChecked(false);
                    check = false;
                }
                selected.put(apps.get(position).getPackageName(), check);
            }

            // A tap flips this package in the shared map and moves protectedCount by one; for
            // example, tapping a checked row makes it false and the count drops from 3 to 2.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selected.containsKey(apps.get(position).getPackageName()) && selected.get(apps.get(position).getPackageName())) {
                        selected.put(apps.get(position).getPackageName(), false);
                        protectedCount--;
                    } else {
                        selected.put(apps.get(position).getPackageName(), true);
                        protectedCount++;
                    }

                    // Rebinding every row here redraws the checkboxes and, through bindItem, the
                    // button text.
                    notifyDataSetChanged();
                }
            });
            // Runs on every bind, so the label always shows the latest shared count, such as
            // "Protect (2)".
            protectButton.setText("Protect ("+protectedCount+")");
        }

        /**
         * Keeps the row's views, found once at creation, so bindItem does not search for them on
         * every bind.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public ImageView icon;
            public RelativeLayout row;
            public AppCompatCheckBox checkBox;

            public AppViewHolder(View view) {
                super(view);
                this.icon = (ImageView) view.findViewById(R.id.app_icon);
                this.name = (TextView) view.findViewById(R.id.app_name);
                this.row = (RelativeLayout) view.findViewById(R.id.layout);
                this.checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
            }
        }
        /**
         * Creation and binding go through createHolder and bindItem, which take the concrete
         * AppViewHolder type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * The cast holds because onCreateViewHolder only ever returns AppViewHolder instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder) holder, position);
        }


    }

}
