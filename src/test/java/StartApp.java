import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrera.softmusic.firstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// The app's start: firstActivity under Robolectric, against the ad server stand-in (java stubs/AdServer.java),
// printing what the screen shows. Run: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        firstActivity activity = Robolectric.buildActivity(firstActivity.class).setup().windowFocusChanged(true).get();
        for (int i = 0; i < 50; i++) { // past the 4 s re-check of the apps icon
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        print(activity.findViewById(android.R.id.content), "");
    }

    static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + (view.isShown() ? " " : " (hidden) ")
                + (view instanceof TextView ? ((TextView) view).getText() : view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
