/*
 * Shows a notice page whose HTML is the vaccine_desc field of the data object in the first element
 * of the JSON array passed as the json extra. The HTML is loaded into a WebView with JavaScript
 * enabled. The back arrow and the close button both just finish the screen.
 */
package com.garlator.bacteria.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainChildBacteriaOrderDirectHelp2Activity extends BasicActivity {
    
    private WebView introductionWebview;
    private Button btnClose;
    CheckBox ifDirect;
    LinearLayout ifcheck;
    String json, fchildno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_child_bacteria_order_direct_help);
        
        TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
        tv_title_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        TextView tv_title = (TextView) findViewById(R.id.title_header_text);
        tv_title.setText(R.string.warm_prompt);
        // Stays empty when the extra is missing or the JSON lacks the array, object or field, so
        // the page loads blank instead of the screen failing.
        String data = "";
        try {
            json = getIntent().getStringExtra("json");
            if (json != null) {
                JSONArray jsonarr = new JSONArray(json);
                JSONObject jsobj = jsonarr.getJSONObject(0)
                        .getJSONObject("data");
                data = jsobj.getString("vaccine_desc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        introductionWebview = (WebView) findViewById(R.id.wv_introduction);
        introductionWebview.getSettings().setJavaScriptEnabled(true);
        // Uses no base URL and no history URL, and renders the string as UTF-8 HTML.
        introductionWebview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        btnClose = (Button) findViewById(R.id.close_button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

}
