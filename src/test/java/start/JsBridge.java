/*
 * Calls a screen's JavaScript bridge by reflection and reports what the app pushed back to the
 * page. call finds the first WebView under the activity's decor view and first collects any page
 * call left from earlier. It then parses the step, invokes the one annotated method whose name and
 * argument count match, converting each argument to its parameter type, and polls for a new page
 * call. TOLD carries state between calls, so the same loaded URL is never reported twice for one
 * web view.
 */
package start;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drasadex.group.mall.testing.AppDriver;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command's step "js:<bridge>.<method>(<args>)". The H5 pages are not rebuilt and
 * Robolectric's web view runs no script, so this calls the object that the screen's web view has
 * under that bridge name, as a page's script would (only its @JavascriptInterface methods), and
 * tells what the app sent back to the page: the method's answer and the "javascript:" calls made
 * on the web view, also those made since the last step (a payment that ends after the password is
 * typed). "js:" alone tells only those. Arguments are numbers or quoted or bare text.
 */
public final class JsBridge {
    /**
     * For "pay.start('a', 2)", group 1 is "pay", group 2 is "start" and group 3 is "'a', 2". The
     * greedy .* keeps any inner parentheses in the arguments.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    /**
     * Each match is one argument, either quoted (its commas kept) or bare up to the next comma.
     * Group 2 is the comma, or empty at the end of the text.
     */
    private static final Pattern ARG = Pattern.compile("\\s*('[^']*'|\"[^\"]*\"|[^,]*?)\\s*(,|$)");
    /** The last page call told of, per web view. */
    private static final Map<WebView, String> TOLD = new WeakHashMap<>();

    private JsBridge() {
    }

    public static String call(Activity activity, String step) throws Exception {
        WebView web = com.drasadex.group.mall.testing.AppDriver.first(activity.getWindow().getDecorView(), WebView.class);
        if (web == null) throw new IllegalStateException("no web view on " + activity.getClass().getSimpleName());
        ShadowWebView shadow = Shadow.extract(web);
        List<String> told = new ArrayList<>();
        // Runs before the call, so a page call the app made after the previous step, such as a
        // payment ending, is reported now.
        sent(web, shadow, told);
        if (step.trim().isEmpty()) return "page got: " + told;
        Matcher matcher = CALL.matcher(step.trim());
        if (!matcher.matches()) throw new IllegalArgumentException("js:<bridge>.<method>(<args>), not " + step);
        Object bridge = shadow.getJavascriptInterface(matcher.group(1));
        if (bridge == null) throw new IllegalArgumentException("no bridge " + matcher.group(1));
        List<String> args = arguments(matcher.group(3));
        Method method = null;
        // getMethods sees public methods only, inherited ones included. If several overloads share
        // the name and arity, the last one found wins.
        for (Method each : bridge.getClass().getMethods()) {
            if (each.getName().equals(matcher.group(2)) && each.getParameterCount() == args.size()
                    && each.isAnnotationPresent(JavascriptInterface.class)) method = each;
        }
        if (method == null) throw new IllegalArgumentException("no " + step + " on " + bridge.getClass().getSimpleName());
        Object[] values = new Object[args.size()];
        // Numbers and booleans are converted; any other parameter type gets the raw text. Text
        // that does not parse as the number type throws NumberFormatException.
        for (int i = 0; i < values.length; i++) values[i] = value(method.getParameterTypes()[i], args.get(i));
        Object answer;
        try {
            answer = method.invoke(bridge, values);
        } catch (InvocationTargetException e) {
            // An exception inside the bridge becomes text in the answer, so the step still reports
            // what the page got.
            answer = "threw " + e.getCause();
        }
        // the app answers within a few seconds, if it answers the page at all
        long end = System.currentTimeMillis() + Long.getLong("stepMillis", 5000);
        // Polls every 50 ms while idling the app until one new page call arrives or stepMillis
        // (default 5000) runs out. Any later calls are reported by the next step.
        while (System.currentTimeMillis() < end && !sent(web, shadow, told)) {
            Thread.sleep(50);
            AppDriver.idle();
        }
        // void methods report only the page calls.
        return (method.getReturnType() == void.class ? "" : "returned " + answer + "; ") + "page got: " + told;
    }

    /** Adds the page call made since the last one told of, if any. */
    private static boolean sent(WebView web, ShadowWebView shadow, List<String> told) {
        String last = shadow.getLastLoadedUrl();
        // Only the last loaded URL is looked at, and it is compared to the one already told by
        // identity. URLs that are not "javascript:" calls are page loads and are not reported.
        if (last == null || last == TOLD.get(web) || !last.startsWith("javascript:")) return false;
        TOLD.put(web, last);
        told.add(last);
        return true;
    }

    private static List<String> arguments(String text) {
        List<String> args = new ArrayList<>();
        // Without this check, an empty argument list would parse as one empty argument.
        if (text.trim().isEmpty()) return args;
        Matcher matcher = ARG.matcher(text);
        // Stops on the empty match at the end of the text. For "'a,b', 2" the first match gives
        // 'a,b' with separator ","; the second gives 2 with an empty separator, which breaks the
        // loop and yields [a,b, 2].
        while (matcher.find() && matcher.start() < text.length()) {
            String arg = matcher.group(1);
            // Only the outer pair of quotes is removed; a lone quote character (length 1) stays as
            // it is.
            if (arg.length() > 1 && (arg.startsWith("'") || arg.startsWith("\""))) arg = arg.substring(1, arg.length() - 1);
            args.add(arg);
            if (matcher.group(2).isEmpty()) break;
        }
        return args;
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        // parseBoolean gives false for anything except "true", in any case.
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

}
