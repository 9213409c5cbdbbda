package app.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ClientConfig;
import app.logger.ApiVersion;
import app.logger.LogLevel;

import java.util.List;

/**
 * 로거 설정 정보를 가져오기 위한 인터페이스 클래스
 */
public interface LoggerSettings {
    /**
     * 기본 로그 레벨
     */
    LogLevel defaultLogLevel = LogLevel.WARN;
    /**
     * 필터 로그 타입
     */
    List defaultFilterLogTypes = null;
    /**
     * 네트워크 인사이트 URL
     */
    List defaultNetworkInsightsUrls = null;

    /**
     * 설정 정보의 이름을 반환합니다.
     *
     * @return 설정의 이름이 반환됩니다.
     */
    @NonNull
    String getName();

    /**
     * 설정 정보를 설정합니다.
     *
     * @param context      설정 정보를 불러오기 위한 {@link Context}
     * @param apiVersion   {@link ApiVersion}
     * @param clientConfig 인증 정보
     * @param deviceId     현재 deviceId
     */
    void load(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
              final String deviceId);

    /**
     * 설정 API 버전을 확인합니다.
     *
     * @return 설정 API 버전이 반환됩니다.
     */
    String getApiVersion();

    /**
     * 일반 로그 설정 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isNormalLogEnabled();

    /**
     * 세션 로그 설정 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isSessionLogEnabled();

    /**
     * 크래시 로그 설정 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isCrashLogEnabled();

    /**
     * 로그 레벨 필터 설정 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isLogLevelFilterEnabled();

    /**
     * 필터 적용 되는 로그 레벨을 반환합니다.
     *
     * @return {@link LogLevel}값이 반환됩니다.
     */
    LogLevel getFilterLogLevel();

    /**
     * 로그 타입 필터 설정 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isLogTypeFilterEnabled();

    /**
     * 필터 적용 되는 타입 목록을 반환합니다
     *
     * @return {@link List}값이 반환됩니다.
     */
    List getFilterLogTypes();

    /**
     * 중복 로그 필터 설정 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isDuplicateLogFilterEnabled();

    /**
     * 중복 로그에 대한 만료 시간을 반환합니다.
     *
     * @return 만료 시간이 반환됩니다.
     */
    long getDuplicateLogExpireTime();

    /**
     * 네트워크 인사이트 활성화 유무를 반환합니다.
     *
     * @return 활성화의 유무가 반환됩니다.
     */
    boolean isNetworkInsightsEnabled();

    /**
     * 네트워크 인사이트를 위한 URL 목록을 반환합니다.
     *
     * @return URL 목록이 반환됩니다.
     */
    List getNetworkInsightsUrls();
}
