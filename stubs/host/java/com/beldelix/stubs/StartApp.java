// The start command (see README): runs the app under Robolectric, its host here, from its launcher
// entry against the update-server stand-in serving the sample book, printing what each screen shows.
package com.beldelix.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldelix.lol3dbook.ChampionModelActivity;
import com.beldelix.lol3dbook.ContentCheckActivity;
import com.beldelix.lol3dbook.R;
import com.beldelix.lol3dbook.ui.fragment.NewContentDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long TIMEOUT_MILLIS = 120000;

    @Test
    public void start() throws Exception {
        UpdateServer server = new UpdateServer(new File("stubs/book"), 1, new String[0],
                new File("src/main/assets/config.json"));
        server.start();
        server.setAsHttpProxy();
        Host host = new Host();
        try {
            Activity activity = host.launch();
            System.out.println("Started " + activity.getClass().getSimpleName());
            print(activity, R.id.message, "Message: ");
            print(activity, R.id.progress, "Progress: ");
            long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
            while (!(activity instanceof ChampionModelActivity) && System.currentTimeMillis() < end) {
                if (activity instanceof ContentCheckActivity) {
                    NewContentDialogFragment dialog = host.dialog(NewContentDialogFragment.class);
                    if (dialog != null) {
                        System.out.println("Dialog: " + shadowOf((AlertDialog) dialog.getDialog()).getMessage() + " -> yes");
                        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                }
                Thread.sleep(10);
                activity = host.step();
            }
            if (!(activity instanceof ChampionModelActivity)) {
                throw new IllegalStateException("The book did not open");
            }
            host.step();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            String firstPath = ((ChampionModelActivity) activity).getCurrentBookPage().getPagePath();
            String firstUrl = "not loaded";
            for (int i = 0; i < pager.getChildCount(); i++) {
                String url = shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl();
                if (url.endsWith("/" + firstPath)) {
                    firstUrl = url;
                }
            }
            System.out.println("Book opened: " + pager.getAdapter().getCount() + " pages");
            System.out.println("First page: " + firstUrl);
        } finally {
            host.close();
            server.clearHttpProxy();
            server.stop();
        }
    }

    /** Prints each new text the view shows from now on. */
    private static void print(Activity activity, int id, final String label) {
        ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            private String last = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!last.equals(s.toString())) {
                    last = s.toString();
                    System.out.println(label + last);
                }
            }
        });
    }
}
