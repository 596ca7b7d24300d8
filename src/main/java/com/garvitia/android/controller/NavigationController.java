/*
 * Keeps a stack of ViewControllers inside one overlay frame, which it adds to the first child of
 * the activity's content view; only the top controller's view is attached. A loading overlay and a
 * status popup are separate frames added to that same root layout, at most one of each at a time.
 * Push and pop swap views and fire the controllers' lifecycle hooks in a fixed order, and popping
 * the last controller dismisses the whole overlay. Back presses go first to the loading overlay,
 * then the popup, then the top controller. Configuration changes go to every stacked controller,
 * and activity results go only to the top one.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;

import java.util.Iterator;
import java.util.Stack;

public class NavigationController {
    private ActionFrameLayout       mActionRootView;
    private ActionFrameLayout       mLoadingView;
    private ActionFrameLayout       mStatusPopupView;
    /**
     * The controller whose view is attached. After the last pop it still points at that popped
     * controller.
     */
    private ViewController          mTopViewController;
    private Activity                mActivity;
    private Stack<ViewController>   mStack;
    /**
     * Set only while mStatusPopupView is shown; both are cleared together in closeStatusPopup.
     */
    private StatusPopupViewController
                                    mStatusPopupViewController;

    public NavigationController (Activity aActivity) {
        mActivity                   = aActivity;
        mStack                      = new Stack<ViewController>();
        // init needs the activity's content view already set, because it casts and uses
        // getChildAt(0) of android.R.id.content.
        init();
    }

    private void init() {

        //
        // Create root
        //
        mActionRootView             = new ActionFrameLayout(mActivity);

        //
        // Prepare layout params
        //
        LayoutParams params         =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                                 LayoutParams.MATCH_PARENT, Gravity.CENTER);

        //
        // Set layout params
        //
        mActionRootView.setLayoutParams(params);

        //
        // find root view
        //
        ViewGroup roots             = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Every overlay in this class goes into this same child, so later additions draw above
        // earlier ones.
        ViewGroup rootLayout        = (ViewGroup) roots.getChildAt(0);
        rootLayout.addView(mActionRootView);
    }

    /**
     * add controller to navigation stack.
     * current controller will be replaced.
     */
    public void pushViewController(ViewController aViewController) {

        if (mTopViewController != null) {
            // Detaches the old view before the new one is added, so only one stacked view is ever
            // attached.
            mActionRootView.removeView(mTopViewController.getView());
            mTopViewController.onPutBehind();
        }

        //
        // add to stack
        //
        mStack.push(aViewController);
        // Sets the navigation link before onPush and onPutFront so those hooks can already
        // navigate.
        aViewController.setNavigationController(this);
        mTopViewController          = aViewController;
        mActionRootView.addView(aViewController.getView());
        aViewController.onPush();
        aViewController.onPutFront();
    }

    /**
     * remove top controller from navigation stack.
     */
    public void popViewController() {

        // An empty stack means there is nothing to pop, so the overlay is dismissed, which also
        // triggers the activity's back press.
        if (mStack.empty()) {
            dismissView();
            return;
        }

        ViewController viewController
                                    = mStack.pop();
        mActionRootView.removeView(viewController.getView());
        viewController.onPop();
        if (mStack.empty()) {
            dismissView();
        } else {
            ViewController newTop   = mStack.peek();
            // The new top gets onPutFront before its view is re-added. The popped controller keeps
            // its navigation link until after onPop, so onPop can still use it.
            newTop.onPutFront();
            mTopViewController      = newTop;
            mActionRootView.addView(newTop.getView());
        }
        viewController.setNavigationController(null);
    }

    /**
     * remove top controller from navigation stack
     */
    public void popViewController_v2(Activity activity) {
        // Same sequence as popViewController, but dismissal goes through dismissView_v2, which
        // does not call the activity's onBackPressed.
        if (mStack.empty()) {
            dismissView_v2(activity);
            return;
        }
        ViewController viewController
                = mStack.pop();
        mActionRootView.removeView(viewController.getView());
        viewController.onPop();
        if (mStack.empty()) {
            dismissView_v2(activity);
        } else {
            ViewController newTop   = mStack.peek();
            newTop.onPutFront();
            mTopViewController      = newTop;
            mActionRootView.addView(newTop.getView());
        }
        viewController.setNavigationController(null);
    }

    public boolean showStatusPopup(String aMessage, PopupViewListener aOnCloseCallback) {

        boolean isOk                = false;
        // Runs before the duplicate check, so the loading overlay is removed even when no new
        // popup is shown.
        closeLoading();

        // Only one popup at a time. A second request returns false, and its message and callback
        // are dropped.
        if (mStatusPopupView != null) {
            return isOk;
        }

        mStatusPopupView            = new ActionFrameLayout(mActivity, null);

        LayoutParams params         = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        mStatusPopupView.setLayoutParams(params);

        mStatusPopupViewController  = new StatusPopupViewController(mActivity);
        mStatusPopupViewController.setPopupMessage(aMessage);
        mStatusPopupViewController.setCallback(aOnCloseCallback);
        mStatusPopupViewController.setNavigationController(this);
        mStatusPopupViewController.init();
        mStatusPopupView.addView(mStatusPopupViewController.getView());

        ViewGroup roots             = (ViewGroup) mActivity.findViewById(android.R.id.content);
        ViewGroup rootLayout        = (ViewGroup) roots.getChildAt(0);
        rootLayout.addView(mStatusPopupView);

        isOk                        = true;

        return isOk;
    }

    public void closeStatusPopup() {
        if (mStatusPopupView != null) {
            ViewGroup roots         =
                    (ViewGroup) mActivity.findViewById(android.R.id.content);
            ViewGroup rootLayout    = (ViewGroup) roots.getChildAt(0);

            rootLayout.removeView(mStatusPopupView);
            // The callback runs after the view is removed but before both fields are cleared. A
            // showStatusPopup call made from inside the callback therefore still sees a popup and
            // returns false.
            if (mStatusPopupViewController.getCallback() != null) {
                mStatusPopupViewController.getCallback().onCallback();
            }
            mStatusPopupView        = null;
            mStatusPopupViewController
                                    = null;
        }
    }

    public void showLoading() {
        // Repeated calls while the overlay is up do nothing, so one closeLoading always removes
        // it.
        if (mLoadingView == null) {
            mLoadingView            = new ActionFrameLayout(mActivity, null);

            FrameLayout.LayoutParams params
                                    = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mLoadingView.setLayoutParams(params);

            FrameLayout loading     =
                    (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);

            mLoadingView.addView(loading);

            ViewGroup roots        =
                    (ViewGroup) mActivity.findViewById(android.R.id.content);
            ViewGroup rootLayout    = (ViewGroup) roots.getChildAt(0);
            rootLayout.addView(mLoadingView);
        }
    }

    public void closeLoading() {

        if (mLoadingView != null) {
            ViewGroup roots         = (ViewGroup) mActivity.findViewById(android.R.id.content);
            ViewGroup rootLayout    = (ViewGroup) roots.getChildAt(0);
            rootLayout.removeView(mLoadingView);
            mLoadingView            = null;
        }
    }

    public void dismissView() {
            dismissView_v3(true);
    }

    /**
     * Tears down only when no listener is given, leaving the screens in place for a caller that
     * handles the result itself.
     */
    public void dismissView_v3t(TopupListener listener) {
        if (listener == null) {
            dismissView_v3(true);
        }
    }

    public void dismissView_v3f(AuthenticationListener listener) {
        if (listener == null) {
            dismissView_v3(true);
        }
    }

    /**
     * Removes the overlay and unregisters this controller from Garvitia. With triggerBack set, it
     * also forwards a back press to the activity.
     */
    public void dismissView_v3(boolean triggerBack) {
        ViewGroup roots             = (ViewGroup) mActivity.findViewById(android.R.id.content);
        ViewGroup rootViews         = (ViewGroup) roots.getChildAt(0);
        rootViews.removeView(mActionRootView);
        Garvitia.getInstance(mActivity).removeNavigationController(this);
        if (triggerBack) {
            mActivity.onBackPressed();
        }
    }

    public void dismissView_v2(Activity activity) {
        ViewGroup roots             = (ViewGroup) mActivity.findViewById(android.R.id.content);
        ViewGroup rootViews         = (ViewGroup) roots.getChildAt(0);
        rootViews.removeView(mActionRootView);
        Garvitia.getInstance(mActivity).removeNavigationController(this);

    }

    public boolean onBackPressed() {
       boolean isHandle             = true;

        // While loading is shown, back is consumed and ignored, and true is returned.
        if (mLoadingView != null) {
            /** do nothing **/
        } else if (mStatusPopupView != null) {
            closeStatusPopup();
            // If the popup was over an empty stack, closing it also dismisses the overlay.
            if (mStack.empty()) {
                dismissView();
            }
        } else {
            if (mTopViewController != null) {
                // The top controller decides. With no top controller, true is returned.
                isHandle            = mTopViewController.onBackPressed();
            }
        }

        return isHandle;
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
        // Stack iterates from bottom to top, so hidden controllers also get the change, oldest
        // first.
        Iterator<ViewController> controllerIterator = mStack.iterator();

        while (controllerIterator.hasNext()) {
            ViewController controller = controllerIterator.next();
            controller.onConfigurationChanged(aNewConfig);
        }
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        if (mTopViewController != null) {
            mTopViewController.onActivityResult(aRequestCode, aResultCode, aIntent);
        }
    }
}
