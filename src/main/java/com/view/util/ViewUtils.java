/*
 * Package-private helpers for view work. runWhenLaidOut runs an action immediately if the view is
 * attached with nonzero size; otherwise it defers the action to the next global layout pass and
 * unregisters the listener so the action runs only once. removeLayoutListener picks the removal
 * method by API level, and removeViewSafely detaches a view while swallowing errors.
 */
package com.view.util;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

class ViewUtils
{
    static void runWhenLaidOut( final View view, final Runnable action )
    {
        if ( isAttachedAndSized( view ) )
        {
            action.run();
        }
        else
        {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The captured observer may no longer be alive, and a dead observer throws
                    // when used, so the view's current observer is taken instead; removal happens
                    // before the action so the action does not fire again on later layouts.
                    removeLayoutListener( observer.isAlive() ? observer :
                            view.getViewTreeObserver(), this );
                    action.run();
                }
            } );
        }
    }

    static void removeViewSafely( final ViewManager manager,
                                  final View view )
    {
        // Null manager or view makes this a no-op.
        if ( manager == null || view == null )
        {
            return;
        }
        try
        {
            manager.removeView( view );
        }
        catch ( final Exception e )
        {
            // Squelch exceptions
        }
    }

    @SuppressWarnings( "deprecation" )
    static void removeLayoutListener(
            final ViewTreeObserver observer,
            final ViewTreeObserver.OnGlobalLayoutListener listener )
    {
        // removeOnGlobalLayoutListener exists from Jelly Bean (API 16); older versions only offer
        // the deprecated name.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            observer.removeOnGlobalLayoutListener( listener );
        }
        else
        {
            observer.removeGlobalOnLayoutListener( listener );
        }
    }

    private static boolean isAttachedAndSized( final View view )
    {
        // An attached view laid out at 0x0 still counts as not ready, so runWhenLaidOut waits for
        // a layout pass.
        return ViewCompat.isAttachedToWindow( view ) && view.getWidth() > 0 &&
                view.getHeight() > 0;
    }
}
