/*
 * Agency details screen, built in checkServices instead of onCreate. It reads the agency from the
 * main DAO and finishes at once when there is none. Otherwise it fills in the name and address and
 * shows a logo from the graphics directory. For each contact channel, it either hides the button
 * when the value is empty or attaches one of the numbered click handlers. A non-empty description
 * is rendered as HTML in a WebView created here and added to webContainer; onDestroy destroys that
 * WebView and empties the container.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.AccountPrefs;
import com.velbevik.model.AgencyInfo;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.component.ImageLoader;

import java.io.File;

/**Agency details screen */
public class GuideYourAgencyActivity extends AbstractMtripActivity
{
    /**
     * Holds the description WebView. Both fields stay null when the description is empty, and
     * onDestroy allows for that.
     */
    private LinearLayout webContainer;
    
    protected WebView webView;
    
    @Override
    protected final ImageLoader createComponentHelper()
    {
        return new ImageLoader();
    }
    
    @Override
    public final void handleBack()
    {
        finish();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // destroy() releases the WebView's resources. The WebView was attached to
            // webContainer, which is emptied right after.
            webView.destroy();
            webView = null;
        }
        if (webContainer != null)
        {
            webContainer.removeAllViews();
            webContainer = null;
        }
    }
    
    @Override
    protected final void checkServices(final Bundle savedInstanceState)
    {
        super.checkServices(savedInstanceState);

        // The layout is set before every findViewById below, including the about button, which is
        // wired even if the activity then finishes.
        setContentView(R.layout.guide_your_agency_activity);
        
        final Context appContext = getApplicationContext();
        
        // Hook up the about button
        View aboutBtn = findViewById(R.id.infoIB);
        aboutBtn.setOnClickListener(new GuideYourAgencyActivity$1(this));
        
        // Retrieve the agency information
        final AgencyInfo agency = getMainDao().getAgencyInfo();
        
        // If the agency info is null, finish the current activity
        if (agency == null)
        {
            // Nothing else is set up on this path, so no contact handlers or WebView exist.
            finish();
        }
        else
        {
            // Set the Agency name
            TextView name = (TextView)findViewById(R.id.titleTV);
            name.setText(agency.name);
            
            // Set the Agency address
            TextView address = (TextView)findViewById(R.id.address1);
            address.setText(agency.address);
            
            // Load the logo for the agency
            ImageView pictureV = (ImageView)findViewById(R.id.hearderLogoIV);
            final boolean highDensityFlag = AppPreferences.getInstance(appContext).isHighDensityFlag();
            // The logo width is half the screen width stored in AppPreferences, e.g. 540 for a
            // 1080 pixel wide screen.
            pictureV.getLayoutParams().width = AppPreferences.getInstance(appContext).screenWidth / 2;
            final String graphicsDir = StoragePaths.getInstance(appContext).getGraphicsDirRoot();
            // Path of the cached agency logo
            StringBuilder logoUrlBuilder = new StringBuilder();
            logoUrlBuilder.append(graphicsDir);
            logoUrlBuilder.append("/picture");
            logoUrlBuilder.append("_app_logo_img_");
            logoUrlBuilder.append(agency.id);
            logoUrlBuilder.append("_");
            logoUrlBuilder.append(highDensityFlag ? "@2x" : "");
            // Example: graphics dir /g, agency id 7 and high density give
            // /g/picture_app_logo_img_7_@2x. Without high density the suffix is empty, giving
            // /g/picture_app_logo_img_7_.
            String logoUrl = logoUrlBuilder.toString();
            // Fall back to the application logo only when the agency logo is neither cached nor available
            File logoFile = new File(logoUrl);
            final String parentDir = graphicsDir;
            // The agency logo is used when its local file exists or when a remote URL is set for
            // the current density: retinaLogoUrl on high density, logoUrl otherwise.
            if (logoFile.exists() || !AppUtils.isEmptyString(highDensityFlag ? agency.retinaLogoUrl : agency.logoUrl))
            {
                getComponentHelper().displayWithOptions("picture_app_logo_img_" + agency.id + "_" + (highDensityFlag ? "@2x" : "") + ".png", (highDensityFlag ? agency.retinaLogoUrl : agency.logoUrl), pictureV, appContext, true, parentDir, true);
                // If the logo image url is empty, hide the picture
                if (AppUtils.isEmptyString(highDensityFlag ? agency.retinaLogoUrl : agency.logoUrl))
                {
                    pictureV.setVisibility(View.GONE);
                }
            }
            else
            {
                // Fallback to the shared logo without an agency id, e.g.
                // /g/picture_app_logo_img@2x, whose source is taken from the stored account
                // preferences. If neither the file nor that source exists, the view stays as laid
                // out.
                AppPreferences appPrefs = AppPreferences.getInstance(appContext);
                AccountPrefs accInfo = appPrefs.getUserInfo(appContext);
                StringBuilder cachedLogoUrl = new StringBuilder();
                cachedLogoUrl.append(graphicsDir);
                cachedLogoUrl.append("/picture");
                cachedLogoUrl.append("_app_logo_img");
                cachedLogoUrl.append(highDensityFlag ? "@2x" : "");
                final String cachedUrl = cachedLogoUrl.toString();
                final File cachedLogoFile = new File(cachedUrl);
                if (cachedLogoFile.exists() || !AppUtils.isEmptyString(highDensityFlag ? accInfo.password : accInfo.username))
                {
                    // Display the cached logo
                    getComponentHelper().displayWithOptions("picture_app_logo_img" + (highDensityFlag ? "@2x" : "") + ".png", (highDensityFlag ? accInfo.password : accInfo.username), pictureV, appContext, true, parentDir, true);
                    // If the logo image url is empty, hide the picture
                    if (AppUtils.isEmptyString(highDensityFlag ? accInfo.password : accInfo.username))
                    {
                        pictureV.setVisibility(View.GONE);
                    }
                }
            }
            // Configure the phone button
            if (AppUtils.isEmptyString(agency.phone))
            {
                // Each contact button below follows the same rule: it is hidden when its value is
                // empty per AppUtils.isEmptyString. Otherwise it gets a handler that captures this
                // activity and the agency.
                View phoneBtn = findViewById(R.id.phoneITV);
                phoneBtn.setVisibility(View.GONE);
            }
            else
            {
                View phoneBtn = findViewById(R.id.phoneITV);
                phoneBtn.setOnClickListener(new GuideYourAgencyActivity$2(this, agency));
            }
            // Configure the email button
            if (AppUtils.isEmptyString(agency.email))
            {
                View emailBtn = findViewById(R.id.mailITV);
                emailBtn.setVisibility(View.GONE);
            }
            else
            {
                View emailBtn = findViewById(R.id.mailITV);
                emailBtn.setOnClickListener(new GuideYourAgencyActivity$3(this, agency));
            }
            
            // Configure the website button
            if (AppUtils.isEmptyString(agency.website))
            {
                View websiteBtn = findViewById(R.id.websiteITV);
                websiteBtn.setVisibility(View.GONE);
            }
            else
            {
                View websiteBtn = findViewById(R.id.websiteITV);
                websiteBtn.setOnClickListener(new GuideYourAgencyActivity$4(this, agency));
            }
            
            // Configure the twitter button
            if (AppUtils.isEmptyString(agency.twitterPage))
            {
                View twitterBtn = findViewById(R.id.twitterITV);
                twitterBtn.setVisibility(View.GONE);
            }
            else
            {
                View twitterBtn = findViewById(R.id.twitterITV);
                twitterBtn.setOnClickListener(new GuideYourAgencyActivity$5(this, agency));
            }
            
            // Configure the facebook button
            if (AppUtils.isEmptyString(agency.facebookPage))
            {
                View faceBookBtn = findViewById(R.id.facebookITV);
                faceBookBtn.setVisibility(View.GONE);
            }
            else
            {
                View faceBookBtn = findViewById(R.id.facebookITV);
                faceBookBtn.setOnClickListener(new GuideYourAgencyActivity$6(this, agency));
            }
            
            // Configure the agency description
            if (AppUtils.isEmptyString(agency.description))
            {
                View infoLayout = findViewById(R.id.groupInfoLL);
                infoLayout.setVisibility(View.GONE);
            }
            else
            {
                webContainer = (LinearLayout)findViewById(R.id.webviewLL);
                // The WebView is created in code rather than in the layout and is owned by this
                // activity, which destroys it in onDestroy.
                webView = new WebView(GuideYourAgencyActivity.this);
                // Link clicks in the description go to GuideYourAgencyActivity$7, which opens PDFs
                // itself and sends other links to confirmBrowserOpen.
                webView.setWebViewClient(new GuideYourAgencyActivity$7(this));
                
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                
                // Only the exact uppercase <BR> tag is lowercased; variants such as <Br> or <br/>
                // pass through unchanged.
                String formattedJsString = GuideUtils.buildHtmlPage(appContext, agency.description.replaceAll("<BR>", "<br>"), "", false, false);
                // The HTML is loaded as UTF-8 text/html data with no base URL and with about:blank
                // as the history entry.
                webView.loadDataWithBaseURL(null, formattedJsString, "text/html", "UTF-8", "about:blank");
                // The view is added to the container after loading starts, and onDestroy removes
                // it again through removeAllViews.
                webContainer.addView(webView);
            }
        }
    }
}
