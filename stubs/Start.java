package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start (README: "Start"): the host's part only. It starts the stand-ins (the SyncML
 * server and the SSO manager), registers the contacts and calendar providers, runs the manifest's
 * launcher activity in Robolectric, follows the screens it opens, prints the texts the shown screen
 * holds and writes a PNG of its window to target/start.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    SyncMLServer.start();
    SsoServer.start();
    HostProviders.register();
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity shown = null;
    // Each screen is started fresh from the last one's intent, and only the last unfinished one is
    // drawn; on a device the earlier activities would stay beneath it in the task's back stack.
    while (intent != null) {
      Class<? extends Activity> screen =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
      ShadowLooper.idleMainLooper();
      if (!activity.isFinishing()) shown = activity;
      // The next screen it opened; other requests (such as permission prompts) are only named.
      while ((intent = shadowOf(activity).getNextStartedActivity()) != null && intent.getComponent() == null) {
        System.out.println("Asked: " + intent.getAction());
      }
    }
    View window = shown.getWindow().getDecorView();
    System.out.println("Screen: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
    printTexts(window);
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Window picture: " + png.getAbsolutePath());
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
    }
  }
}
