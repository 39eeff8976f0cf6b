package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 어트리뷰션 추적기.
 *
 * AppsFlyer의 변환 데이터를 수신하여 TracebackCore에 전달한다.
 * 리스너로 데이터가 오지 않으면 AppsFlyer referrer 또는 SharedPreferences에 저장된 값으로 대체한다.
 */
public final class AttributionTracker implements AttributionSource {

    // ==================== AttributionSource Implementation ====================

    /**
     * 어트리뷰션 리스너 등록 및 재시도 로직 초기화.
     * 메인 스레드에서 즉시 등록하고, 5초 뒤부터 5초 간격으로 최대 20회 저장된 데이터를 확인한다.
     *
     * @param ctx      Application Context
     * @param callback 변환 데이터 수신 콜백
     */
    @Override
    public final void configure(Context ctx, TracebackCore callback) {
        new Handler(Looper.getMainLooper()).post(new RegistrationTask(this, ctx, callback));
        new Handler(Looper.getMainLooper()).postDelayed(new RetryTask(this, ctx, callback), 5000L);
    }

    // ==================== AppsFlyer UID ====================

    /**
     * AppsFlyer UID를 JSON 객체에 추가한다.
     *
     * @param ctx       Application Context
     * @param jsonPacket 대상 JSON
     */
    public static void addAppsFlyerUid(Context ctx, JSONObject jsonPacket) {
        try {
            String uidKey = decodeString('\0', 0, 3).intern();
            jsonPacket.put(uidKey, getAppsFlyerUid(ctx));
        } catch (JSONException e) {
            String alias = decodeString('\0', 3, 25).intern();
            String api = decodeString('\uE9CF', 28, 27).intern();
            LogUtils.LogError(alias, api, e);
        }
    }

    private static String getAppsFlyerUid(Context ctx) {
        String uid = null;
        try {
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
        } catch (Throwable e) {
            String alias = decodeString('\0', 3, 25).intern();
            String api = decodeString('\0', 55, 27).intern();
            String detail = decodeString('\u3009', 82, 9).intern();
            ErrorReporter.logErrorWithJson(alias, api, detail, e, null);
        }
        return uid;
    }

    // ==================== State ====================

    boolean attributionReported = false;
    boolean listenerRegistered = false;
    int retryCount = 0;

    // ==================== AppsFlyer Referrer Parsing ====================

    /**
     * AppsFlyer referrer 문자열을 키-값 Map으로 파싱한다.
     *
     * 일부 키는 다른 이름으로 바꾸고, 설치 시각과 기본 플래그 값이 없으면 채운다.
     *
     * @param ctx      Application Context
     * @param referrer referrer 문자열
     * @return 파싱된 키-값 Map
     */
    static Map<String, String> parseReferrer(Context ctx, String referrer) {
        Map<String, String> map = new LinkedHashMap<>();

        String[] parts = referrer.split(decodeString('\0', 127, 1).intern());
        boolean removeMappedKey = false;
        for (String part : parts) {
            int index = part.indexOf(decodeString('\0', 128, 1).intern());
            String key = (index > 0) ? part.substring(0, index) : part;
            if (!map.containsKey(key)) {
                if (key.equals(decodeString('\u416F', 129, 1).intern()))
                    key = decodeString('\0', 130, 8).intern();
                else if (key.equals(decodeString('\u01C5', 138, 3).intern()))
                    key = decodeString('\u126B', 141, 12).intern();
                else if (key.equals(decodeString('\0', 153, 6).intern())) {
                    removeMappedKey = true;
                    key = decodeString('\0', 159, 6).intern();
                }
                map.put(key, new String());
            }
            String value = (index > 0 && part.length() > index + 1 ? part.substring(index + 1) : null);
            map.put(key, value);
        }

        try {
            if (!map.containsKey(decodeString('\0', 165, 12).intern())) {
                long installBegin = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
                SimpleDateFormat sdf = new SimpleDateFormat(decodeString('\0', 177, 19).intern());
                String timeValue = sdf.format(new Date(installBegin));
                map.put(decodeString('\0', 165, 12).intern(), timeValue);
            }
        } catch (Exception e) { }

        boolean hasFlag = map.containsKey(decodeString('\u1DA2', 196, 9).intern());
        if(!hasFlag) {
            map.put(decodeString('\u1DA2', 196, 9).intern(), decodeString('\0', 205, 11).intern());
        }
        if (removeMappedKey) {
            map.remove(decodeString('\u126B', 141, 12).intern());
        }

        return map;
    }

