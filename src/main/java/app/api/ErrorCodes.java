package app.api;

/**
 * 성공, 대기중, 오류 등의 다양한 상태 코드들을 정의하는 클래스
 */
public class ErrorCodes {
    /**
     * Values are plain ints, and callers compare against them. Server errors run 38500 to 38503.
     * unknownCode, cancelledCode and deviceErrorCode sit outside every grouped range.
     */
    public static class CommonErrorCodes {
        /**
         * 정의되집 않은 오류가 발생하였을 경우 (-1 값을 사용)
         */
        public static final int unknownCode = -1;

        /**
         * 성공 상태를 나타내는 상태 코드
         */
        public static final int successCode = 1000;

        /**
         * 대기 중 상태를 나타내는 상태 코드
         */
        public static final int pendingCode = 1001;

        /**
         * 취소성 오류를 나타내는 상태 코드
         */
        public static final int cancelledCode = 64206;

        /**
         * 디바이스 오류를 나타내는 상태 코드
         */
        public static final int deviceErrorCode = 41750;

        /**
         * 서버 통신 중 오류가 발생을 나타내는 상태 코드
         */
        public static final int serverErrorCodeA = 38500;

        /**
         * 서버 통신 중 오류가 발생을 나타내는 상태 코드
         */
        public static final int serverErrorCodeB = 38501;

        /**
         * 서버 통신 중 오류가 발생을 나타내는 상태 코드
         */
        public static final int serverErrorCodeC = 38502;

        /**
         * 서버 통신 중 오류가 발생을 나타내는 상태 코드
         */
        public static final int serverErrorCodeD = 38503;
    }

    /**
     * Auth codes run consecutively from 38600 to 38602, right after the server codes' block.
     */
    public static class AuthErrorCodes {
        /**
         * 토큰이 만료되었거나 유효하지 않습니다.
         */
        public static final int tokenErrorCode = 38600;

        /**
         * 세션이 없거나, 세션 정보가 유효하지 않습니다.
         */
        public static final int sessionErrorCode = 38601;

        /**
         * 계정에 대한 문제가 발생하였습니다.
         */
        public static final int accountErrorCode = 38602;

    }

    /**
     * Mapping codes run consecutively from 38290 to 38294, below the server and auth ranges.
     */
    public static class MappingErrorCodes {
        /**
         * 회원 매핑 중 오류가 발생을 나타내는 상태 코드
         */
        public static final int mappingErrorCode = 38290;

        /**
         * 회원 매핑을 진행하고자 하였으나 이미 매핑되어있는 ID 또는 DeviceID 입니다.
         */
        public static final int mappingConflictCode = 38291;

        /**
         * 회원 이관을 위한 오류가 발생을 나타내는 상태 코드
         */
        public static final int transferErrorCode = 38292;

        /**
         * 회원 이관을 위한 인증 코드가 만료되었습니다.
         */
        public static final int transferExpiredCode = 38293;

        /**
         * 매핑용 Ticket을 발급하는 과정에 오류가 발생하였습니다.
         */
        public static final int ticketErrorCode = 38294;
    }

    /**
     * This is the only six-digit code, outside all the 38xxx ranges.
     */
    public static class WebErrorCodes {
        /**
         * 웹 SSO 중 오류가 발생을 나타내는 상태 코드
         */
        public static final int webLoginErrorCode = 109001;
    }
}
