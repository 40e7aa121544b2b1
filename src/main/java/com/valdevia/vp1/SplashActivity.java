/*
 * Splash screen that fetches ad settings from a server and shows an interstitial ad before moving
 * on to StartActivity. onCreate posts a form request carrying the package name, and the response
 * fills JsonActivity's static fields. When live is "1", it initialises the ad SDKs and tries a
 * Facebook interstitial, falls back to a Google one, and then falls back to StartApp; closing an
 * ad or reaching the end of the chain launches StartActivity. Separately, a skip button appears
 * after 8 seconds, and it also opens StartActivity.
 */
package com.valdevia.vp1;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    ProgressDialog loading = null;
    RequestQueue requestForData;
    StringRequest strForData;
    String getDataURL;



    /**
     * One-shot timer for revealing the skip button; onDestroy cancels it.
     */
    private Timer waitTimer;
    public InterstitialAd fbInterstitial;
    /**
     * Google interstitial, created only by the googleAds fallback.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        Typewriter writer = findViewById(R.id.asas);
        writer.setCharacterDelay(150);
        writer.animateText("Loading XNX Video....");
        // The decoded address is only a default: a stored data_url preference replaces it on the
        // next line.
        getDataURL = decrypted("76f-773-97d-676-576-53f-22d-52a-374-87f-275-22c-477-87c-160-270-86a-37a-276-366-46d-56b-563-56a-276-86d-360-46c-729-86b-669-36e-629-87b-672-564-577-564-86c-66b-56c-56b-86a-77e-571-267-629-760-164-470-440-263-672-263-84e-577-56a-76a-85b-762-371-97f-86d-87a-628-878-66e-878");
        getDataURL = SettingsStore.getInstance(this).prefs.getString("data_url", getDataURL);
        // Callbacks of a Volley queue are delivered on the main thread, so the listeners below can
        // start activities directly.
        requestForData = Volley.newRequestQueue(SplashActivity.this);
        strForData = new StringRequest(Request.Method.POST, getDataURL,
                new Response.Listener<String>() {
                    @SuppressLint("HardwareIds")
                    @Override
                    public void onResponse(String strResult) {
                        try {


                            JSONObject jsonObject = new JSONObject(strResult);
                            Log.e("SplashActivity", "onResponse: " + jsonObject.toString());
                            // A missing "data" key throws JSONException, which the catch below
                            // only logs, leaving every field untouched.
                            JSONArray jdata = jsonObject.getJSONArray("data");

                            // Each element writes the same static fields, so with several entries
                            // the last one wins. A missing key makes getString throw, which aborts
                            // the loop and also skips the live check below.
                            for (int i = 0; i < jdata.length(); i++) {
                                JSONObject Data = jdata.getJSONObject(i);
                                JsonActivity.appid = Data.getString("appid");
                                JsonActivity.gbanner = Data.getString("gbanner");
                                JsonActivity.ginter = Data.getString("ginter");
                                JsonActivity.gnative = Data.getString("gnative");
                                JsonActivity.fbbanner = Data.getString("fbbanner");
                                JsonActivity.fbinter = Data.getString("fbinter");
                                JsonActivity.fbnative = Data.getString("fbnative");
                                JsonActivity.startapp = Data.getString("startapp");
                                JsonActivity.live = Data.getString("live");
                                // The JSON key adslink is stored in addocchi.
                                JsonActivity.addocchi = Data.getString("adslink");
                                JsonActivity.gamezope = Data.getString("gamezope");
                                JsonActivity.qureca = Data.getString("qureca");
                                JsonActivity.gameison = Data.getString("gameison");
                                JsonActivity.advetize = Data.getString("advetize");

                            }
                            // The ad SDKs are set up only when live is "1". In the other branch,
                            // also taken when the data array is empty, no ad is loaded and nothing
                            // here moves on, so only the skip button leads to StartActivity.
                            if ("1".equals(JsonActivity.live)) {
                                // The SDKs are initialised here, before facebookload requests any
                                // ad.
                                MobileAds.initialize(SplashActivity.this, JsonActivity.appid);
                                AudienceNetworkAds.initialize(SplashActivity.this);
                                StartAppSDK.init(SplashActivity.this, JsonActivity.startapp, true);
                                StartAppAd.disableSplash();
                               // Only exceptions thrown while creating or starting the Facebook
                               // load lead straight on; load failures reported later arrive
                               // through onError instead.
                               try {
                                   facebookload();
                               }catch (Exception e){
                                   startActivity(new Intent(SplashActivity.this,StartActivity.class));
                                   finish();
                               }



                            } else {
                                StartAppSDK.init(SplashActivity.this, "YOUR_STARTAPP_APP_ID", true);
                                StartAppAd.disableSplash();

                            }


                            Log.e("SplashActivity", "appid: " + JsonActivity.fbinter);

                        } catch (JSONException e) {
                            // After a malformed response, the skip button is the only way on.
                            e.printStackTrace();

                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and server errors are only logged; the screen then waits for the skip
                // button.
                Log.e("SplashActivity", "onErrorResponse: " + error.toString());


            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pgname",getPackageName());
                return params;
            }
        };

        requestForData.add(strForData);
        this.waitTimer = new Timer();
        // Runs once, 8000 ms after the request is queued, on the timer's own thread, so the view
        // work is posted to the UI thread.
        this.waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout skip = findViewById(R.id.skip);
                        skip.setVisibility(View.VISIBLE);
                        skip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Also reachable while an ad is still loading; finish() ends the
                                // splash so Back does not return to it.
                                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                                finish();
                            }
                        });
                    }
                });
            }
        }, 8000L);
    }

    @Override
    protected void onDestroy() {
        // Ends the skip timer and the Facebook interstitial with the screen, so neither outlives it.
        waitTimer.cancel();
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Turns a dash-separated string of three-character groups into text. In each group, the first
     * character is a decimal digit and the next two are a hex byte, and the output char is their
     * XOR; for a group "041", 0 ^ 0x41 = 65 gives 'A'. After the dashes are removed, the length
     * must be a multiple of three and each group must start with a digit, or substring and
     * parseInt throw.
     */
    public String decrypted(String hex) {
        String decestr="";
        hex = hex.replace("-","");
        int i =0;
        while(i< hex.length()){

            String key = String.valueOf(hex.charAt(i));
            int wrd= Integer.parseInt(key);
            key= hex.substring(i+1, i+3);
            int ke = Integer.parseInt(key,16);
            int wc = wrd ^ ke;
            decestr = decestr+(char) wc;
            i = i+3;
        }
        return decestr;
    }

    /**
     * Creates the Facebook interstitial with the fetched fbinter id and starts loading it. The
     * listener shows the ad as soon as it loads, hands any error to googleAds, and moves on only
     * when the ad is dismissed.
     */
    public void facebookload() {
        fbInterstitial = new InterstitialAd(getApplicationContext(), JsonActivity.fbinter);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook error, including a failed load, switches to the Google
                // interstitial.
                googleAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // This path continues only after the ad is closed; clicks and impressions are
                // ignored.
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();
            }
        });
        fbInterstitial.loadAd();
        // Checks once, 100 ms after loadAd; if the ad has not loaded by then, this does nothing
        // and onAdLoaded does the showing.
        showAdWithDelay();
    }

    public final void showAdWithDelay() {

        // The Handler binds to the calling thread's looper, which is the main thread here, so the
        // check runs there.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if interstitialAd has been loaded successfully
                if (fbInterstitial == null || !fbInterstitial.isAdLoaded()) {
                    return;
                }
                // Do not show the ad if it is invalidated
                if (fbInterstitial.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                fbInterstitial.show();
            }

        }, 100);

    }

    void googleAds() {
        // Fallback after a Facebook error, using the fetched ginter ad unit id.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(SplashActivity.this);
        mInterstitialAd.setAdUnitId(JsonActivity.ginter);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Last fallback: the StartApp ad is shown and StartActivity is started at the same
                // time.
                StartAppAd.showAd(SplashActivity.this);
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads; closing it reaches onAdClosed, which moves on.
                mInterstitialAd.show();
            }

            @Override
            public void onAdClicked() {

            }
        });
    }


}
