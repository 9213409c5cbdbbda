package app.logger.storage;

import com.cynovio.android.logger.LogBatch;

import java.io.IOException;

/**
 * 발생된 로그를 저장하는 로그 스토리지 인터페이스
 */
public interface LogStorage {
    /**
     * 메모리에 저장된 로그를 저장
     *
     * @param logBatch 실제 발생된 로그
     * @throws IOException            입출력 관련 예외
     * @throws ClassNotFoundException 클래스를 찾을 수 없는 예외
     */
    void save(LogBatch logBatch) throws IOException, ClassNotFoundException;

    /**
     * 저장된 로그를 메모리에 불러옴
     *
     * @return 로그의 모음 반환
     * @throws IOException            입출력 관련 예외
     * @throws ClassNotFoundException 클래스를 찾을 수 없는 예외
     */
    LogBatch load() throws IOException, ClassNotFoundException;

    /**
     * 메모리에 저장된 로그가 이미 저장되어 있는지 확인하는 함수
     *
     * @param logBatch 메모리에 저장된 로그
     * @return 이미 저장된 경우는 true, 저장되지 않은 경우 false 반환
     */
    boolean contains(LogBatch logBatch);
}
