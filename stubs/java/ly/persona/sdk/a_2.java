// Stand-in for the Persona.ly SDK's entry class, under the names this app calls. Init records the
// app hash and reports to its callback on the main thread; showing the offer wall starts nothing and
// logs the user settings.
package ly.persona.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a_2 {

    public interface InitCallback {
        void onInitialized();
    }

    /** The user settings sent with the offer wall. */
    public static class UserSettings {
        private String userId;
        private String gender;
        private Date birthday;

        /** user id */
        public void a(String userId) {
            this.userId = userId;
        }

        /** gender, "m" or "f" */
        public void b(String gender) {
            this.gender = gender;
        }

        /** date of birth, "yyyy-MM-dd" */
        public void c(String birthday) throws ParseException {
            this.birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday);
        }

        @Override
        public String toString() {
            return "user=" + userId + " gender=" + gender + " birthday=" + birthday;
        }
    }

    private static final UserSettings settings = new UserSettings();
    private static String appHash;

    /** init(Context, appHash, callback) */
    public static void a(Context context, String hash, final InitCallback callback) {
        appHash = hash;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitialized();
                }
            });
        }
    }

    /** the user settings */
    public static UserSettings a() {
        return settings;
    }

    /** show the offer wall */
    public static void h() {
        Log.d("Personaly", "showOfferwall app=" + appHash + " " + settings);
    }
}
