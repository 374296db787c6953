/*
 * On creation, attaches an empty hidden overlay view and shows the dialog_manage_space layout as a
 * full-width system-alert dialog; on destruction, both are removed. Only onCreate builds this UI,
 * so repeated start requests just show the toast from onStart. START_STICKY asks the system to
 * recreate the service after it is killed.
 */
package com.pelridex.applock.Service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelridex.applock.R;

public class ManagespaceService extends Service {

    private View floatView;
    private WindowManager windowManager;
    private Dialog alert;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {


        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        floatView = new View(this);
        // GONE means the view added to the window manager draws nothing.
        floatView.setVisibility(View.GONE);

        //Drawing the floating view on screen
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With CENTER|TOP gravity, x shifts the view from the horizontal centre and y from the
            // top edge; on a 1080x1920 screen these come to 540 and 960.
            params.gravity = Gravity.CENTER | Gravity.TOP;
            params.x = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
            params.y = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;

            // Any failure in this block is only printed, and onCreate goes on to show the dialog.
            windowManager.addView(floatView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_manage_space, null);

        alert = new Dialog(getApplicationContext());

        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // requestWindowFeature must run before setContentView, or the framework throws.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The system-alert window type lets a dialog built on the application context show from a
        // service that has no activity window.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        alert.setContentView(view);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        alert.show();

        Toast.makeText(this, "Service Created", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        alert.dismiss();
        // removeView is wrapped because it throws when addView failed in onCreate and the view was
        // never attached.
        try {
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "Service Stopped", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Toast.makeText(this, "Service Started", Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super.onStartCommand calls onStart, which shows the Service Started toast on every start
        // request.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

}
