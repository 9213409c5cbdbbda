package com.cynovio.android.push.analytics;

import core.Logger2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

import util.DateParser;

import config.ClientConfig;

import util.StringUtils;

import store.PushTokenStore;

import java.io.Serializable;
import java.util.Date;

/**
 * One push analytics event, built by Builder or restored from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
public class AnalyticsEvent implements Parcelable, Serializable {

    /**
     * Keep unchanged while the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    private static final String tag = AnalyticsEvent.class.getSimpleName();

    /**
     * Event Type
     */
    static final String EVENT_TYPE_OPENED = "OPENED";
    static final String EVENT_TYPE_RECEIVED = "RECEIVED";

    private final String mAppKey;
    /**
     * Holds the zone string taken from ClientConfig, not the config itself.
     */
    private final String mServiceZone;

    private final String mEventType;
    private final String mPushType;

    private final String mReceiptData;

    @NonNull
    private final String mDate;

    /**
     * {@link AnalyticsEvent.Builder} 클래스는 {@link AnalyticsEvent} 객체를 생성하기 위해서 제공됩니다.
     * 빌더 클래스는 필수 파라미터를 생성자 파라미터로 받으며, 추가 정보는 빌더의 {@link Builder} 함수를 통하여 수신할 수 있습니다.
     */
    public static class Builder {
        private final String eventType;

        private String appKey;

        private ClientConfig serviceZone;

        private String pushType;

        private String receiptData;

        private String date;

        /**
         * 생성자로 전달받은 애플리케이션 콘텍스트를 통해, 애널리틱스 request data를 만드는 데 필요한, App Key, Service Zone 등에 대한 정보를 가져옵니다.
         *
         * @param context  애플리케이션 콘텍스트
         * @param eventType  이벤트 타입
         */
        public Builder(Context context, String eventType) {
            // App key and service zone default to the stored values and may be null before
            // initialization, which isValid rejects; the setters override them.
            PushTokenStore dbHelper = PushTokenStore.getInstance(context);
            appKey = dbHelper.getAppKey();
            serviceZone = dbHelper.getClientConfig();
            this.eventType = eventType;
        }

        /**
         * 이벤트에 기반한 AnalyticsEvent 객체를 생성하여 반환합니다.
         *
         * @return AnalyticsEvent 객체
         */
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

        /**
         * Analytics 처리에 사용할 App Key 를 설정합니다.
         * <p>
         * 설정하지 않는 경우, 알림 수신의 결과로 생성된 분석 이벤트 이므로, 기본 인증키로 정상 수신됨을 기준으로 합니다.
         *
         * @param appKey 분석 처리에 사용할 App Key
         * @return Builder 객체
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 분석 이벤트의 발생 시각을 지정합니다.
         * 해당 값은 이벤트 레코드 생성 데이터에 저장됩니다.
         * <p>
         * 설정하지 않거나 빈 값인 경우, 현재 시각 정보를 기본으로 사용합니다.
         *
         * @param date 분석 데이터 발생 시각
         * @return Builder 객체
         */
        public Builder setDate(String date) {
            // Null or empty falls back to the current time when the event is built.
            this.date = date;
            return this;
        }

        /**
         * 이벤트를 생성하기 위한 정보를 푸시 메시지에서 취득합니다.
         * 그 결과로 푸시 타입과 {@link AnalyticsEvent#getReceiptData()} 값이 지정됩니다.
         * <p>
         * 푸시 메시지 수신, 클릭 등의 분석 데이터 생성을 위해서는, 반드시 해당 파라미터를 지정해야 합니다.
         *
         * @param message 처리 대상 푸시 메시지
         * @return Builder 객체
         */
        public Builder fromMessage(CynoVioPushMessage message) {
            // Overwrites push type and receipt data; whichever of this and the single setters runs
            // last wins. message must not be null.
            pushType = message.getPushType();
            receiptData = message.getReceiptData();
            return this;
        }

        /**
         * 분석 수집 대상 푸시 타입 (FCM, ADM 등)을 설정합니다.
         *
         * @param pushType 푸시 타입 (FCM, ADM 등)
         * @return Builder 객체
         */
        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * 푸시 전송 결과 메시지에 포함된 각 단말 별 수신 확인 키를 설정합니다.
         * <p>
         * 수신 확인 키가 없으면 분석 이벤트는 유효하지 않습니다.
         *
         * @param receiptData 수신 확인 키
         * @return Builder 객체
         */
        public Builder setReceiptData(String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * Analytics 처리에 사용할 Service Zone 을 설정합니다.
         * <p>
         * 설정하지 않는 경우, 알림 수신의 결과로 생성된 분석 이벤트 이므로, 기본 Service Zone 값을 기준으로 합니다.
         *
         * @param serviceZone 분석 처리에 사용할 Service Zone
         * @return Builder 객체
         */
        public Builder setServiceZone(ClientConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

    }

    /**
     * Required by Parcelable to restore events through the Parcel constructor.
     */
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return new AnalyticsEvent(in);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    /**
     * 이벤트 정보가 올바르게 지정되었는지 검증합니다.
     * <p>
     * App Key 또는 Service Zone 미지정, 알려지지 않은 이벤트 타입(RECEIVED, OPENED 이외), 미지원 푸시 타입, 수신 확인 키 미지정 등의 경우 분석 이벤트를 전송하지 않습니다.
     */
    public boolean isValid() {
        // Checks run in this order and the first failing one decides the single warning logged.
        if (mAppKey == null || mServiceZone == null) {
            Logger2.warn(tag, "CynoVioPush has never been initialized.");
            return false;
        }

        if (!hasKnownEventType()) {
            Logger2.warn(tag, '"' + mEventType + '"' + " is an unknown event type.");
            return false;
        }

        if (!hasSupportedPushType()) {
            Logger2.warn(tag, "Push type " + '"' + mPushType + '"' + " does not support analytics.");
            return false;
        }

        // Only null is rejected; an empty receipt string passes.
        if (mReceiptData == null) {
            Logger2.warn(tag, "Cannot find receipt data.");
            return false;
        }

        return true;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getDate() {
        return mDate;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getReceiptData() {
        return mReceiptData;
    }

    public String getServiceZone() {
        return mServiceZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    public boolean hasKnownEventType() {
        // Null-safe, case-sensitive match against the two event type constants.
        return mEventType != null && (mEventType.equals(EVENT_TYPE_OPENED) || mEventType.equals(EVENT_TYPE_RECEIVED));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: appKey, serviceZone, pushType, eventType,
        // receiptData, date.
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    public boolean hasSupportedPushType() {
        // Only "FCM" and "ADM", exact case.
        return mPushType != null && (mPushType.equals("FCM") || mPushType.equals("ADM"));
    }

    private AnalyticsEvent(Builder builder) {
        mAppKey = builder.appKey;
        // A missing ClientConfig leaves the zone null, which isValid rejects.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.getServiceZone() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;

        // Null or empty builder date becomes the formatted current time.
        mDate = StringUtils.isEmpty(builder.date) ? DateParser.format(new Date()) : builder.date;
    }

    protected AnalyticsEvent(Parcel in) {
        mAppKey = in.readString();
        mServiceZone = in.readString();
        mPushType = in.readString();
        mEventType = in.readString();
        mReceiptData = in.readString();

        String date = in.readString();
        // Same fallback as the builder path, so a missing date gets the time of unparcelling.
        mDate = StringUtils.isEmpty(date) ? DateParser.format(new Date()) : date;
    }

}
