/*
 * Exit screen with a Yes/No prompt above a three-column grid of other apps read from a remote JSON
 * list. onCreate wires the buttons and grid, then, when online, loadMoreApps sends a Volley GET,
 * parses the "WildPhotoEditor" array into AppInfo entries and calls showApps to attach the
 * adapter. The moreApps list is filled by parsing and read by onItemClick, which opens the store
 * page for the tapped package. Yes finishes this screen; No starts SplashActivity.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.SpacesItemDecoration;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.AppInfo;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.MoreAppsAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.ItemClickListener {

    /**
     * This activity itself, used as the Context for views, toasts and the request queue.
     */
    private Activity activity;
    TextView yesButton, noButton;
    private RecyclerView recyclerView;
    public MoreAppsAdapter adapter;
    /**
     * Filled by the response parser and shared with the adapter, so adapter positions index it
     * directly.
     */
    private ArrayList<AppInfo> moreApps;
    /**
     * Kept so onDestroy can stop it.
     */
    private RequestQueue requestQueue;

    // Back is ignored; the user has to choose Yes or No.
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;

            case R.id.tvNo:
                // Starts SplashActivity without finishing this screen.
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                break;


            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.actvity_exitmoreapps);

        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);

        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Grid of three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Half the inline padding on the left and right edges of the list.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        if (NetworkUtils.isOnline(activity)) {
            loadMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }


    }

    private void loadMoreApps() {

        // A fresh list per request; showApps hands it to a new adapter.
        moreApps = new ArrayList<AppInfo>();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://moreapps-host.example/moreapps/list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonObject = new JSONObject(response);

                    // If the key is missing, optJSONArray returns null, the loop throws, the catch
                    // only logs, and the grid stays empty.
                    JSONArray jsonArray = jsonObject.optJSONArray("WildPhotoEditor");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Missing fields become empty strings through optString; the arguments go
                        // in the order name, logo, package, image.
                        moreApps.add(new AppInfo(object.optString("name"), object.optString("logo"), object.optString("package"), object.optString("image")));
                    }

                    // Runs only after every entry parsed; any bad entry skips it, so no partial
                    // grid is shown.
                    showApps();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };

        // 60000 ms timeout, one retry and a backoff multiplier of 1.0, so at most two attempts of
        // 60 s each.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // A new queue for each call; it starts its own worker threads.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    // The request queue's worker threads end with this screen.
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void showApps() {
        adapter = new MoreAppsAdapter(activity, moreApps);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the same list the adapter shows.
        String packageName = moreApps.get(position).getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the Play Store details page for that package through any app that handles the view
        // intent.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }
}
