/*
 * Shows a portrait loading screen with a stepping rotation image while a JSON request runs, then
 * opens InitialView. onResponse parses ad and product lists and the first A/B testing stakes into
 * Constants and SharedPreferences, and sets Constants.receivedTestVersionStakesFromSever last. The
 * CountDownTimer checks that flag on each tick and leaves as soon as it is set, or leaves in
 * onFinish after about 3 seconds otherwise. onStop cancels the timer and onRestart starts it
 * again.
 */
package com.lorrolix.antsmasher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingScreen extends Activity implements ConnectionHandler{

    CountDownTimer timerToStart;
    RelativeLayout self;
    RelativeLayout loadingImageRelativeLayout;
    ImageView loadingImage;
    /**
     * Spinner angle in degrees: it starts at 45 and grows by 45 on every third tick.
     */
    int degrees;
    DisplayMetrics displayMetrics;
    boolean didGetServerInfo = false;
    int ticks = 0;
    private JsonConnection jsonConnection;
    /**
     * Filled only by onResponse, and replaced by a new list on each successful response.
     */
    public ArrayList<Products> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.e("LoadingScreen", "onCreate");

        jsonConnection = new JsonConnection ();
        // Passes this activity both as the context and as the ConnectionHandler whose onResponse
        // receives the result.
        jsonConnection.jsonConnect(this, this);

        displayMetrics = getResources().getDisplayMetrics();
        self = findViewById(R.id.mainLayout);
        loadingImageRelativeLayout = new RelativeLayout(this);
        // A square box 30% of the screen width. The margins put its left edge at 80% of the width
        // and its top 20% of the width above the bottom; for example, a 1080x1920 screen gives a
        // 324 px box at 864, 1704.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.3f),(int) (displayMetrics.widthPixels * 0.3f));
        param.setMargins(displayMetrics.widthPixels-(int)(displayMetrics.widthPixels * 0.2f), displayMetrics.heightPixels-(int)(displayMetrics.widthPixels * 0.2f), 0, 0);
        loadingImageRelativeLayout.setLayoutParams(param);
        loadingImage = new ImageView(this);
        loadingImage.setBackgroundResource(R.drawable.loading_001);
        degrees = 45;

        loadingImageRelativeLayout.addView(loadingImage);
        self.addView(loadingImageRelativeLayout);

        // 3000 ms with 100 ms ticks gives about 30 ticks, so ticks*100 approximates elapsed ms.
        timerToStart = new CountDownTimer(3000, 100) {

            public void onTick(long millisUntilFinished) {

                Log.e("LoadingScreen", "onTick");

                Matrix matrix = new Matrix();
                loadingImage.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.postRotate(90);
                loadingImage.setImageMatrix(matrix);

                // A duration of 0 with fillAfter makes the image jump to the current angle and
                // stay there, so the spinner turns in 45-degree steps: 90 after tick 3, 135 after
                // tick 6.
                RotateAnimation anim = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                loadingImage.startAnimation(anim);
                Log.e("LoadingScreen", "degrees: " + degrees);
                ticks++;
                if(ticks % 3 == 0) degrees += 45;

                // didGetServerInfo ensures onTick navigates only once, and only after the flag is
                // set; the timer then stops, so onFinish doesn't navigate again.
                if(Constants.receivedTestVersionStakesFromSever && !didGetServerInfo){
                    // ticks*100 only estimates the time since the timer started, and it also
                    // counts ticks from before any restart.
                    Log.e("LoadingScreen", "took approximately " + ticks*100 + "ms to get JSON response");
                    Log.e("LoadingScreen", "CountDownTimer onTick if received test version ok");
                    didGetServerInfo = true;
                    goToInitialView();
                    cancel();
                }

            }

            public void onFinish() {

                Log.e("LoadingScreen", "CountDownTimer onFinish");

                // Both branches navigate, so the screen moves on whenever the timer runs out, with
                // or without server data. After onRestart, didGetServerInfo keeps its old value,
                // so if the flag was already handled, only this path navigates.
                if(!didGetServerInfo){

                    Log.e("LoadingScreen", "CountDownTimer onFinish !didGetServerInfo");

                    goToInitialView();

                } else {

                    goToInitialView();

                }
            }
        };
        timerToStart.start();

    }

    public void goToInitialView(){

        Log.e("LoadingScreen", "goToInitialView");
        // The activity isn't finished here, so it stays on the back stack below InitialView.
        Intent myIntent = new Intent(LoadingScreen.this, InitialView.class);
        LoadingScreen.this.startActivity(myIntent);

    }

    @Override
    public void onResponse(JSONObject json, boolean success) {
        Log.e("onResponse", "" + success);
        Log.i("json", String.valueOf(json));
        // A failed response changes nothing and leaves the flag unset, so only onFinish navigates.
        if(success){
            Log.e("jsonConnect", "success");
            // The lists are replaced before parsing, so an exception partway through leaves them
            // holding only the entries added before it.
            Constants.interstitialsList = new ArrayList<Ads>();
            Constants.bannersList = new ArrayList<Ads>();
            products = new ArrayList<Products>();
            try {

                // getJSONArray throws JSONException if the key is missing, which ends parsing
                // there. Within each entry, optString and optInt give an empty string or 0 for
                // absent fields.
                for (int i = 0; i < json.getJSONArray("interstitials").length(); i++) {

                    Ads interstitial = new Ads();

                    JSONObject explrObject = json.getJSONArray("interstitials").getJSONObject(i);
                    interstitial.name = explrObject.optString("name");
                    interstitial.order = explrObject.optInt("order");
                    interstitial.stake = explrObject.optInt("stake");

                    Constants.interstitialsList.add(interstitial);
                }

                for (int i = 0; i < Constants.interstitialsList.size(); i++) {
                    Log.e("interstitialNameBeforeSort: " + Constants.interstitialsList.get(i).name, "interstitialStakeBeforeSort: " + Constants.interstitialsList.get(i).stake);
                }

                for (int i = 0; i < json.getJSONArray("banners").length(); i++) {

                    Ads banner = new Ads();

                    JSONObject explrObject = json.getJSONArray("banners").getJSONObject(i);
                    banner.name = explrObject.optString("name");
                    banner.order = explrObject.optInt("order");
                    banner.stake = explrObject.optInt("stake");

                    Constants.bannersList.add(banner);
                }

                for (int i = 0; i < Constants.bannersList.size(); i++) {
                    Log.e("bannerNameBeforeSort: " + Constants.bannersList.get(i).name, "bannerStakeBeforeSort: " + Constants.bannersList.get(i).stake);
                }

                for (int i = 0; i < json.getJSONArray("products").length(); i++) {

                    Products product = new Products();

                    JSONObject explrObject = json.getJSONArray("products").getJSONObject(i);
                    product.name = explrObject.optString("name");
                    product.price = explrObject.optString("price");
                    product.sku = explrObject.optString("sku");

                    products.add(product);
                }

                for (int i = 0; i < products.size(); i++) {
                    Log.e("productName: " + products.get(i).name, "price: " + products.get(i).price);
                }

                // The stakes are stored under AppData, and apply writes the file asynchronously.
                SharedPreferences settings = getSharedPreferences("AppData", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                Log.e("InitialView", "json.abtesting.lenght: " + json.getJSONArray("abtesting").length());
                Log.e("InitialView", "json.JSONArray(abtesting): " + json.getJSONArray("abtesting"));

                // Only the first abtesting entry is used. An empty array throws JSONException. A
                // missing or non-numeric testA or testB throws NumberFormatException, caught below.
                Constants.testStake0 = Integer.parseInt(json.getJSONArray("abtesting").getJSONObject(0).optString("testA"));
                Constants.testStake1 = Integer.parseInt(json.getJSONArray("abtesting").getJSONObject(0).optString("testB"));

                editor.putInt("lastABTestingStakeTestA", Constants.testStake0);
                editor.putInt("lastABTestingStakeTestB", Constants.testStake1);
                editor.apply();
                // optString gives an empty string if the date field is absent.
                Constants.lastTestStakeDate = json.getJSONArray("abtesting").getJSONObject(0).optString("lastABTestingValueDate");

                // Set only after every earlier step succeeds, so onTick never leaves before the
                // stakes are in Constants and the preferences.
                Constants.receivedTestVersionStakesFromSever = true;

                Log.e("testStake0", Constants.testStake0 + "");
                Log.e("testStake1", Constants.testStake1 + "");

                Log.e("InitialView", "lastTestStakeDate: " + Constants.lastTestStakeDate);

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops ticks and onFinish once the screen is no longer visible; onRestart starts them again.
        timerToStart.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // start restarts the full 3000 ms countdown. ticks is not reset, so degrees keeps growing
        // from where it stopped.
        timerToStart.start();
    }
}
