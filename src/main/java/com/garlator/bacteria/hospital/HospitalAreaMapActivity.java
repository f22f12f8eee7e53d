/*
 * Shows one station on a Baidu map. The station's coordinates and name come from the launching
 * Intent. A marker and an info window carrying the name are placed at that point, and the view
 * zooms to level 15 and centers there. The map view follows the Activity lifecycle through
 * onResume, onPause and onDestroy, and onStop stops the shared BDLocationManager client. The back
 * button just finishes. The home button finishes with result 200 and CLEAR_TOP, and the launching
 * detail screen passes that result on in its own onActivityResult.
 */
package com.garlator.bacteria.hospital;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

public class HospitalAreaMapActivity extends BasicActivity implements BDLocationManager.LocationResultListener,View.OnClickListener {

    private final String TAG = HospitalAreaMapActivity.class.getSimpleName();
    private TextView tv_back, tv_title;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * 当前定位的模式
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * 当前定位图标
     */
    private BitmapDescriptor mCurrentMarker;
    private boolean isFirstLoc = true;

    /**
     * Read from the station_lng and station_lat extras. Each defaults to 0 when its extra is
     * absent, so a missing pair puts the marker at 0,0.
     */
    private double stationLng, stationLat;

    private  BDLocation bdLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化地图SDK，需在setContentView()之前执行
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_area_hospital_map);

        // The order matters. initViews looks up the views that initValues then fills, and
        // initValues needs mMapView to get the BaiduMap.
        initViews();
        initValues();
        registerListener();
    }

    private void initViews() {
        // 标题头
        tv_back = (TextView) findViewById(R.id.title_back_image);
        tv_title = (TextView) findViewById(R.id.title_header_text);

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    private void initValues() {
        tv_title.setText("接种点信息");
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight()); //设置边界
        tv_back.setCompoundDrawables(backDrawable, null, null, null);
        TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
        Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
        homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight()); //设置边界
        tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
        tv_title_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //返回首页
                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Result 200 is the signal the caller checks for in onActivityResult before it
                // finishes too.
                setResult(200, intentFinish);
                finish();
            }
        });
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // mBaiduMap must be set here, before initMapView, because every overlay, info window and
        // camera call below goes through it.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //获取地址数据
        Intent intent = getIntent();
        bdLocation = intent.getParcelableExtra("bdLocation");
        stationLng = intent.getDoubleExtra("station_lng",0);
        stationLat = intent.getDoubleExtra("station_lat",0);
        // Called last because it reads stationLat and stationLng, which are assigned just above.
        initMapView();

    }
    private void registerListener() {
        tv_back.setOnClickListener(this);
    }

    private void initMapView(){

        //地图缩放级别（3.0-21.0）
        MapStatusUpdate zoomU = MapStatusUpdateFactory.zoomTo(15);
        mBaiduMap.animateMapStatus(zoomU);

        // LatLng takes latitude first, so the two extras are passed in the opposite order from how
        // they are declared.
        LatLng point = new LatLng(stationLat, stationLng);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        //创建InfoWindow展示的view
        View view = LayoutInflater.from(this).inflate(R.layout.baidu_mark_popupwindow, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_close);
        // The popup shows whatever station_name extra the caller put in the Intent.
        textView.setText(getIntent().getStringExtra("station_name"));

        //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        InfoWindow mInfoWindow = new InfoWindow(view, point, -70);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

        //关闭infowindow
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the window leaves the marker in place, and tapping the marker builds the
                // popup again.
                mBaiduMap.hideInfoWindow();
            }
        });
        //点击marker显示对话框
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Each tap inflates a fresh popup with its own close button and shows it at the tapped
            // marker's position. For that reason, a window that has been closed can always be
            // reopened.
            public boolean onMarkerClick(final Marker marker) {
                //获取并显示infowindow
                View view = LayoutInflater.from(HospitalAreaMapActivity.this).inflate(R.layout.baidu_mark_popupwindow, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                ImageView imageView = (ImageView) view.findViewById(R.id.img_close);
                textView.setText(getIntent().getStringExtra("station_name"));

                //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -70);
                //显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
                //关闭infowindow
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mBaiduMap.hideInfoWindow();
                    }
                });
                // Returning false reports the tap as not consumed by this listener.
                return false;
            }
        });

        // Centers the camera on the same point as the marker. This runs after the zoom animation
        // has started.
        LatLng latLng = new LatLng(stationLat, stationLng);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        if (u != null) {
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //执行停止定位
        BDLocationManager.getInstance(this).stopService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    public void onLocationResult(BDLocation location) {
    }

    @Override
    public void locationError(BDLocationManager.ErrorTypes errorTypes) {
        // Any location error shows only a short toast; nothing on the map changes.
        Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:// 返回
                finish();
                break;

            default:
                break;
        }
    }
}
