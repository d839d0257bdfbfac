// Stand-in for the host around the app under Robolectric: what Android and the user do. It puts a
// folder of MP3 files on the emulated device's storage and has the stand-in media store index them,
// registers their lengths with the device's player (ShadowMediaPlayer), answers the storage
// permission prompt, starts and finishes the activities and the service the app asks for, taps
// views by their text or id name, and reads or photographs the screen.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private ServiceController<? extends Service> service;
    private int startId;
    private final Map<DataSource, String> files = new HashMap<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    // Indexes the folder's MP3 files and launches the app; the user answers its storage
    // permission prompt with grant.
    public static Device start(File music, boolean grant) throws Exception {
        Device device = new Device();
        device.index(music);
        device.tap("launch");
        ShadowActivity.PermissionsRequest prompt = shadowOf(device.top()).getLastRequestedPermission();
        if (grant) {
            shadowOf(device.app).grantPermissions(prompt.requestedPermissions);
        }
        int[] answers = new int[prompt.requestedPermissions.length];
        Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        device.top().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, answers);
        device.settle();
        return device;
    }

    // Copies the folder's files onto the device's storage, where the media store indexes them.
    public void index(File music) throws Exception {
        // the app's background tasks run one at a time as they start, so the list a screen's task
        // fills is whole before the next tap
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaProvider mediaStore = Robolectric.setupContentProvider(MediaProvider.class, "media");
        File storage = new File(Environment.getExternalStorageDirectory(), "Music");
        storage.mkdirs();
        for (File file : music.listFiles()) {
            Files.copy(file.toPath(), new File(storage, file.getName()).toPath());
        }
        mediaStore.scan(storage);
        Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (songs.moveToNext()) {
            files.put(DataSource.toDataSource(songs.getString(0)), new File(songs.getString(0)).getName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(songs.getInt(1), 0));
        }
        songs.close();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // What the device's speaker plays: the files of the players that play, "" for silence.
    public String playing() {
        List<String> playing = new ArrayList<>();
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                playing.add(files.get(shadowOf(player).getDataSource()));
            }
        }
        return String.join(", ", playing);
    }

    public void launch(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null) {
            below.pause();
        }
        String name = intent.resolveActivity(app.getPackageManager()).getClassName();
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
        settle();
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public Service service() {
        return service == null ? null : service.get();
    }

    // Ends the app as the system does when its process goes: the service is destroyed.
    public void close() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    // Lets the app's messages run, and starts, stops and finishes what it
    // asked for, until it asks for nothing more.
    public void settle() throws Exception {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    service = Robolectric.buildService(type, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
                busy = true;
            }
            while (shadowOf(app).getNextStoppedService() != null) {
                if (service != null) {
                    service.destroy();
                    service = null;
                }
                busy = true;
            }
            // what no activity of the app takes is the system's: the permission prompt is answered
            // in start()
            if ((intent = shadowOf(app).getNextStartedActivity()) != null
                    && intent.resolveActivity(app.getPackageManager()) != null) {
                launch(intent);
                busy = true;
            }
            if (top() != null && top().isFinishing()) {
                activities.remove(activities.size() - 1).pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume();
                }
                busy = true;
            }
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // the window on top: a dialog that shows, else the top activity's
    private Window window() {
        return dialog() != null ? dialog().getWindow() : top().getWindow();
    }

    // Taps the view showing this text or having this id name; "long:" before it presses it long,
    // "back" is the Back key, "up" the action bar's Up button and "launch" the app's launcher icon.
    public void tap(String target) throws Exception {
        if (target.equals("back")) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window().getCallback().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
        } else if (target.equals("up")) {
            shadowOf(top()).clickMenuItem(android.R.id.home);
        } else if (target.equals("launch")) {
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else {
            boolean longPress = target.startsWith("long:");
            View view = find(window().getDecorView(), longPress ? target.substring(5) : target);
            if (view == null) {
                throw new IllegalArgumentException("Nothing on the screen shows " + target);
            }
            press(view, longPress);
        }
        settle();
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(target)
                || view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(target)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A tap lands on the innermost view that takes it: a list row, or a view with a listener.
    private static void press(View view, boolean longPress) {
        for (View v = view; ; v = (View) v.getParent()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            }
            if (!(parent instanceof View)) {
                throw new IllegalArgumentException(view + " takes no " + (longPress ? "long press" : "tap"));
            }
        }
    }

    // The texts on the screen, one line each; a list row's texts on one line.
    public String screen() {
        List<String> lines = new ArrayList<>();
        lines.add("[" + top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "") + "]");
        texts(window().getDecorView(), lines);
        return String.join("\n", lines);
    }

    private static void texts(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            boolean list = view instanceof AdapterView || view instanceof RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<String> row = list ? new ArrayList<>() : lines;
                texts(((ViewGroup) view).getChildAt(i), row);
                if (list) {
                    lines.add("  " + String.join(" | ", row));
                }
            }
        }
    }

    public void screenshot(File png) throws Exception {
        View screen = window().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