    /**
     * 이전에 저장된 어트리뷰션 JSON 문자열을 파싱한다.
     * 제외 목록에 있는 키는 건너뛴다.
     *
     * @param json 저장된 JSON 문자열
     * @return 파싱된 키-값 Map (파싱 실패 시 null)
     */
    private static Map<String, String> parseStoredJson(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jobj = new JSONObject(json);
            Iterator<String> iterator = jobj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (Arrays.asList(new String[] { decodeString('\u8CAD', 216, 8).intern() }).contains(key)) {
                    continue;
                }
                map.put(key, jobj.getString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }

    /**
     * AppsFlyer referrer 또는 SharedPreferences에 저장된 JSON에서 어트리뷰션 데이터를 읽는다.
     * 둘 다 없으면 RuntimeException을 던져 재시도하게 한다.
     */
    static Map<String, String> loadStoredAttribution(Context ctx) throws RuntimeException {
        SharedPreferences preferences = ctx.getSharedPreferences(decodeString('\0', 91, 14).intern(), 0);
        String referrer = AppsFlyerProperties.getInstance().getReferrer(ctx);
        if (referrer != null && referrer.length() > 0 && referrer.contains(decodeString('\0', 105, 9).intern())) {
            return parseReferrer(ctx, referrer);
        }
        String savedAttributes = preferences.getString(decodeString('\u17C6', 114, 13).intern(), null);
        if (savedAttributes == null || savedAttributes.length() <= 0) {
            throw new RuntimeException();
        }
        return parseStoredJson(savedAttributes);
    }

    /** 어트리뷰션 데이터를 AppsFlyer UID와 함께 콜백에 전달하고 전달 완료로 표시한다. */
    static void reportAttribution(AttributionTracker tracker, Context ctx, Map<String, String> attrs, TracebackCore callback) {
        callback.sendEventIfChanged(decodeString('\0', 224, 2).intern(), attrs, getAppsFlyerUid(ctx));
        tracker.attributionReported = true;
    }

    // ==================== Data Types ====================

    /**
     * AppsFlyer 변환 리스너 구현.
     * 설치 변환 데이터를 콜백에 전달한 뒤, 기존에 등록되어 있던 리스너에 모든 이벤트를 위임한다.
     */
    final class ConversionListener implements AppsFlyerConversionListener {
        private AttributionTracker owner;
        private AppsFlyerConversionListener delegate;
        private TracebackCore callback;
        private Context context;

        ConversionListener(Context ctx, AppsFlyerConversionListener inner, TracebackCore cb) {
            context = ctx.getApplicationContext();
            delegate = inner;
            callback = cb;
            owner = AttributionTracker.this;
        }

        @Override
        public final void onInstallConversionDataLoaded(Map<String, String> map) {
            try {
                reportAttribution(owner, context, map, callback);
            } catch (Throwable e) {
                String alias = decodeListenerString("", null, null, 127).intern();
                String api = decodeListenerString("", null, null, 127).intern();
                ErrorReporter.logError(alias, api, e, false);
            }
            if(delegate != null) {
                delegate.onInstallConversionDataLoaded(map);
            }
        }

        @Override
        public final void onInstallConversionFailure(String msg) {
            if(delegate != null) {
                delegate.onInstallConversionFailure(msg);
            }
        }

        @Override
        public final void onAppOpenAttribution(Map<String, String> map) {
            if(delegate != null)
                delegate.onAppOpenAttribution(map);
        }

        @Override
        public final void onAttributionFailure(String msg) {
            if(delegate != null) {
                delegate.onAttributionFailure(msg);
            }
        }
    }

    /**
     * 테이블 조회 방식의 문자열 디코더.
     * 입력(바이트, 문자 또는 정수 배열)을 역순으로 읽어 테이블 값에서 오프셋을 뺀다.
     */
    private static String decodeListenerString(String encodedBytes, String encodedChars, int[] codes, int offset) {
        char[] chars = encodedChars != null ? ((encodedChars.toCharArray())) : null;
        byte[] bytes;
        try {
            bytes = encodedBytes != null ? (encodedBytes.getBytes("")) : null;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        char[] table = decodeTable;
        int xorOffset = decodeOffset;
        if(!useByteInput) {
            if (useCharInput) {
                int length = chars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i += 1)
                    result[i] = (char)(table[(chars[length - 1 - i] - offset)] - xorOffset);
                return new String(result);

            }
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i += 1)
                result[i] = (char)(table[((codes[length - 1 - i] - (offset)))] - xorOffset);
            return new String(result);

        }
        int length = bytes.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i += 1){
                result[i] = (char)((table[(bytes[length - 1 - i] + offset)] - xorOffset));
        }
        return new String(result);

    }

    /** 키 테이블 구간을 위치와 시드로 XOR 하여 문자열로 복원한다. */
    static String decodeString(char key, int offset, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (keyTable[offset + i] ^ i * decodeSeed ^ key);
        }
        return new String(result);
    }

    /** 리스너 디코딩용 문자 테이블 */
    private static char[] decodeTable = {};

    /** 리스너 디코딩 오프셋 */
    private static int decodeOffset = 250;

    /** 바이트 배열 입력 사용 여부 */
    private static boolean useByteInput = true;

    /** 바이트 배열을 쓰지 않을 때 문자 배열 입력 사용 여부 */
    private static boolean useCharInput = true;

    /** XOR 디코딩용 키 테이블 */
    private static char[] keyTable = {};

    /** XOR 디코딩 시드값 */
    private static long decodeSeed = 3811348980827814224L;
}
