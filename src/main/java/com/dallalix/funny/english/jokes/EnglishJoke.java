/*
 * Shows one joke image at a time, chosen by the position and count passed in the launching intent,
 * with arrows that step through positions and a button that shares the current image. The index
 * lives in JokePosition and resolves to a drawable named "jokes" plus the index, whose id in
 * imageKey is what every share path decodes. A tap may show an interstitial ad instead, when one
 * is loaded and loadAds allows it. Otherwise the tap copies the image into the media store, sends
 * it through a chooser under request code 1, and deletes the copy in onActivityResult. Without
 * storage permission, the share resumes from onRequestPermissionsResult, or from the settings
 * screen under request code 4.
 */
package com.dallalix.funny.english.jokes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class EnglishJoke extends AppCompatActivity {

    ImageView jokeImage,jokeShare,jokeLeft,jokeRight;
    TextView jokeNumber;
    /**
     * JokePosition is zero-based, and the screen shows it plus one; JokeSize bounds the right
     * arrow, so the position stays within 0 to JokeSize-1.
     */
    int JokePosition,JokeSize;
    /**
     * Resource id of the shown drawable. It must change together with JokePosition, because
     * sharing decodes this id rather than the position.
     */
    private int imageKey = 0;
    String url;
    Uri imageUri;
    ProgressBar pb;
    private InterstitialAd mInterstitialAd;
    /**
     * Gate for showing an ad. It starts true, so an ad that has loaded can appear on the first
     * share tap. Showing, closing or a failed load clears it, and only the delayed runnable after
     * a load sets it again.
     */
    boolean loadAds =true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_joke);
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The ad loads in the background; a share tap checks isLoaded, so a tap before the load
        // finishes shares directly.
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // allow showing the loaded ad only after a minute
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds=true;
                    }
                }, 60000);
            }

            // No reload is requested here, so after a failure every tap shares directly unless
            // some later load succeeds.
            public void onAdFailedToLoad(int errorCode) {
                loadAds =false;
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            // Closing hides the spinner shown at the tap and loads the next ad; its onAdLoaded
            // reopens the gate 60000 ms later, so the next ad appears no sooner than a minute
            // after it loads.
            public void onAdClosed() {
                loadAds = false;
                pb.setVisibility(View.GONE);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        jokeImage = findViewById(R.id.JokeListImage);
        jokeShare = findViewById(R.id.Share);
        jokeLeft = findViewById(R.id.Left);
        jokeRight = findViewById(R.id.Right);
        jokeNumber= findViewById(R.id.JokeNumber);
        pb=findViewById(R.id.progressBar);
        // Without extras the position and size stay 0 and no image is set; both arrows then do
        // nothing, since 0 > 0 and 0 < -1 are both false.
        if (getIntent().getExtras() != null) {
            JokePosition = getIntent().getIntExtra("JokesID", 0);
            JokeSize =getIntent().getIntExtra("JokesSize",0);
            // For example, JokesID 4 gives "drawable/jokes4" and the label "5"; getIdentifier
            // returns 0 when no drawable has that name.
            url = "drawable/jokes"+JokePosition;
            imageKey = getResources().getIdentifier(url,"drawable",getPackageName());
            jokeImage.setImageResource(imageKey);
            jokeNumber.setText(String.valueOf(JokePosition+1));
        }
        jokeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean granted;
                // From API 23 the grant is checked at runtime. A missing grant starts a request
                // under code 1, this tap shares nothing, and the share continues in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (EnglishJoke.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        ActivityCompat.requestPermissions(EnglishJoke.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else granted = true;
                }
                else
                    granted = true;
                // An available ad takes priority: the tap shows the ad with the spinner visible
                // and shares nothing, even when permission is granted, so the user must tap again
                // after closing it.
                if(mInterstitialAd.isLoaded()&&loadAds) {
                    pb.setVisibility(View.VISIBLE);
                    showAd();

                }
                else if (granted){
                    pb.setVisibility(View.VISIBLE);
                    try {
                        // A null string from insertImage makes Uri.parse throw
                        // NullPointerException, which the catch turns into a toast, and nothing
                        // is shared.
                        imageUri = Uri.parse(android.provider.MediaStore.Images.Media
                                .insertImage(getContentResolver(), BitmapFactory
                                        .decodeResource(getResources(), imageKey), null, null));
                    } catch (NullPointerException n) {
                        Toast.makeText(EnglishJoke.this, "No image found!", Toast.LENGTH_SHORT).show();
                        pb.setVisibility(View.GONE);
                        return;
                    }
                    // Request code 1 tells onActivityResult to hide the spinner and delete the
                    // media-store copy when the chooser returns.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), 1);
                }

            }
        });
        jokeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: at position 0 the tap does nothing.
                if(JokePosition>0)
                {
                    JokePosition=JokePosition-1;
                    url = "drawable/jokes"+JokePosition;
                    imageKey = getResources().getIdentifier(url,"drawable",getPackageName());
                    jokeImage.setImageResource(imageKey);
                    jokeNumber.setText(String.valueOf(JokePosition+1));
                }
            }
        });
        jokeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a JokeSize of 500 lets the position rise to 499 and no further.
                if(JokePosition<(JokeSize-1))
                {
                    JokePosition=JokePosition+1;
                    url = "drawable/jokes"+JokePosition;
                    imageKey = getResources().getIdentifier(url,"drawable",getPackageName());
                    jokeImage.setImageResource(imageKey);
                    jokeNumber.setText(String.valueOf(JokePosition+1));
                }
            }
        });

    }
    /**
     * Clears the gate right after show, so a second tap before the ad closes fails the caller's
     * check and does not reach show again.
     */
    private void showAd() {
        if (mInterstitialAd.isLoaded()&&loadAds) {
            mInterstitialAd.show();
            loadAds=false;

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String permissions[], @NonNull int[] grantResults) {
        // Only index 0 is read, because the only request made asks for a single permission. An
        // interrupted request has no results and does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(EnglishJoke.this, "Accept Permission Before Sharing", Toast.LENGTH_SHORT).show();
            // When shouldShowRequestPermissionRationale is false after a denial, the system will
            // not ask again, so the app's details screen opens under request code 4 instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())), 4);

            }
        } else if (grantResults.length > 0) {
            try {
                imageUri = Uri.parse(android.provider.MediaStore.Images.Media
                        .insertImage(getContentResolver(), BitmapFactory
                                .decodeResource(getResources(), imageKey), null, null));
            } catch (NullPointerException n)
            {
                Toast.makeText(this, "No image found!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(shareIntent, "Share"), 1);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean granted ;
        // Code 1 is handled whatever resultCode says, so the inserted copy is removed whether or
        // not the image was sent.
        if (requestCode == 1) {
            pb.setVisibility(View.GONE);
            if (imageUri != null) {
                getContentResolver().delete(imageUri, null, null);
            }
        }
        // Code 4 is the return from the settings screen; the grant is read afresh with
        // checkSelfPermission, because only that shows whether the user allowed it there.
        if (requestCode == 4 ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    Toast.makeText(this, "You Did not Approved Permission", Toast.LENGTH_SHORT).show();
                }
                else granted =true;
                if(granted)
                {
                    try {
                        imageUri = Uri.parse(android.provider.MediaStore.Images.Media
                                .insertImage(getContentResolver(), BitmapFactory
                                        .decodeResource(getResources(), imageKey), null, null));
                    } catch (NullPointerException n) {
                        Toast.makeText(this, "No image found!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // As with a tap, request code 1 deletes this copy once the chooser returns.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), 1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
