/*
 * Wraps one shared Baidu LocationClient, set up once for high-accuracy fixes with GPS, address and
 * device direction. requestLocation keeps the caller's result and progress listeners in fields,
 * starts the client if it is not running, tells the progress listener, then asks for a fix. The
 * inner listener reads those fields when a location arrives. It sends error location types to
 * locationError, and sends every other location to onLocationResult before stopping the client.
 * The listeners are held in fields, so each request replaces the listeners of the one before it.
 */
package com.garlator.bacteria.hospital;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDLocationManager{

    public static enum ErrorTypes {
        ERROR_LOCATION_ERROR
    }

    public interface LocationResultListener {
        public void onLocationResult(BDLocation location);
        public void locationError(ErrorTypes errorTypes);
    }

    private static final String TAG= "LocationManager";

    /**
     * Created lazily by getInstance; after that, every call returns this same instance.
     */
    private static BDLocationManager sInstance;

    public LocationClient mLocationClient = null;

    private LocationResultListener resultListener ;
    private LocationProgressListenr progressListenr;

    public interface LocationProgressListenr{
        void onLocationProgress(boolean isProgress);
    }

    private BDLocationManager(Context context) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(new MyBDLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
        option.setIsNeedAddress(true);
        // 设置需要地址信息
        option.setNeedDeviceDirect(true);
        // 设置需要设备方向结果
        option.setOpenGps(true);
        // 设置使用gps
        mLocationClient.setLocOption(option);
    }

    /**
     * Only the first call's Context builds the client; the Context passed on later calls is
     * ignored.
     */
    public static BDLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BDLocationManager(context);
        }
        return sInstance;
    }

    public void startService(){
        mLocationClient.start();
    }

    public void stopService(){
        if (mLocationClient!=null){
            mLocationClient.stop();
        }
    }

    /**
     * isProgress is only handed to the progress listener and does not change the request. The
     * second isStarted check means a fix is only requested once the start above has taken effect.
     */
    public void requestLocation(boolean isProgress, LocationResultListener resultListener, LocationProgressListenr progressListenr) {
        this.resultListener = resultListener;
        this.progressListenr = progressListenr;

        if (!mLocationClient.isStarted()) {
            startService();
        }

        //发起显示定位按钮
        if (progressListenr != null) {
            progressListenr.onLocationProgress(isProgress);
        }

        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    /**
     * 百度定位监听并分析结果
     *
     */
    public class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null delivery sends a new request instead of reporting an error, so the caller
            // hears nothing until a non-null location arrives.
            if (location == null) {
                mLocationClient.requestLocation();
            } else {
                // Types 62, 63, 65 and 68, and any type from 162 to 167 inclusive, are reported as
                // ERROR_LOCATION_ERROR; any other type counts as a fix. For example, 161 reaches
                // onLocationResult and 164 reaches locationError.
                switch (location.getLocType()) {
                    case 62:
                    case 63:
                    case 65:
                    case 68:
                        if (resultListener != null) {
                            resultListener.locationError(ErrorTypes.ERROR_LOCATION_ERROR);
                        }
                        break;
                    default:
                        if (location.getLocType() >= 162 && location.getLocType() <= 167) {
                            //定位错误直接提示定位错误
                            if(resultListener != null) {
                                resultListener.locationError(ErrorTypes.ERROR_LOCATION_ERROR);
                            }
                            break;
                        } else {
                            if (resultListener != null) {
                                resultListener.onLocationResult(location);
                                // The client is stopped only when a result listener received the
                                // fix, so a later requestLocation starts it again. With no
                                // listener set, the client keeps running.
                                stopService();
                            }
                            break;
                        }
                }
            }
        }
    }
}
