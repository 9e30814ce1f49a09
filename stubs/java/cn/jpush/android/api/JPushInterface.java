// Stand-in for JPush's JPushInterface (cn.jpush.android.api), whose 2.x/3.x API the app calls and which
// is not served: no push service can be reached here. It keeps the alias and tags the app sets (what
// JPush's server would target) and answers each call as set; push is never stopped. The action and
// extra names are JPush's, for the app's receiver.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isPushStopped(Context context) {
        return false;
    }

    /** A null alias or null tags leave what was set before. */
    public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags,
                                                    TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        if (tags != null) {
            JPushInterface.tags = new LinkedHashSet<>(tags);
        }
        if (callback != null) {
            // The callback runs at once on the calling thread and always gets code 0; JPush
            // answers later, from its own thread, once its server replies, and can give a nonzero
            // code.
            callback.gotResult(0, alias, tags);
        }
    }

    /** The alias set last (stand-in only: what JPush's server would hold). */
    public static synchronized String getAlias() {
        return alias;
    }

    /** The tags set last (stand-in only: what JPush's server would hold). */
    public static synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}
