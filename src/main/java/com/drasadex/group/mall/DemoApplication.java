/*
 * Sets up the process at start. Before any activity opens it registers the default refresh header
 * and footer, stores the application for static access, starts tracking activities, and
 * initializes LitePal. It starts the chat SDK at launch only when a saved flag shows that the
 * first-run prompt has already been passed.
 */
package com.drasadex.group.mall;

import com.common.library.BaseApp;
import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.common.interfaceOrImplement.UserActivityLifecycleCallbacks;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.litepal.LitePal;

public class DemoApplication extends BaseApp {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static DemoApplication instance;
    /**
     * One tracker for the process, registered in onCreate and returned to callers that need the
     * open activities.
     */
    private final UserActivityLifecycleCallbacks lifecycleCallbacks = new UserActivityLifecycleCallbacks();

    static {
        // Without a header (and footer) a refresh layout neither refreshes nor loads more.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK starts, because DemoHelper.initSdk reads getInstance().
        instance = this;
        // Registered before any activity is created, so the first one is tracked too.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // LitePal must be ready before the contact cache is read or written.
        LitePal.initialize(this);
        // The chat SDK starts at once only when the user agreed on an earlier launch.
        if (!SPHelper.getInstance().getTrueBoolean("is_first_into")) {
            DemoHelper.initSdkAfterAgree();
        }
    }

    public UserActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }
}
