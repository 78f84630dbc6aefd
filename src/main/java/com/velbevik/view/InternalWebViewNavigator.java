/*
 * Drives the next and previous controls of the in-app web page from the activity's WebView
 * history. goForward and goBack move through that history only when the WebView exists and can
 * move that way. The two update methods enable or disable each control from canGoForward and
 * canGoBack. The constructor runs both updates right away so the controls start in step with the
 * current history.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.ListNavigator;

final class InternalWebViewNavigator extends ListNavigator<String>
{
    public InternalWebViewNavigator(InternalWebViewPageActivity context, View nextButton, View prevButton)
    {
        super(nextButton, prevButton);
        // Must be set before the state updates below, which read activity.webView. If the WebView
        // is still null at that point, the controls are left unchanged.
        this.activity = context;
        
        this.updateForwardState(this.nextView, false);
        this.updateBackState(this.previousView, false);
    }
    
    @Override
    public final void goForward()
    {
        // Does nothing when there is no WebView or no forward history.
        if (this.activity.webView == null || !this.activity.webView.canGoForward())
        {
            return;
        }
        
        this.activity.webView.goForward();
        
        return;
    }
    
    @Override
    public final void goBack()
    {
        if (this.activity.webView == null || !this.activity.webView.canGoBack())
        {
            return;
        }
        
        this.activity.webView.goBack();
        
        return;
    }

    @Override
    public final void updateForwardState(View view, boolean isLoading)
    {
        // With no WebView yet, the control keeps its current enabled state.
        if (this.activity.webView != null)
        {
            boolean canGoForward = this.activity.webView.canGoForward();
            if (canGoForward)
            {
                // When the control is a container, the arrow image inside it is switched as well.
                // The container itself is set by the final setEnabled call.
                if (view instanceof ViewGroup)
                {
                    ((ViewGroup) view).findViewById(R.id.nextPictureIV).setEnabled(true);
                }
                else
                {
                    view.setEnabled(true);
                }
                
            }
            else
            {
                if (view instanceof ViewGroup)
                {
                    this.activity.findViewById(R.id.nextPictureIV).setEnabled(false);
                }
                else
                {
                    view.setEnabled(false);
                }
            }
            
            // Runs in every case, so a plain view is set twice to the same value.
            view.setEnabled(canGoForward);
        }
    }
    
    @Override
    public final void updateBackState(View view, boolean isLoading)
    {
        // With no WebView yet, the control keeps its current enabled state.
        if (this.activity.webView != null)
        {
            boolean canGoBack = this.activity.webView.canGoBack();
            if (canGoBack)
            {
                // When the control is a container, the arrow image inside it is switched as well.
                if (view instanceof ViewGroup)
                {
                    ((ViewGroup) view).findViewById(R.id.previousPictureIV).setEnabled(true);
                }
                else
                {
                    view.setEnabled(true);
                }
            }
            else
            {
                if (view instanceof ViewGroup)
                {
                    ((ViewGroup) view).findViewById(R.id.previousPictureIV).setEnabled(false);
                }
                else
                {
                    view.setEnabled(false);
                }
            }
            
            view.setEnabled(canGoBack);
        }
    }
    
    /**
     * The owning page activity. Its webView field may be null, which every method checks.
     */
    final InternalWebViewPageActivity activity;
}
